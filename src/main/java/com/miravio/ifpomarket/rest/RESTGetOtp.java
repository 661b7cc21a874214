/*
 * Posts the first JSON object of the given array to the GenerateOTPemail resource and returns the
 * server's reply as text. It uses a 20-second connect timeout and a 60-second read timeout, set on
 * the AndroidHttpClient's parameters that also configure the DefaultHttpClient sending the
 * request. Only a 200 or 201 reply yields its body; other statuses and any exception leave
 * "Error". Both clients are released after the try/catch.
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

public class RESTGetOtp {

    public static String execute(String url, JSONArray postDataParams) {

        String response = "Error";
        HttpClient httpClient = null;
        AndroidHttpClient androidHttpClient;

        // "RESTDeviceReg" is passed here as the user agent string, the same value RESTDeviceReg
        // uses.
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
            // A base of "X" gives "X/resources/GenerateOTPemail".
            url = url + "/resources/GenerateOTPemail";
            HttpPost httppost = new HttpPost(url);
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
                // Set only in this handler; the else branch below returns it when no response
                // object was obtained.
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
                    // For example, after a 400 reply the content is closed, an IOException
                    // carrying the reason phrase is thrown and caught below, and "Error" is
                    // returned.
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
        // Closing releases the AndroidHttpClient's own connection manager; here it comes after the
        // DefaultHttpClient's shutdown.
        androidHttpClient.close();
        return response;
    }

    /**
     * Empty; nothing consumes the result here.
     */
    public void onPostExecuteReturn(String result) {
    }

}
