/*
 * Asks the server for version information. The first object of the given array is posted as JSON
 * to serverUrl plus "/resources/GetVersionFreeApp", with a 20 s connect and 60 s read timeout, and
 * the body of a 200 or 201 response is returned. Every failure path leaves the result as "Error",
 * and both HTTP clients are released before returning.
 */
package com.miravio.ifpomarket.rest;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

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
import org.json.JSONObject;

public class RESTCheckAppVersion {

	/**
	 * Logs the result at both info and error level; prefixing with "" turns a null result into the
	 * text "null".
	 */
	public void onPostExecuteReturn(String result) {
		Log.i("ClientDeviceRegistration", ""+result);
		Log.e("ClientDeviceRegistration", ""+result);
	}

	/**
	 * Posts the first object of wsData as JSON to the GetVersionFreeApp resource.
	 *
	 * @param serverUrl base url of the server
	 * @return the response body, or "Error" on failure
	 */
	public static String execute(String serverUrl, JSONArray wsData) {

		String result = "Error";
		AndroidHttpClient mcApacheHttpClient = AndroidHttpClient.newInstance("RESTCheckAppVersion");

		HttpParams params = mcApacheHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(mcApacheHttpClient.getParams(),
				20000);
		HttpConnectionParams.setSoTimeout(mcApacheHttpClient.getParams(), 60000);

		// Uses the timeout parameters taken from the AndroidHttpClient above; created before the
		// try, so a construction failure reaches the caller.
		HttpClient httpclient = new DefaultHttpClient(params);
		try {
			String fullHostUrl = serverUrl+"/resources/GetVersionFreeApp";

			HttpPost httpPost = new HttpPost(fullHostUrl);
			// The array must hold at least one object; an empty array throws and the call returns
			// "Error".
			JSONObject tObj = wsData.getJSONObject(0);

			StringEntity se = new StringEntity(tObj.toString());
			httpPost.setEntity(se);
			httpPost.addHeader("Accept", "application/json");
			httpPost.addHeader("Content-type", "application/json");

			HttpResponse response = null;

			try{
				response = httpclient.execute(httpPost);
			}catch( ClassCastException e ){
				result = "Error";
				e.printStackTrace();
			}

			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				// Both 201 and 200 are success: the body is read fully into memory and decoded
				// with the platform default charset.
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
					// Any other status releases the stream and throws, and the catch keeps "Error"
					// as the result.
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

		// Shutdown and close run after every caught outcome, releasing the connections of both
		// clients.
		httpclient.getConnectionManager().shutdown();
		mcApacheHttpClient.close();
		return result;

	}
}
