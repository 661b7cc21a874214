/*
 * Posts the first JSON object of the given array to the GetDrv_VehDtlsClientFreeApp resource and
 * returns the reply body, or "Error" on failure. The request travels through a DefaultHttpClient
 * built from the parameters of an AndroidHttpClient, after the 20-second connect and 60-second
 * read timeouts are written to those parameters. Success means status 200 or 201. A bad status, a
 * JSON error or an I/O exception all end with the default result.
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

public class RESTGetDrvVehDtls {

    public static String execute(String url, JSONArray postDataParams) {

        String response = "Error";
        HttpClient httpClient = null;
        AndroidHttpClient androidHttpClient;

        // The string passed is the client's user agent; the instance is closed at the end of
        // execute.
        androidHttpClient = AndroidHttpClient.newInstance("RESTGetDrvVehDtls");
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
            url = url + "/resources/GetDrv_VehDtlsClientFreeApp";
            HttpPost httppost = new HttpPost(url);
            // Only element 0 is sent; getJSONObject throws if the array is empty or that element
            // is not an object, and the final catch then returns "Error".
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
                    // Throwing here moves the status failure into the IOException catch, so a bad
                    // status and a network error look the same to the caller.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
            else {
                response = failure;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            // Catches what the two handlers above miss, such as JSONException or runtime
            // exceptions, so these do not propagate out of the try block.
            e.printStackTrace();
        }
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        androidHttpClient.close();
        return (response);
    }

    public void onPostExecuteReturn(String result) {

        // Writes the same text at info and at error level under one tag; the "" prefix turns a
        // null result into "null".
        Log.i("ClientDeviceRegistration", "" + result);
        Log.e("ClientDeviceRegistration", "" + result);
    }

}
