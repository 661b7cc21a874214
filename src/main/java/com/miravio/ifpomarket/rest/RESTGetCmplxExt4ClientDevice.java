/*
 * Sends a JSON object by HTTP POST to the CommonCmplxSrvExtWeb resource and gives back the reply
 * body as a string. It follows the same steps as the CommonCmplxDataSrv sender in this package:
 * set 20-second connect and read timeouts, post with JSON Accept and Content-type headers, keep
 * the body of a 200 or 201 reply, and reduce every other outcome to "Error". The
 * DefaultHttpClient's connection manager is shut down before the AndroidHttpClient is closed.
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

class RESTGetCmplxExt4ClientDevice {

    public RESTGetCmplxExt4ClientDevice() {

    }

    public static String execute(String url, JSONObject jsonObject) {

        String response = "Error";
        HttpClient httpClient = null;
        AndroidHttpClient androidHttpClient;

        androidHttpClient = AndroidHttpClient.newInstance("RESTGetCmplxExt4ClientDevice");
        // The timeouts are written to the AndroidHttpClient's parameters, and the
        // DefaultHttpClient below is constructed from the params object fetched here.
        HttpParams httpParameters = androidHttpClient.getParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(androidHttpClient.getParams(), timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 20000;
        HttpConnectionParams.setSoTimeout(androidHttpClient.getParams(), timeoutSocket);
        try {
            // Stays null if this constructor throws, which is why cleanup checks it before
            // shutting down its connection manager.
            httpClient = new DefaultHttpClient(httpParameters);
            url = url + "/resources/CommonCmplxSrvExtWeb";
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            // Accept asks for a JSON reply and Content-type marks the body as JSON; the response
            // text is still returned unparsed.
            httppost.addHeader("Accept", "application/json");
            httppost.addHeader("Content-type", "application/json");

            // Handle response back from script.
            HttpResponse httpResponse = null;
            // Declared without a value; the later read compiles only because both the normal path
            // and the handler assign it.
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
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
            else {
                // Reached only when no response object was obtained; after a ClassCastException
                // this sets the result to "Error".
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
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        androidHttpClient.close();
        return (response);
    }

}
