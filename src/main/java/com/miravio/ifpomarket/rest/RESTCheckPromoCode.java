/*
 * Posts the first JSON object of an array to the ApplyCouponClientFreeApp resource under a
 * caller-supplied base URL and returns the reply body as a string. An AndroidHttpClient supplies
 * the parameters on which the timeouts are set, and a DefaultHttpClient built from those
 * parameters carries the request. Only a 200 or 201 status yields the body; any other status and
 * any exception leave the result as "Error". Both clients are released after the try/catch, on
 * success and after every caught exception. The call blocks on the network, so on Android it has
 * to run off the main thread.
 */
package com.miravio.ifpomarket.rest;

import android.net.http.AndroidHttpClient;
import android.util.Log;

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

public class RESTCheckPromoCode {

    public static String execute(String url, JSONArray postDataParams) {

        // This default is returned whenever an exception skips the assignments below, so callers
        // learn of a failure by comparing the result with "Error", not by catching anything.
        String response = "Error";
        HttpClient httpClient = null;
        AndroidHttpClient androidHttpClient;

        androidHttpClient = AndroidHttpClient.newInstance("RESTCheckPromoCode");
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
            url = url + "/resources/ApplyCouponClientFreeApp";
            HttpPost httppost = new HttpPost(url);
            // Only element 0 is sent; an empty array makes getJSONObject throw, and the final
            // catch turns that into "Error".
            httppost.setEntity(new StringEntity(postDataParams.getJSONObject(0).toString()));
            httppost.addHeader("Accept", "application/json");
            httppost.addHeader("Content-type", "application/json");

            // Handle response back from script.
            HttpResponse httpResponse = null;
            String failure;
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

                // 201 and 200 are read the same way; any other code, including another 2xx such as
                // 204, goes to the else branch.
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
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        androidHttpClient.close();
        return response;
    }

    public void onPostExecuteReturn(String result) {

        // Prefixing "" turns a null result into the text "null", since Log does not accept a null
        // message; the same text is written at info and at error level.
        Log.i("ClientDeviceRegistration", "" + result);
        Log.e("ClientDeviceRegistration", "" + result);
    }

}
