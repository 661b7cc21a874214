/*
 * Uploads a JSON description together with raw bytes as one multipart POST to serverUrl plus
 * "/resources/CommonCmplxBnryUploadDataSrv". It returns the response body on status 200 or 201 and
 * "Error" otherwise. The sending client takes its parameters, a 5 s connect and 5 s read timeout,
 * from an AndroidHttpClient, and both clients are shut down after the call.
 */
package com.miravio.ifpomarket.rest;

import android.net.http.AndroidHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RESTBineryDataUpload {

    public RESTBineryDataUpload() {

    }

    /**
     * Uploads wsData and the binary data as a multipart request to the
     * CommonCmplxBnryUploadDataSrv resource.
     *
     * @param serverUrl base url of the server
     * @return the response body, or "Error" on failure
     */
    public static String execute(String serverUrl, JSONObject wsData, byte[] data) {

        String result = "Error";
        // Created only for its parameter set, which the DefaultHttpClient below reuses.
        AndroidHttpClient mcApacheHttpClient = AndroidHttpClient.newInstance("RESTDocUpload");

        HttpParams params = mcApacheHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(mcApacheHttpClient.getParams(),
                5000);
        HttpConnectionParams.setSoTimeout(mcApacheHttpClient.getParams(), 5000);

        // Built outside the try, so a failure here reaches the caller instead of returning
        // "Error".
        HttpClient httpclient = new DefaultHttpClient(params);
        try {
            String fullHostUrl = serverUrl + "/resources/CommonCmplxBnryUploadDataSrv";

            HttpPost httpPost = new HttpPost(fullHostUrl);

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Carries the whole wsData object as JSON text.
            entity.addPart("upjobj", new StringBody("" + wsData));
            // wsData must contain "tenantid"; if it is absent, get throws, and the call returns
            // "Error".
            entity.addPart("tenantid", new StringBody("" + wsData.get("tenantid")));
            // The bytes are sent with an empty file name.
            entity.addPart("content", new ByteArrayBody(data, ""));

            httpPost.setEntity(entity);
            // No Content-type header is set because the multipart entity supplies its own,
            // including the part boundary.
            httpPost.addHeader("Accept", "application/json");

            HttpResponse response = null;
            try {
                response = httpclient.execute(httpPost);
            } catch (ClassCastException e) {
                result = "Error";
                e.printStackTrace();
            }


            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_CREATED) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    result = out.toString();
                } else if (statusCode == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    result = out.toString();
                } else {
                    // A status other than 200 or 201 releases the stream and throws, so the logged
                    // reason phrase leaves the result as "Error".
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Both clients are closed on every path that reaches here, after success or a caught
        // failure.
        mcApacheHttpClient.close();
        httpclient.getConnectionManager().shutdown();
        return result;
    }
}
