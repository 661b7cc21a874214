/*
 * Requests data from the GetAllBookingsFreeApp resource with an HTTP POST of the first JSON object
 * in an array and returns the reply text. The two timeouts are applied before the try, the post is
 * built and sent inside it, and both clients are released after it. A 200 or 201 reply is read
 * fully into a byte buffer and turned into a string; anything else yields "Error".
 * onPostExecuteReturn has no body.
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

public class RESTGetLaterBookings {

    public static String execute(String url, JSONArray postDataParams) {

        String response = "Error";
        HttpClient httpClient = null;
        AndroidHttpClient androidHttpClient;

        // The argument is the user agent string; this client is closed just before the result is
        // returned.
        androidHttpClient = AndroidHttpClient.newInstance("RESTGetLaterBookings");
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
            // With a base of "X", the target becomes "X/resources/GetAllBookingsFreeApp".
            url = url + "/resources/GetAllBookingsFreeApp";
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new StringEntity(postDataParams.getJSONObject(0).toString()));
            httppost.addHeader("Accept", "application/json");
            httppost.addHeader("Content-type", "application/json");

            // Handle response back from script.
            HttpResponse httpResponse = null;
            String failure;
            try {
                // Blocks until the reply headers arrive or a timeout fires; connect and read
                // timeouts are IOException subclasses, so they end in "Error".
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
                    // Handled the same way as 201; the body is buffered in full, so a very large
                    // reply is held in memory all at once.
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
                response = failure;
            }

        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it must be caught before
            // the IOException handler for the code to compile.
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

    public void onPostExecuteReturn(String result) {
    }

}
