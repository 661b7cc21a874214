/*
 * Posts a JSON object to the CommonCmplxDataSrv resource under a given base URL and returns the
 * response body text, or "Error" when anything goes wrong. The class is package-private, so only
 * code in this package can call execute, and it takes the JSONObject directly rather than an
 * array. Connect and read timeouts are both 20 seconds here. Cleanup of both HTTP clients happens
 * after the try/catch, so it runs on the success path and after every caught exception.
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
import org.json.JSONObject;

class RESTGetCmplx4ClientDevice {

    /**
     * Holds no state; execute is static and works without an instance.
     */
    public RESTGetCmplx4ClientDevice() {

    }

    public static String execute(String url, JSONObject jsonObject) {

        String response = "Error";
        HttpClient httpClient = null;
        AndroidHttpClient androidHttpClient;

        androidHttpClient = AndroidHttpClient.newInstance("RESTGetCmplx4ClientDevice");
        HttpParams httpParameters = androidHttpClient.getParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(androidHttpClient.getParams(), timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 20000;
        HttpConnectionParams.setSoTimeout(androidHttpClient.getParams(), timeoutSocket);
        try {
            httpClient = new DefaultHttpClient(httpParameters);
            url = url + "/resources/CommonCmplxDataSrv";
            HttpPost httppost = new HttpPost(url);
            // A null jsonObject throws NullPointerException here, which the catch for Exception
            // turns into the "Error" result.
            httppost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            httppost.addHeader("Accept", "application/json");
            httppost.addHeader("Content-type", "application/json");

            // Handle response back from script.
            HttpResponse httpResponse = null;
            String failure;
            try {
                httpResponse = httpClient.execute(httppost);
                failure = null;
            } catch (ClassCastException e) {
                e.printStackTrace();
                failure =  "Error";
            }
            if (httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                final int statusCode = statusLine.getStatusCode();

                if (statusCode == HttpStatus.SC_CREATED) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    HttpEntity entity = httpResponse.getEntity();
                    // writeTo copies the whole body into memory, and toString then decodes those
                    // bytes with the platform default charset.
                    entity.writeTo(out);
                    out.close();
                    response =  out.toString();
                }
                else if (statusCode == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    HttpEntity entity = httpResponse.getEntity();
                    entity.writeTo(out);
                    out.close();
                    response =  out.toString();
                }
                else {
                    // Close the connection.
                    httpResponse.getEntity().getContent().close();
                    // The reason phrase, such as "Not Found" for a 404, is only printed in the
                    // IOException catch; the caller still receives "Error".
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
            else {
                // failure is null if execute returned normally and "Error" after a
                // ClassCastException.
                response = failure;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        androidHttpClient.close();
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        return (response);
    }

}
