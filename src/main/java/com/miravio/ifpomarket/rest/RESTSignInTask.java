package com.miravio.ifpomarket.rest;

import android.net.http.AndroidHttpClient;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

/**
 * Posts the first JSON object of a list to the sign-in endpoint (also used to set a new password
 * after a reset OTP) and returns the body text, or "Error".
 */
public class RESTSignInTask {

    public static String execute(String url, JSONArray postDataParams) {
        return post(url + "/resources/SignInClientFreeAppWIthUsrPsswd", postDataParams, "RESTSignInTask");
    }

    static String post(String url, JSONArray postDataParams, String agent) {
        String response = "Error";
        AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance(agent);
        HttpParams httpParameters = androidHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60000);
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParameters);
        try {
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new StringEntity(postDataParams.getJSONObject(0).toString(), "UTF-8"));
            httppost.addHeader("Accept", "application/json");
            httppost.addHeader("Content-type", "application/json");
            HttpResponse httpResponse = defaultHttpClient.execute(httppost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(out);
                out.close();
                response = out.toString();
            } else {
                httpResponse.getEntity().getContent().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        defaultHttpClient.getConnectionManager().shutdown();
        androidHttpClient.close();
        return response;
    }
}
