/*
 * Posts one JSON object to the RegG2HClientFreeAppWIthUsrPsswdNotp resource and returns the
 * server's reply text. The request is built and sent inside one try block. A 200 or 201 reply is
 * read into memory, while other statuses are turned into an IOException so that they share the
 * catch handling with network errors. Failure paths return "Error", or the failure marker when
 * execute throws ClassCastException. Unlike most senders in this package, the body is encoded as
 * UTF-8.
 */
package com.miravio.ifpomarket.rest;

import android.net.http.AndroidHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

public class RESTDeviceReg {

    public static String execute(String url, JSONArray postDataParams) {

        String response = "Error";
        HttpClient httpClient = null;
        AndroidHttpClient androidHttpClient;

        androidHttpClient = AndroidHttpClient.newInstance("RESTDeviceReg");
        HttpParams httpParameters = androidHttpClient.getParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(androidHttpClient.getParams(), timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(androidHttpClient.getParams(), timeoutSocket);

        try {

            httpClient = new DefaultHttpClient(httpParameters);
            // A base of "X" becomes "X/resources/RegG2HClientFreeAppWIthUsrPsswdNotp", so a
            // trailing slash on the base would produce a double slash.
            url = url + "/resources/RegG2HClientFreeAppWIthUsrPsswdNotp";
            HttpPost httppost = new HttpPost(url);
            // The explicit "UTF-8" charset keeps non-Latin characters in the JSON intact; the
            // one-argument form used elsewhere in this package falls back to HttpClient's default
            // charset.
            httppost.setEntity(new StringEntity(postDataParams.getJSONObject(0).toString(), "UTF-8"));
            httppost.addHeader("Accept", "application/json");
            httppost.addHeader("Content-type", "application/json");

            // Handle response back from script.
            HttpResponse httpResponse = null;
            String failure;
            // Only ClassCastException is caught here; other errors from execute jump to the outer
            // catches with response still "Error".
            try {
                httpResponse = httpClient.execute(httppost);
                failure = null;
            } catch (ClassCastException e) {
                failure = "Error";
                e.printStackTrace();
            }
            if (httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                final int statusCode = statusLine.getStatusCode();

                if (statusCode == HttpStatus.SC_CREATED) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    HttpEntity entity = httpResponse.getEntity();
                    entity.writeTo(out);
                    out.close();
                    response = out.toString();
                } else if (statusCode == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    HttpEntity entity = httpResponse.getEntity();
                    entity.writeTo(out);
                    out.close();
                    response = out.toString();
                } else {
                    // Close the connection.
                    httpResponse.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } else {
                response = failure;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleanup sits outside the try, so it runs after success and after every caught exception.
        androidHttpClient.close();
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }

    /**
     * Does nothing; the result of execute is not processed here.
     */
    public void onPostExecuteReturn(String result) {
    }

}
