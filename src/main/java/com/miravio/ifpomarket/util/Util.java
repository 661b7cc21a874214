/*
 * Gathers the app's shared helpers: network flows for sign-up, OTP, sign-in, forgot password, GCM
 * and version check, plus JSON field readers, form binding, distance and coordinate math, image
 * download and scaling, and view sizing. The flow builders read settings through the static
 * DBUtilities.getValue4Key and write missing defaults back through the DBUtilities instance. They
 * then hand a request shaped {"url": ..., "jArr": [payload]} to one of the nested AsyncTask
 * classes. Each task calls one REST helper in doInBackground, then on the UI thread unwraps the
 * "alldevgeopathrep" field of the reply, stores results as settings, swaps layouts or sends a
 * broadcast, and closes any progress dialog it opened in onPreExecute. The financial-year JSON
 * sits in a static cache that getFinYearObj fills lazily from the "login_fy" setting and
 * setFinnacial_year replaces. The form helpers match JSON keys to views by resource entry name, in
 * both directions.
 */
package com.miravio.ifpomarket.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.rest.CallBineryUploadServiceTask;
import com.miravio.ifpomarket.rest.CallComplexServiceTask;
import com.miravio.ifpomarket.rest.ComplexExtServiceTaskNew;
import com.miravio.ifpomarket.rest.ComplexServiceTask;
import com.miravio.ifpomarket.rest.ComplexServiceTaskIntigration;
import com.miravio.ifpomarket.rest.ComplexServiceTaskNew;
import com.miravio.ifpomarket.rest.RESTAcceptGCM4ClientFreeApp;
import com.miravio.ifpomarket.rest.RESTCheckAppVersion;
import com.miravio.ifpomarket.rest.RESTDeviceReg;
import com.miravio.ifpomarket.rest.RESTGetOtp;
import com.miravio.ifpomarket.rest.RESTSendOtp;
import com.miravio.ifpomarket.rest.RESTSignInTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mostly static, but the service launchers, downloadImage, deleteFolder and the non-static inner
 * ImageLoadTask need a Util instance to be called or created.
 */
public class Util {

	/**
	 * Written only by setFinnacial_year; no method in this class reads it back.
	 */
	public static String financial_yearStr = "";
	/**
	 * Process-wide cache of the financial-year object: getFinYearObj reloads it from the
	 * "login_fy" setting only while it has no keys, and setFinnacial_year replaces it outright, so
	 * an object with any key stops further reloads.
	 */
	public static JSONObject financial_yearObj = new JSONObject();

	/**
	 * Sizes the buffer from file.length() and fills it with one read call; any exception while
	 * opening or reading is printed and the method returns null instead of the buffer.
	 */
	public static byte[] fileToByteArry(File file) {
		byte[] byteArray = null;
		int size = (int) file.length();
		byte[] bArr = new byte[size];
		try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(bArr, 0, bArr.length);
			buf.close();
			return bArr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
	}
	
	/**
	 * Uses a 12-hour clock with an AM/PM marker, the device's default time zone and default
	 * locale; in a UTC zone, 0 ms becomes "01/01/1970 12:00 AM".
	 */
	public static String getDate(long milliSeconds)
	{
		// Starting from "" and concatenating only keeps the return type a String; the formatted
		// text is the whole result.
		String dateStr = "";
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
		Date resultdate = new Date(milliSeconds);
		dateStr = dateStr+formatter.format(resultdate);
		return dateStr;
	}

	/**
	 * The payload the caller builds is sent as the single element of "jArr"; RegisterDeviceTask
	 * later reads that element back to fill the sign-in field or to store the profile.
	 */
	public static void signUPCall(MainApplication cloziApp, Activity ctx, JSONObject jObj, LinearLayout ly_register_screen, LinearLayout ly_signin_screen, LinearLayout ly_otp_screen, EditText edtxt_cno_signin) throws Resources.NotFoundException, JSONException{
		DBUtilities dbHelper = cloziApp.getDB();
		// The registration runs in the background and stores its token only in onPostExecute, so
		// the "gcm" read just below sees only a token stored earlier and otherwise sends "".
		new Register2GCMTask(cloziApp, ctx).execute();
		JSONArray cJArrUpdate = new JSONArray();
		// The tenant always comes from resources here and overwrites any "tenant" the caller put
		// in jObj.
		jObj.put("tenant", ctx.getResources().getString(R.string.tenant));
		if(DBUtilities.getValue4Key("gcm") != null)
		{
			String gcm = DBUtilities.getValue4Key("gcm");
			jObj.put("gcm", gcm);
		}
		else
		{
			jObj.put("gcm", "");
		}
		cJArrUpdate.put(jObj);
		JSONObject cJsonTyp = new JSONObject();
		// Seeds the url and tenant settings before "url" is read for the request, so a first run
		// still has an address to post to.
		if (DBUtilities.getValue4Key("url") == null || DBUtilities.getValue4Key("url").trim().isEmpty()) {
			String cUrl = ctx.getResources().getString(R.string.url);
			dbHelper.insertSettingNameValue("url",cUrl);
		}
		if (DBUtilities.getValue4Key("tenant") == null || DBUtilities.getValue4Key("tenant").trim().isEmpty()) {
			String cUrl = ctx.getResources().getString(R.string.tenant);
			dbHelper.insertSettingNameValue("tenant",cUrl);
		}
		try {
			cJsonTyp.put("url", DBUtilities.getValue4Key("url"));
			cJsonTyp.put("jArr", cJArrUpdate);

			// The task switches among the three layouts and pre-fills the sign-in number depending
			// on the reply.
			RegisterDeviceTask updateservice = new RegisterDeviceTask(ctx, ly_register_screen, ly_signin_screen, ly_otp_screen, edtxt_cno_signin);
			updateservice.execute(cJsonTyp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the registration payload from stored settings so a pending GCM token can be sent
	 * again; the activity must belong to an app whose application context is a MainApplication or
	 * the cast fails.
	 */
	public static void sendGCMToServer(Context activity)
			throws JSONException {
		MainApplication cloziApp = (MainApplication) activity.getApplicationContext();
		DBUtilities dbHelper = cloziApp.getDB();
		JSONObject cJsonObj = new JSONObject();
		
		cJsonObj.put("mob_no", DBUtilities.getValue4Key("mob_no"));
		cJsonObj.put("email_id", DBUtilities.getValue4Key("email_id"));
		// "psswd" is included only when stored; a null would otherwise be put as a missing key.
		if(DBUtilities.getValue4Key("psswd") != null)
		{
			cJsonObj.put("psswd", DBUtilities.getValue4Key("psswd"));
		}
		// A blank or missing tenant falls back to the resource value but, unlike url below, is not
		// written back to settings.
		if(DBUtilities.getValue4Key("tenant") == null || DBUtilities.getValue4Key("tenant").trim().isEmpty())
		{
			cJsonObj.put("tenant", activity.getResources().getString(R.string.tenant));
		}
		else
		{
			cJsonObj.put("tenant", DBUtilities.getValue4Key("tenant"));
		}
		// Without a stored "ts" the current time is sent as a number, while a stored one goes out
		// as the stored text.
		if(DBUtilities.getValue4Key("ts") == null || DBUtilities.getValue4Key("ts").trim().isEmpty())
		{
			cJsonObj.put("ts", new Date().getTime());
		}
		else
		{
			cJsonObj.put("ts", DBUtilities.getValue4Key("ts"));
		}
		// With no OTP stored, both "otp" and "lgn" go out as empty strings; "lgn" is never sent
		// when an OTP exists.
		if(DBUtilities.getValue4Key("otp") == null || DBUtilities.getValue4Key("otp").trim().isEmpty())
		{
			cJsonObj.put("otp", "");
			cJsonObj.put("lgn", "");
		}
		else
		{
			cJsonObj.put("otp", DBUtilities.getValue4Key("otp"));
		}
		if(DBUtilities.getValue4Key("gcm") == null || DBUtilities.getValue4Key("gcm").trim().isEmpty())
		{
			cJsonObj.put("gcm","");
		}
		else
		{
			cJsonObj.put("gcm", DBUtilities.getValue4Key("gcm"));
		}
		JSONArray cJArr = new JSONArray();
		cJArr.put(cJsonObj);
		
		String url = "";
		// A blank or missing url is replaced by the resource value and persisted, so later calls
		// find it in settings.
		if(DBUtilities.getValue4Key("url") == null || DBUtilities.getValue4Key("url").trim().isEmpty())
		{
			url = activity.getResources().getString(R.string.url);
			dbHelper.insertSettingNameValue("url",url);
		}
		else
		{
			url = DBUtilities.getValue4Key("url");
		}

		JSONObject cJsonTyp = new JSONObject();
		cJsonTyp.put("url", url);
		cJsonTyp.put("jArr", cJArr);

		// SendGCMTask has no dialog and only marks the token "SENT" when the server answers 1.
		SendGCMTask updateservice = new SendGCMTask(activity);
		updateservice.execute(cJsonTyp);
	}

	/**
	 * Sends the stored OTP with the profile settings for verification; org.json's put drops a key
	 * whose value is null, so settings that are missing are simply left out of the payload.
	 */
	public static void sendOTP2Srv(MainApplication cloziApp, Activity ctx)
	{
		DBUtilities dbHelper = cloziApp.getDB();

		JSONObject cJsonObj = new JSONObject();

		JSONArray cJArr = new JSONArray();
		try {
			cJsonObj.put("mob_no", DBUtilities.getValue4Key("mob_no"));
			cJsonObj.put("email_id", DBUtilities.getValue4Key("email_id"));
			cJsonObj.put("tenant", DBUtilities.getValue4Key("tenant"));
			cJsonObj.put("otp", DBUtilities.getValue4Key("otp"));
			cJsonObj.put("ts", DBUtilities.getValue4Key("ts"));
			// When no token is stored, registration starts but this request still goes out without
			// a "gcm" key.
			if(DBUtilities.getValue4Key("gcm") != null)
			{
				cJsonObj.put("gcm", DBUtilities.getValue4Key("gcm"));
			}
			else
			{
				new Register2GCMTask(cloziApp, ctx).execute();
			}
			cJArr.put(cJsonObj);

			// With no stored url nothing is sent and the caller gets no signal; the url is not
			// seeded from resources here, unlike the other builders.
			if (DBUtilities.getValue4Key("url") == null) {
				return;
			} else {
				String url = DBUtilities.getValue4Key("url");

				JSONObject cJsonTyp = new JSONObject();
				try {
					cJsonTyp.put("url", url);
					cJsonTyp.put("jArr", cJArr);

					// SendOTPTask shows a blocking dialog and sets "login" to "true" when the
					// server answers "-2" or "1".
					SendOTPTask updateservice = new SendOTPTask(ctx);
					updateservice.execute(cJsonTyp);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Collects device identity fields; a null ANDROID_ID becomes the text "null", and a failure in
	 * the second block leaves out the fields that were not yet put.
	 */
	public static JSONObject getDeviceDtls(Context ctx) {
		JSONObject devDtlsObj = new JSONObject();
		String androidId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String devDtlsStr = androidId + "";
		try {
			devDtlsObj.put("androidId", devDtlsStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getIMEI returns "" when the telephony call throws and "null" when it returns null.
		String deviceId = getIMEI(ctx);
		try {
			devDtlsObj.put("imei", deviceId);
			String brand = Build.BRAND;
			devDtlsObj.put("brand", brand);
			String model = Build.MODEL;
			devDtlsObj.put("model", model);
			String version = Build.VERSION.RELEASE;
			devDtlsObj.put("version", version);
		} catch (Exception e) {
		}

		return devDtlsObj;
	}

	/**
	 * Concatenating with "" turns a null device id into "null"; an exception from the telephony
	 * service, such as a SecurityException without the phone-state permission, is swallowed and
	 * leaves "".
	 */
	public static String getIMEI(Context ctx) {
		String deviceId = "";
		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = deviceId + telephonyManager.getDeviceId();
		} catch (Exception e) {
		}
		return deviceId;
	}

	/**
	 * Reads the whole HTTP response body as one string with line breaks removed; any exception
	 * while connecting or reading is logged and yields null, while an IOException from closing in
	 * finally reaches the caller.
	 */
	public static String downloadUrl(String strUrl) throws IOException {
		String data = null;
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			// readLine strips line terminators, so a multi-line body comes back joined without
			// separators, which still parses as JSON.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();
			br.close();
		} catch (Exception e) {
			Log.e("Exception while downloading url", e.toString());
		} finally {
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return data;
	}

	/**
	 * Builds a Distance Matrix request with the coordinates written in Java's default double
	 * format and no API key parameter; origin (12.9, 77.6) becomes "origins=12.9,77.6".
	 */
	public static String getDistanceUrl(LatLng origin, LatLng dest) {
		
		String str_origin = "origins=" + origin.latitude + "," + origin.longitude;
		
		String str_dest = "destinations=" + dest.latitude + "," + dest.longitude;
		
		String sensor = "sensor=false";
		
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		
		String url = "https://maps.googleapis.com/maps/api/distancematrix/json?" + parameters;
		
		return url;
	}

	public static String getDirectionsUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + origin.latitude + ","
				+ origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + ","
				+ dest.longitude;

		// Sensor enabled
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output
				+ "?" + parameters;

		// The returned URL asks the Directions service for JSON, matching the Distance Matrix URL
		// built above.
		return url;
	}

	/**
	 * Formats in the Asia/Kolkata zone whatever the device zone is; the Calendar only turns the
	 * millisecond value back into a Date.
	 */
	public static String getDateFromTS(long localTS) {

		try {
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("Asia/Kolkata");

			calendar.setTimeInMillis(localTS);
			java.text.DateFormat formatter = new SimpleDateFormat(
					"dd-MMM-yyyy hh:mm a");
			formatter.setTimeZone(tz);
			Date currenTimeZone = calendar.getTime();

			return formatter.format(currenTimeZone);
		} catch (Exception e) {
		}
		// Reached only when formatting throws; the raw milliseconds are returned as text.
		return localTS + "";
	}
	
	/**
	 * Missing keys, blank values and unparsable values all yield 0, since the try catches the
	 * NumberFormatException the signature declares; "12.5" gives 12.5 and "abc" gives 0.
	 */
	public static double getjObjFieldDouble(JSONObject inObj, String fld_nm) throws NumberFormatException, JSONException {
		double retDbl = 0;
		String result = "";
		try {
			if (inObj.has(fld_nm)) {
				// Concatenating with "" turns numbers, booleans and JSONObject.NULL into text
				// first, so a numeric field parses the same as a quoted one.
				result = inObj.get(fld_nm) + "";
				if (result.trim().isEmpty())
					result = "0";
				retDbl = Double.parseDouble(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retDbl;
	}

	/**
	 * Returns "" for missing or blank fields; any other value comes back as its text, so
	 * JSONObject.NULL yields "null" and 5 yields "5".
	 */
	public static String getjObjFieldStr(JSONObject inObj, String fld_nm) {
		String retStr = "";
		try {
			if (inObj.has(fld_nm) && !(inObj.get(fld_nm) + "").trim().isEmpty()) {
				retStr = inObj.get(fld_nm) + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	/**
	 * Returns true when the field holds any non-whitespace text; when it is blank the method puts
	 * the error on the field, moves focus to it and returns false.
	 */
	public static boolean isEmpty(EditText mEditText, String message) {
	    if (mEditText.getText().toString().trim().length() < 1) {
	    	// Clearing focus before requesting it makes the field take focus again even if it
	    	// already had it.
	    	mEditText.clearFocus();
	    	mEditText.requestFocus();
	    	mEditText.setError(message);
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Same check as isEmpty but for any TextView: true means the text is present.
	 */
	public static boolean isNull(TextView mTextView, String message) {
		if (mTextView.getText().toString().trim().length() < 1) {
			mTextView.clearFocus();
			mTextView.requestFocus();
	    	mTextView.setError(message);
	        return false;
	    }
	    return true;
	}

	/**
	 * Same request as signUPCall, plus a device id under "imei" and the caller's broadcast action,
	 * which RegisterOtpDeviceTask uses to return the reply instead of switching layouts.
	 */
	public static void signUpOtpCall(MainApplication cloziApp, Activity ctx, JSONObject jObj, String responseRcvStr) throws Resources.NotFoundException, JSONException{
		DBUtilities dbHelper = cloziApp.getDB();
		new Register2GCMTask(cloziApp, ctx).execute();
		JSONArray cJArrUpdate = new JSONArray();
		jObj.put("tenant", ctx.getResources().getString(R.string.tenant));
		if(DBUtilities.getValue4Key("gcm") != null)
		{
			String gcm = DBUtilities.getValue4Key("gcm");
			jObj.put("gcm", gcm);
		}
		else
		{
			jObj.put("gcm", "");
		}
		// getIMEISIM1 may persist a timestamp as "imei" when no hardware id can be read, so later
		// sign-ups send the same value.
		String imeiSim1 = getIMEISIM1(ctx, dbHelper);
		jObj.put("imei",imeiSim1);
		cJArrUpdate.put(jObj);
		JSONObject cJsonTyp = new JSONObject();
		if (DBUtilities.getValue4Key("url") == null || DBUtilities.getValue4Key("url").trim().isEmpty()) {
			String cUrl = ctx.getResources().getString(R.string.url);
			dbHelper.insertSettingNameValue("url",cUrl);
		}
		if (DBUtilities.getValue4Key("tenant") == null || DBUtilities.getValue4Key("tenant").trim().isEmpty()) {
			String cUrl = ctx.getResources().getString(R.string.tenant);
			dbHelper.insertSettingNameValue("tenant",cUrl);
		}
		try {
			cJsonTyp.put("url", DBUtilities.getValue4Key("url"));
			cJsonTyp.put("jArr", cJArrUpdate);
			// The broadcast action travels inside the request object because AsyncTask takes only
			// the JSONObject parameter.
			cJsonTyp.put("responseRcvStr", responseRcvStr);
			RegisterOtpDeviceTask updateservice = new RegisterOtpDeviceTask(ctx);
			updateservice.execute(cJsonTyp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the package version name followed by " v", e.g. "1.4 v"; if the package lookup fails
	 * the text is left unchanged.
	 */
	public static void setVersionName(TextView txtVw, Context ctx)
	{
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String version = pInfo.versionName + " v";
			txtVw.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True whenever an active network exists; whether that network is actually connected is not
	 * checked.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null;
	}
	
	/**
	 * Reads one field from the JSON stored as "drv_dtls"; a missing setting, a missing field or
	 * unparsable JSON all yield "".
	 */
	public static String getEmpDtls(DBUtilities dbHelper, String fld)
	{
		String returnStr = "";
		String empDtlsStr = DBUtilities.getValue4Key("drv_dtls");
		try {
			if(empDtlsStr != null)
			{
				JSONObject empDtlsObj = new JSONObject(empDtlsStr);
				if(empDtlsObj.has(fld))
				{
					// getString turns a non-string value into its text, so a numeric field comes
					// back as digits.
					returnStr = empDtlsObj.getString(fld);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * Same lookup as getEmpDtls with the field fixed to "empid".
	 */
	public static String getEmpID(DBUtilities dbHelper)
	{
		String returnStr = "";
		String empDtlsStr = DBUtilities.getValue4Key("drv_dtls");
		try {
			if(empDtlsStr != null)
			{
				JSONObject empDtlsObj = new JSONObject(empDtlsStr);
				if(empDtlsObj.has("empid"))
				{
					returnStr = empDtlsObj.getString("empid");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}
	
	/**
	 * Same lookup as getEmpDtls with the field fixed to "name".
	 */
	public static String getEmpName(DBUtilities dbHelper)
	{
		String returnStr = "";
		String empDtlsStr = DBUtilities.getValue4Key("drv_dtls");
		try {
			if(empDtlsStr != null)
			{
				JSONObject empDtlsObj = new JSONObject(empDtlsStr);
				if(empDtlsObj.has("name"))
				{
					returnStr = empDtlsObj.getString("name");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}
	
	/**
	 * Applies the stored language to the JVM default locale and to this context's resources; the
	 * first call with no "lang" setting stores "en" so later calls read it back.
	 */
	public static void setLanguageForm(MainApplication cloziApp, DBUtilities dbHelper, Context ctx)
	{
		String languageToLoad = DBUtilities.getValue4Key("lang");
		if(languageToLoad == null)
		{
			languageToLoad = "en";
			dbHelper.insertSettingNameValue("lang", languageToLoad);
		}
		Locale locale = new Locale(languageToLoad); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Only the resources of the passed context are updated; views inflated earlier keep the
		// text they already loaded.
		ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
	}
	
	/**
	 * A stored setting wins over the string resource even when the stored value is empty; the
	 * resource is used only when the key is absent.
	 */
	public static String getSettingStringValue(Context ctx, DBUtilities dbHelper, String keyName, int resourceStr)
	{
		String returnStr = ctx.getResources().getString(resourceStr);
		String databaseReturn = DBUtilities.getValue4Key(keyName);
		if(databaseReturn != null)
		{
			returnStr = databaseReturn;
		}
		
		
		return returnStr;
	}
	

	
	/**
	 * Posts the request through RESTSignInTask and forwards the unwrapped reply to the broadcast
	 * action named in the request's "rcver_str" field; only "res"="NR" replies and replies
	 * carrying "cus" are forwarded.
	 */
	public static class getOTPTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		/**
		 * Read from the request in doInBackground and used as the action of the result broadcast
		 * in onPostExecute.
		 */
		String rcver_str = null;
		String strUrl;
		ProgressDialog mProgressDialog;
		Activity context;
		MainApplication cloziApp;
		public getOTPTask(MainApplication cloziApp, Activity context) {
			this.context = context;
			this.cloziApp = cloziApp;
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			// Each parameter overwrites the fields and the response, so only the last request
			// object counts; a JSONException leaves the response "", which onPostExecute treats as
			// an error.
			for (JSONObject i : cmpDtls) {
				try {
					rcver_str = i.getString("rcver_str");
					strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTSignInTask.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			// "Error" and an empty reply both get the generic toast; neither is parsed.
			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				return;
			} else if (result.equalsIgnoreCase("")) {
				Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				return;
			} else 
			{
				try {
					JSONObject aResponseObj = new JSONObject(result);
					if (aResponseObj.has("alldevgeopathrep")) {
						String responseeStr = aResponseObj.get("alldevgeopathrep").toString();
	
						// The envelope value is turned to text and parsed again, so the server may
						// send it as a nested object or as a JSON string.
						JSONObject resobj = new JSONObject(responseeStr);
						mProgressDialog.dismiss();
						// A "res" value other than "NR" sends no broadcast and ends with the final
						// dismiss.
						if (resobj.has("res")) {
							if (resobj.getString("res")
									.equalsIgnoreCase("NR")) {
								Intent intent = new Intent(rcver_str);
								intent.putExtra("data", resobj + "");
								context.sendBroadcast(intent);
								return;
							}
						} else if (resobj.has("cus")) {
							try {
								Intent intent = new Intent(rcver_str);
								intent.putExtra("data", resobj + "");
								context.sendBroadcast(intent);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								mProgressDialog.dismiss();
								return;
							}
						} else {
							Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
							mProgressDialog.dismiss();
							return;
						}
					} else {
						Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					return;
				}
			}
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled and is opened before doInBackground starts; every
			// branch of onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(context, "",
					"Processing your request...");
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Handles the sign-up reply: "res"="AR" sends the user to sign-in with the number filled in;
	 * otherwise the reply must carry an OTP and a timestamp, after which the profile from the
	 * request is stored and the OTP screen is shown.
	 */
	public static class RegisterDeviceTask extends
			AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		ProgressDialog mProgressDialog;
		String strUrl;
		Activity context;
		/**
		 * The three screens live in one activity; the task only toggles their visibility.
		 */
		LinearLayout ly_register_Scrn, ly_signin_scrn, ly_otp_screen;
		EditText edtxt_ifpo_cno_signin;
		public RegisterDeviceTask(Activity context, LinearLayout ly_register_Scrn, LinearLayout ly_signin_scrn, LinearLayout ly_otp_screen, EditText edtxt_ifpo_cno_signin) {
			this.context = context;
			this.ly_register_Scrn = ly_register_Scrn;
			this.ly_signin_scrn = ly_signin_scrn;
			this.ly_otp_screen = ly_otp_screen;
			this.edtxt_ifpo_cno_signin = edtxt_ifpo_cno_signin;
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			for (JSONObject i : cmpDtls) {
				try {
					strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTDeviceReg
							.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			// Only "Error" is handled here; an empty reply falls into the JSON parse, which throws
			// and shows the generic toast.
			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(context.getApplicationContext(),
						"Please try after sometime.", Toast.LENGTH_LONG)
						.show();
				mProgressDialog.dismiss();
				return;
			} else {
				MainApplication cloziAppNew = (MainApplication) context
						.getApplicationContext();
				DBUtilities dbHelper = cloziAppNew.getDB();

				try {
					JSONObject aResponseObj = new JSONObject(result);
					if (aResponseObj.has("alldevgeopathrep")) {
						String responseStr = aResponseObj.get(
								"alldevgeopathrep").toString();
						JSONObject resobj = new JSONObject(responseStr);
						mProgressDialog.dismiss();
						if (resobj.has("res")) {
							// "AR" marks an existing registration; the number typed at sign-up is
							// copied into the sign-in field.
							if (resobj.getString("res").equalsIgnoreCase("AR")) {
								ly_register_Scrn.setVisibility(View.GONE);
								ly_signin_scrn.setVisibility(View.VISIBLE);
								ly_otp_screen.setVisibility(View.GONE);
								// jArr still holds the payload the request was built from, so its
								// first element is the data the user entered.
								JSONObject jObj = jArr.getJSONObject(0);
								if(jObj.has("mob_no"))
								{
									edtxt_ifpo_cno_signin.setText(jObj.get("mob_no") + "");
								}
								Toast.makeText(context.getApplicationContext(), "Number Already Registered. Please Sign In Here.", Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							// An OTP is required before the screen changes; without one the user
							// stays on the registration screen.
							if (resobj.has("otp")) {
								dbHelper.insertSettingNameValue("otp",resobj.getString("otp"));
							} else {
								Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								mProgressDialog.dismiss();
								return;
							}
							ly_register_Scrn.setVisibility(View.GONE);
							ly_signin_scrn.setVisibility(View.GONE);
							ly_otp_screen.setVisibility(View.VISIBLE);
							// The profile is stored only when the reply carries "ts"; "login" is
							// set to "false" until the OTP is verified.
							if (resobj.has("ts")) {
								dbHelper.insertSettingNameValue("ts", resobj.getString("ts"));
								try {
									JSONObject jObj = jArr.getJSONObject(0);
									// getString throws when the request lacks one of these keys,
									// which ends in the generic toast.
									dbHelper.insertSettingNameValue("cust_name", jObj.getString("cust_name"));
									dbHelper.insertSettingNameValue("email_id",jObj.getString("email_id"));
									dbHelper.insertSettingNameValue("mob_no", jObj.getString("mob_no"));
									dbHelper.insertSettingNameValue("login", "false");
									dbHelper.insertSettingNameValue("tenant", jObj.getString("tenant"));
									// Persists the url the request was actually sent to, so later
									// calls use the same server.
									dbHelper.insertSettingNameValue("url", strUrl);
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
									mProgressDialog.dismiss();
									return;
								}
							} else {
								Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								mProgressDialog.dismiss();
								return;
							}
						}
					} else {
						Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					return;
				}
			}
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, "Registering...", "Registering the device with server...");
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Posts the OTP for verification; a reply of "-2" or "1" counts as success and sets "login" to
	 * "true", anything else shows the "Something went wrong" toast.
	 */
	public static class SendOTPTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		ProgressDialog mProgressDialog;
		Activity Acti;

		public SendOTPTask(Activity Acti) {
			this.Acti = Acti;
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			for (JSONObject i : cmpDtls) {
				try {
					String strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTSendOtp.execute(
							strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(Acti.getApplicationContext(),
						"Something went wrong. Please try after sometime.",
						Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				return;
			} else {
				try {
					JSONObject aResponseObj = new JSONObject(result);
					if (aResponseObj.has("alldevgeopathrep")) {
						String responseStr = aResponseObj.get(
								"alldevgeopathrep").toString();

						MainApplication cloziAppNew = (MainApplication) Acti
								.getApplicationContext();
						DBUtilities dbHelper = cloziAppNew.getDB();
						// The envelope value is compared as text, so "-2" and "1" must arrive
						// exactly in that form.
						if (responseStr.equals("-2")) {
							String gcm = DBUtilities.getValue4Key("gcm");
							// "-2" triggers delivery of the GCM token: a fresh registration when
							// none is stored, otherwise a resend through sendGCMToServer.
							if (gcm == null) {
								new Register2GCMTask(cloziAppNew, Acti
										.getApplicationContext()).execute();
							} else {
								sendGCMToServer(Acti);
							}
						} else if (responseStr.equals("1")) {
							// "1" means the server already holds the token, so its setting row is
							// marked "SENT".
							dbHelper.updateSETTINGStatus("gcm",
									"SENT");
						}
						if (responseStr.equals("-2") || responseStr.equals("1")) {
							dbHelper.insertSettingNameValue("login", "true");
							mProgressDialog.dismiss();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached for every reply other than "-2" or "1", including a missing envelope and
				// parse failures.
				Toast.makeText(Acti.getApplicationContext(),
						"Something went wrong. Please try after sometime.",
						Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				return;
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(Acti, "Checking...",
					"Checking the OTP with server...");
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Sends the token silently, without a dialog; only a reply of 1 changes state, by marking the
	 * "gcm" setting "SENT".
	 */
	public static class SendGCMTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		Context context;

		public SendGCMTask(Context context) {
			this.context = context;
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			for (JSONObject i : cmpDtls) {
				try {
					String strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTAcceptGCM4ClientFreeApp.execute(
							strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			// The only visible outcome is the toast on "Error"; every other failure is printed and
			// ignored.
			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(
						context.getApplicationContext(),
						"Something went wrong. Please try after sometime.",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				try {
					JSONObject aResponseObj = new JSONObject(result);
					if (aResponseObj.has("alldevgeopathrep")) {
						String responseStr = aResponseObj.get(
								"alldevgeopathrep").toString();
						// A non-numeric envelope value throws here and is caught below, leaving
						// the setting untouched.
						int response = Integer.parseInt(responseStr);

						if (response == 1) {
							MainApplication cloziAppNew = (MainApplication) context
									.getApplicationContext();
							DBUtilities dbHelper = cloziAppNew.getDB();
							dbHelper.updateSETTINGStatus("gcm", "SENT");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Obtains a GCM registration token for the sender id in the project_number resource and stores
	 * it as the "gcm" setting.
	 */
	public static class Register2GCMTask extends AsyncTask<Void, Void, String> {

		GoogleCloudMessaging gcm;
		MainApplication cloziApp;
		String token = null;
		Context context;
		DBUtilities dbHelper = null;

		public Register2GCMTask(MainApplication cloziApp, Context context) {
			this.cloziApp = cloziApp;
			this.context = context;
			// The database helper is fetched on the calling thread, before the background work
			// starts.
			dbHelper = cloziApp.getDB();
		}

		protected String doInBackground(Void... a) {
			try {

				gcm = GoogleCloudMessaging.getInstance(context);
				// A failed registration is printed and leaves token null, which onPostExecute
				// ignores.
				token = gcm.register(context
						.getString(R.string.project_number));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return token;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String regid) {
			if (regid != null) {
				// regid is the value doInBackground returned, which is the same token field.
				dbHelper.insertSettingNameValue("gcm", token);
			}
		}
	}

	/**
	 * Calls the same device-registration endpoint as RegisterDeviceTask but hands the reply back
	 * through a broadcast instead of switching layouts.
	 */
	public static class RegisterOtpDeviceTask extends
			AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		ProgressDialog mProgressDialog;
		String strUrl;
		Activity context;
		String responseRcvStr;

		public RegisterOtpDeviceTask(Activity context) {
			this.context = context;
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			for (JSONObject i : cmpDtls) {
				try {
					// The broadcast action comes from the request; if any key is missing getString
					// throws, the response stays "" and onPostExecute ends in the generic toast.
					responseRcvStr = i.getString("responseRcvStr");
					strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTDeviceReg
							.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(context.getApplicationContext(),
						"Please try after sometime.", Toast.LENGTH_LONG)
						.show();
				mProgressDialog.dismiss();
				return;
			} else {
				MainApplication cloziAppNew = (MainApplication) context
						.getApplicationContext();
				DBUtilities dbHelper = cloziAppNew.getDB();

				try {
					JSONObject aResponseObj = new JSONObject(result);
					if (aResponseObj.has("alldevgeopathrep")) {
						String responseStr = aResponseObj.get(
								"alldevgeopathrep").toString();
						JSONObject resobj = new JSONObject(responseStr);
						mProgressDialog.dismiss();
						// A reply carrying "res" is broadcast as is, without storing anything, so
						// the receiver decides what the status means.
						if (resobj.has("res")) 
						{
							Intent intent = new Intent(responseRcvStr);
							intent.putExtra("data", resobj + "");
							context.sendBroadcast(intent);
							return;
						} 
						else 
						{
							// An OTP is stored as a setting before the broadcast, so the receiver
							// can read it back.
							if (resobj.has("otp")) {
								dbHelper.insertSettingNameValue("otp", resobj.getString("otp"));
								Intent intent = new Intent(responseRcvStr);
								intent.putExtra("data", resobj + "");
								context.sendBroadcast(intent);
							} else {
								Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								mProgressDialog.dismiss();
								return;
							}
						}
					} 
					else {
						Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					return;
				}
			}
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, "Registering...", "Registering the device with server...");
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Handles the sign-in reply: "NR" sends the user to registration, "cus" is checked against the
	 * password that was sent, and a reply with both "cus" and "otp" stores the OTP and opens the
	 * OTP screen.
	 */
	public static class SignInTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		String strUrl;
		ProgressDialog mProgressDialog;
		Activity activity;
		LinearLayout ly_reg;
		LinearLayout ly_signin;
		LinearLayout ly_otp;
		EditText pwsignin;
		MainApplication mainApp;
		public SignInTask(Activity activity, LinearLayout ly_reg, LinearLayout ly_signin, EditText pwsignin, LinearLayout ly_otp, MainApplication mainApp) {
			this.activity = activity;
			this.ly_reg = ly_reg;
			this.ly_signin = ly_signin;
			this.pwsignin = pwsignin;
			this.ly_otp = ly_otp;
			this.mainApp = mainApp;
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			for (JSONObject i : cmpDtls) {
				try {
					strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTSignInTask.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG)
						.show();
				mProgressDialog.dismiss();
				return;
			} else if (result.equalsIgnoreCase("")) {
				Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG)
				.show();
				mProgressDialog.dismiss();
				return;
			} else {
				try {
					JSONObject aResponseObj = new JSONObject(result);
					if (aResponseObj.has("alldevgeopathrep")) {
						String responseStr = aResponseObj.get("alldevgeopathrep").toString();

						JSONObject resobj = new JSONObject(responseStr);
						mProgressDialog.dismiss();
						if (resobj.has("res")) {
							// "NR" marks an unregistered number; the sign-in screen is hidden and
							// the registration screen shown.
							if (resobj.getString("res").equalsIgnoreCase("NR")) {
								Toast.makeText(activity.getApplicationContext(), "Number Not Registered. Please First Register Here.",Toast.LENGTH_LONG).show();
								ly_signin.setVisibility(View.GONE);
								ly_reg.setVisibility(View.VISIBLE);
								return;
							}
						} else if(resobj.has("cus"))
						{
							// "cus" is read as text and parsed again, so it may arrive as a nested
							// object or as a JSON string.
							JSONObject cusObj = new JSONObject(resobj.getString("cus"));
							MainApplication cloziApp = (MainApplication) activity.getApplicationContext();
							DBUtilities dbHelper = cloziApp.getDB();
							try {
							if(cusObj.has("cust_name"))
							{
								String custName = cusObj.getString("cust_name");
								// The text "null" sent by the server is stored as an empty name.
								if(custName.equalsIgnoreCase("null"))
								{
									dbHelper.insertSettingNameValue("cust_name", "");
								}
								else
								{
									dbHelper.insertSettingNameValue("cust_name", custName);
								}
							}
							else if(cusObj.has("cus_name"))
							{
								// Two spellings are accepted for the name and two for the email,
								// the first one found taking precedence.
								dbHelper.insertSettingNameValue("cust_name", cusObj.getString("cus_name"));
							}
							if(cusObj.has("email_id"))
							{
								dbHelper.insertSettingNameValue("email_id", cusObj.getString("email_id"));
							}
							else if(cusObj.has("email"))
							{
								dbHelper.insertSettingNameValue("email_id", cusObj.getString("email"));
							}
							if(cusObj.has("mob_no"))
							{
								dbHelper.insertSettingNameValue("mob_no", cusObj.getString("mob_no"));
							}
							if(cusObj.has("psswd"))
							{
								String psswd = cusObj.getString("psswd");

								// The stored password is dropped and "login" reset before the
								// comparison, so only a match leaves the user logged in.
								dbHelper.deleteSettingsKey("psswd");
								dbHelper.insertSettingNameValue("login", "false");
								
								mProgressDialog.dismiss();
								
								// The password the user typed is read back from the first element
								// of the request; if it is absent, getString throws and the catch
								// below shows the generic toast.
								String psw = jArr.getJSONObject(0).getString("psswd");
								if(psswd.equals(psw))
								{
									dbHelper.insertSettingNameValue("login", "true");
								}
								else
								{
									// On a mismatch the password field is cleared and marked, and
									// the sign-in screen stays in front.
									pwsignin.setText("");
									pwsignin.clearFocus();
									pwsignin.requestFocus();
									pwsignin.setError("Please Enter Correct Password.");
									ly_signin.setVisibility(View.VISIBLE);
									return;
								}
							}
							else
							{
								// A customer record without a password cannot sign in; the user is
								// told to set a new one through forgot password.
								dbHelper.deleteSettingsKey("psswd");
								dbHelper.insertSettingNameValue("login", "false");
								Toast.makeText(activity.getApplicationContext(), "Please Click On Forgot Password & Update With New One.", Toast.LENGTH_LONG).show();
								ly_signin.setVisibility(View.VISIBLE);
								ly_reg.setVisibility(View.GONE);
								mProgressDialog.dismiss();
								return;
							}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								mProgressDialog.dismiss();
								return;
							}
						} else if (!resobj.has("cus") || !resobj.has("otp")) {
							Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
							mProgressDialog.dismiss();
							return;
						} else
						{
							// Stores the OTP, raises the application's forget flag and saves the
							// profile before showing the OTP screen.
							try {
								MainApplication cloziApp = mainApp;
								DBUtilities dbHelper = cloziApp.getDB();
								dbHelper.insertSettingNameValue("otp", resobj.getString("otp"));
								cloziApp.setFORGETFLAG(true);
								if(resobj.has("ts"))
								{
									dbHelper.insertSettingNameValue("ts", resobj.getString("ts"));
								}
								JSONObject cusObj = new JSONObject(resobj.getString("cus"));
								if(cusObj.has("cust_name"))
								{
									dbHelper.insertSettingNameValue("cust_name", cusObj.getString("cust_name"));
								}
								else if(cusObj.has("cus_name"))
								{
									dbHelper.insertSettingNameValue("cust_name", cusObj.getString("cus_name"));
								}
								if(cusObj.has("email_id"))
								{
									dbHelper.insertSettingNameValue("email_id", cusObj.getString("email_id"));
								}
								else if(cusObj.has("email"))
								{
									dbHelper.insertSettingNameValue("email_id", cusObj.getString("email"));
								}
								if(cusObj.has("mob_no"))
								{
									dbHelper.insertSettingNameValue("mob_no", cusObj.getString("mob_no"));
								}
								// "login" stays "false" until the OTP screen completes
								// verification.
								dbHelper.insertSettingNameValue("login", "false");
								
								ly_otp.setVisibility(View.VISIBLE);
								ly_reg.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								mProgressDialog.dismiss();
								return;
							}
						}
					} else {
						Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					return;
				}
			}
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(activity, "", "Processing your request...");
			mProgressDialog.setCancelable(false);
		}
	}
	
	/**
	 * Handles the forgot-password reply from the sign-in endpoint: "NR" shows registration, while
	 * a reply with both "cus" and "otp" stores the OTP and profile and shows the OTP screen.
	 */
	public static class ForgotPasswordTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		String strUrl;
		ProgressDialog mProgressDialog;
		Activity activity;
		LinearLayout ly_otp;
		LinearLayout ly_frgt;
		LinearLayout ly_reg;
		MainApplication mainApp;
		public ForgotPasswordTask(MainApplication mainApp, Activity activity, LinearLayout ly_frgt, LinearLayout ly_otp, LinearLayout ly_reg) {
			this.activity = activity;
			this.ly_frgt = ly_frgt;
			this.ly_otp = ly_otp;
			this.mainApp = mainApp;
			this.ly_reg = ly_reg;
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			for (JSONObject i : cmpDtls) {
				try {
					strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTSignInTask.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG)
						.show();
				mProgressDialog.dismiss();
				return;
			} else if (result.equalsIgnoreCase("")) {
				Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG)
				.show();
				mProgressDialog.dismiss();
				return;
			} else {
				try {
					JSONObject aResponseObj = new JSONObject(result);
					if (aResponseObj.has("alldevgeopathrep")) {
						String responseStr = aResponseObj.get("alldevgeopathrep").toString();

						JSONObject resobj = new JSONObject(responseStr);
						mProgressDialog.dismiss();
						if (resobj.has("res")) {
							if (resobj.getString("res").equalsIgnoreCase("NR")) {
								Toast.makeText(activity.getApplicationContext(), "Number Not Registered. Please First Register Here.",Toast.LENGTH_LONG).show();
								ly_frgt.setVisibility(View.GONE);
								ly_reg.setVisibility(View.VISIBLE);
								ly_otp.setVisibility(View.GONE);
								return;
							}
						} else if (!resobj.has("cus") || !resobj.has("otp")) {
							Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
							mProgressDialog.dismiss();
							return;
						} else
						{
							try {
								MainApplication cloziApp = mainApp;
								DBUtilities dbHelper = cloziApp.getDB();
								dbHelper.insertSettingNameValue("otp", resobj.getString("otp"));
								// The flag on the application tells later screens that this OTP
								// belongs to a password reset.
								cloziApp.setFORGETFLAG(true);
								if(resobj.has("ts"))
								{
									dbHelper.insertSettingNameValue("ts", resobj.getString("ts"));
								}
								JSONObject cusObj = new JSONObject(resobj.getString("cus"));
								if(cusObj.has("cust_name"))
								{
									dbHelper.insertSettingNameValue("cust_name", cusObj.getString("cust_name"));
								}
								else if(cusObj.has("cus_name"))
								{
									dbHelper.insertSettingNameValue("cust_name", cusObj.getString("cus_name"));
								}
								if(cusObj.has("email_id"))
								{
									dbHelper.insertSettingNameValue("email_id", cusObj.getString("email_id"));
								}
								else if(cusObj.has("email"))
								{
									dbHelper.insertSettingNameValue("email_id", cusObj.getString("email"));
								}
								if(cusObj.has("mob_no"))
								{
									dbHelper.insertSettingNameValue("mob_no", cusObj.getString("mob_no"));
								}
								dbHelper.insertSettingNameValue("login", "false");
								
								ly_otp.setVisibility(View.VISIBLE);
								ly_frgt.setVisibility(View.GONE);
								ly_reg.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
								mProgressDialog.dismiss();
								return;
							}
						}
					} else {
						Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					return;
				}
			}
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(activity, "", "Processing your request...");
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Asks the server for the current version; it shows no dialog of its own but hides the
	 * application's shared progress view on every result.
	 */
	public static class CheckAppVersionTask extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		DBUtilities dbHelper = null;
		MainApplication cloziApp;
		Activity acti;

		public CheckAppVersionTask(Activity acti, MainApplication cloziApp) {
			this.cloziApp = cloziApp;
			this.acti = acti;
			dbHelper = cloziApp.getDB();
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			for (JSONObject i : cmpDtls) {
				try {
					String strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTCheckAppVersion.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hidden first so the progress view disappears on error paths as well.
			cloziApp.getProg().setVisibility(View.GONE);
			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(acti.getApplicationContext(),
						"Something went wrong. Please try after sometime.",
						Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject aResponseObj = new JSONObject(result);
				if (aResponseObj.has("alldevgeopathrep")) {
					// Unlike the other tasks, the envelope must be a real JSON object here, not a
					// string holding one.
					JSONObject verObj = aResponseObj.getJSONObject("alldevgeopathrep");
					// a forced update is offered only when the server version differs from the stored one
					if (verObj.has("ver") && verObj.has("force")
							&& Integer.parseInt(verObj.getString("force")) == 1
							&& !verObj.getString("ver").equalsIgnoreCase(DBUtilities.getValue4Key("ver"))) {
						((IFPOMainSignupSigninActivity) acti).UpdateAppPopUp("Please Update Application",
								"Your Application Is Out Of Date.\nDo You Want To Upadte?");
					}
					// Any reply carrying the envelope ends here without a toast, whether or not
					// the popup was shown.
					return;
				}
				Toast.makeText(acti.getApplicationContext(),
						"Something went wrong. Please try after sometime.",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(acti.getApplicationContext(),
						"Something went wrong. Please try after sometime.",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
	
	/**
	 * Runs the upload on the thread pool so it does not wait behind other tasks on the default
	 * serial executor; the activity is passed as the task parameter.
	 */
	public void callBinaryUploadService(Activity activity,
			LinearLayoutCompat ly_prog, RelativeLayout reltv,
			String ws_tag, String broadcastStr, String key,
			JSONObject jObjQry, JSONObject jObjOption,
			MainApplication cloziApp, JSONObject mediaJ, byte[] data) {
		CallBineryUploadServiceTask task = new CallBineryUploadServiceTask(activity,
				ly_prog, reltv, ws_tag, broadcastStr,
				key, jObjQry, jObjOption, cloziApp, mediaJ, data);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
		else
			task.execute(activity);
	}

	
	/**
	 * Downloads a URL into the app's private files directory under fileNm with a horizontal
	 * progress dialog, and broadcasts BROADCAST_DOWNLOAD when the file exists afterwards.
	 */
	public static class DownloadFileFromURL extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		private Activity act;
		private Context ctx;
		private String fileNm;
		private String BROADCAST_DOWNLOAD;

		public DownloadFileFromURL(Activity act, Context ctx, String fileNm, String BROADCAST_DOWNLOAD) {
			this.act = act;
			this.ctx = ctx;
			this.fileNm = fileNm;
			this.BROADCAST_DOWNLOAD = BROADCAST_DOWNLOAD;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(act);
			pDialog.setMessage("Please wait..\n File is Downloading...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// This dialog can be cancelled by the user, unlike the ones the login tasks show.
			pDialog.setCancelable(true);
			pDialog.show();
			pDialog.setProgress(0);
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();

				// The length from the response header is the base of the percentage; for a
				// 2048-byte file, the first 1024-byte read publishes "50".
				int lenghtOfFile = conection.getContentLength();
				input = new BufferedInputStream(conection.getInputStream(), 8192);
				// Android N and later throw a SecurityException for MODE_WORLD_READABLE, so the
				// mode depends on the SDK level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					output = act.openFileOutput(fileNm, Context.MODE_PRIVATE);
				} else {
					output = act.openFileOutput(fileNm, Context.MODE_WORLD_READABLE);
				}

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress("" + (int)((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
			} catch (FileNotFoundException e){
				// doInBackground runs on a worker thread, so the toast is posted to the UI thread.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ctx, "File Not Found", Toast.LENGTH_LONG).show();
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try so a failure closing one still closes the
				// other.
				try {
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Nothing is returned; onPostExecute judges success only by whether the file exists.
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Checks the same directory openFileOutput wrote to.
			if(new File(act.getApplicationContext().getFilesDir(), fileNm).exists()){
				Toast.makeText(ctx, "File Downloaded", Toast.LENGTH_LONG).show();
				if(BROADCAST_DOWNLOAD != null)
				{
					Intent intent = new Intent();
					// The broadcast carries only an empty "response" extra; receivers learn the
					// file name from their own state.
					intent.putExtra("response", "");
					intent.setAction(BROADCAST_DOWNLOAD);
					ctx.sendBroadcast(intent);
				}
			}
			else
			{
				Toast.makeText(ctx.getApplicationContext(), "Please Download Again", Toast.LENGTH_LONG).show();
			}
		}      
	}

	/**
	 * Requests an OTP through RESTGetOtp and forwards any unwrapped reply to the broadcast action
	 * named in the request's "rcvr" field, leaving interpretation to the receiver.
	 */
	public static class getOtpTaskAct extends AsyncTask<JSONObject, Void, String> {
		JSONArray jArr;
		String rcvr;
		String strUrl;
		ProgressDialog mProgressDialog;
		Activity context;
		public getOtpTaskAct(Activity context) {
			this.context = context;
		}

		protected String doInBackground(JSONObject... cmpDtls) {

			String response = "";

			for (JSONObject i : cmpDtls) {
				try {
					rcvr = i.getString("rcvr");
					strUrl = i.getString("url");
					jArr = i.getJSONArray("jArr");
					response = RESTGetOtp.execute(strUrl, jArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equalsIgnoreCase("Error")) {
				Toast.makeText(context.getApplicationContext(), "Please try after sometime.", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				return;
			} else {
				MainApplication cloziAppNew = (MainApplication) context.getApplicationContext();
				DBUtilities dbHelper = cloziAppNew.getDB();

				try {
					JSONObject aResponseObj = new JSONObject(result);
					if (aResponseObj.has("alldevgeopathrep")) {
						String responseStr = aResponseObj.get("alldevgeopathrep").toString();

						JSONObject resobj = new JSONObject(responseStr);
						mProgressDialog.dismiss();
						// Every reply with an envelope is broadcast, whatever its content.
						Intent intent = new Intent(rcvr);
						intent.putExtra("data", resobj + "");
						context.sendBroadcast(intent);
					} else {
						Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "Some Error Occured. Please try after sometime.", Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					return;
				}
			}
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, "Sending...", "Sending OTP...");
			mProgressDialog.setCancelable(false);
		}
	}
	
	/**
	 * Saves the image at url as fName in the app's files directory, then decodes it from that
	 * file; any failure returns null and leaves the ImageView unchanged.
	 */
	public static class ImageLoadDirectTask extends AsyncTask<Void, Void, Bitmap> {

		private String url;
		private ImageView imageView;
		private Activity act;
		private String fName;

		public ImageLoadDirectTask(String url, ImageView imageView, Activity act, String fName) {
			this.url = url;
			this.imageView = imageView;
			this.act = act;
			this.fName = fName;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				HttpURLConnection connection =
						(HttpURLConnection) new URL(url).openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				OutputStream output = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					output = act.openFileOutput(fName, Context.MODE_PRIVATE);
				} else {
					output = act.openFileOutput(fName, Context.MODE_WORLD_READABLE);
				}
				byte data[] = new byte[1024];

				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// Decoding from the saved file means the image stays on disk for later use under
				// the same name.
				return BitmapFactory.decodeFile(new File(act.getFilesDir(), fName).getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null)
				imageView.setImageBitmap(result);
		}
	}
	
	/**
	 * Same download as ImageLoadDirectTask but non-static, so it needs a Util instance; with a
	 * null ImageView the file is still saved but not decoded.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

		Bitmap myBitmap = null;
		private String url;
		private ImageView imageView;
		private Activity act;
		private String fName;

		public ImageLoadTask(String url, ImageView imageView, Activity act, String fName) {
			this.url = url;
			this.imageView = imageView;
			this.act = act;
			this.fName = fName;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				HttpURLConnection connection =
						(HttpURLConnection) new URL(url).openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				OutputStream output = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					output = act.openFileOutput(fName, Context.MODE_PRIVATE);
				} else {
					output = act.openFileOutput(fName, Context.MODE_WORLD_READABLE);
				}
				byte data[] = new byte[1024];

				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				if (imageView != null) {
					myBitmap = BitmapFactory.decodeFile(new File(act.getFilesDir(), fName).getAbsolutePath());
				}
				return myBitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (imageView != null && result != null) {
				imageView.setImageBitmap(result);
			}
		}
	}
	
	/**
	 * The task runs on AsyncTask's default executor.
	 */
	public void downloadImage(String log_url, ImageView logoImg, Activity act, String fName) {
		new ImageLoadTask(log_url, logoImg, act, fName).execute();
	}

	/**
	 * Deletes the app's whole files directory tree except entries named "myfile40".
	 */
	public void deleteFolder(Activity act) {
		deleteRecursive(act.getApplicationContext().getFilesDir());
	}

	/**
	 * Recurses depth first so directories are emptied before their own delete, which File.delete
	 * needs for a directory to go away.
	 */
	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				// An entry named "myfile40" is skipped at any depth, which also keeps the
				// directories above it, since a non-empty directory cannot be deleted.
				if (child.getName().equals("myfile40")) {
					System.out.println("File 40 - Not deleted");
				} else {
					deleteRecursive(child);
				}
			}
		}
		fileOrDirectory.delete();
	}
	
	/**
	 * Runs ComplexServiceTaskNew on the thread pool so several calls can run at once.
	 */
	public void callComplexServiceReturn(Activity activity,
			LinearLayoutCompat ly_prog, RelativeLayout reltv,
			String ws_tag, String broadcastStr, String key,
			JSONObject jObjQry, JSONObject jObjOption,
			MainApplication cloziApp, Boolean isDataReq) {
		ComplexServiceTaskNew task = new ComplexServiceTaskNew(activity,
				ly_prog, reltv, ws_tag, broadcastStr,
				key, jObjQry, jObjOption, cloziApp, isDataReq);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
		else
			task.execute(activity);
	}
	
	/**
	 * Runs ComplexExtServiceTaskNew, which takes the extra jsnObj, on the thread pool.
	 */
	public void callComplexExtServiceReturn(Activity activity,
			LinearLayoutCompat ly_prog, RelativeLayout reltv,
			String ws_tag, String broadcastStr, String key,
			JSONObject jObjQry, JSONObject jObjOption, JSONObject jsnObj,
			MainApplication cloziApp, Boolean isDataReq) {
		ComplexExtServiceTaskNew task = new ComplexExtServiceTaskNew(activity,
				ly_prog, reltv, ws_tag, broadcastStr,
				key, jObjQry, jObjOption, jsnObj, cloziApp, isDataReq);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
		else
			task.execute(activity);
	}
	
	/**
	 * Runs ComplexServiceTask on the thread pool; it takes a LinearLayout as progress view where
	 * the other launchers take a LinearLayoutCompat.
	 */
	public void callComplexService(Activity activity,
			LinearLayout ly_prog, RelativeLayout reltv,
			String ws_tag, String broadcastStr, String key,
			JSONObject jObjQry, JSONObject jObjOption,
			MainApplication cloziApp) {
		ComplexServiceTask task = new ComplexServiceTask(activity,
				ly_prog, reltv, ws_tag, broadcastStr,
				key, jObjQry, jObjOption, cloziApp);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
		else
			task.execute(activity);
	}

	/**
	 * Runs CallComplexServiceTask with an explicit request body on the thread pool.
	 */
	public void callDirectComplexService(Activity activity,
			LinearLayoutCompat ly_prog, RelativeLayout reltv,
			String ws_tag, String broadcastStr, String key,
			JSONObject jObjQry, JSONObject jObjOption,
			MainApplication cloziApp, JSONObject bodyjson) {
		CallComplexServiceTask task = new CallComplexServiceTask(activity,
				ly_prog, reltv, ws_tag, broadcastStr,
				key, jObjQry, jObjOption, cloziApp, bodyjson);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
		else
			task.execute(activity);
	}

	/**
	 * Queues the download with the system DownloadManager into the public Downloads folder under
	 * filaName, over Wi-Fi or mobile data, with a notification that stays after completion.
	 */
	public static void downloadFile(Context ctx, Uri uri, String filaName) {
		DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request 	  = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setTitle(filaName);
		request.setDescription("Downloading File");
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filaName);
		request.setMimeType("*/*");
		downloadManager.enqueue(request);
	}

	/**
	 * With no button checked the id is -1, the lookup finds no view, and the exception is printed
	 * and "" returned.
	 */
	public static String getRadioString(RadioGroup radioGroup, Activity activity)
	{
		String returnStr = "";
		try
		{
			returnStr = ((RadioButton)activity.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return returnStr;
	}
	
	/**
	 * Parses any string as a double; null becomes "null" through the concatenation and fails, so
	 * null and unparsable input both give 0.
	 */
	public static double getDouble(String val)
	{
		double dblVal = 0;
		
		try
		{
			dblVal = Double.parseDouble(""+val);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return dblVal;
	}
	
	/**
	 * A shown total, plain ("450") or rupee-prefixed with decimals ("₹ 450.0"), in paise: only
	 * digits and the point are kept. Text with no number throws NumberFormatException.
	 */
	public static int amountInPaise(String total) {
		// A value such as "₹ 450.5" keeps "450.5" and becomes 45050; commas are stripped too, so
		// "1,250.00" becomes 125000.
		return (int) Math.round(Double.parseDouble(total.replaceAll("[^0-9.]", "")) * 100);
	}

	/**
	 * Great-circle distance in statute miles by the spherical law of cosines, rounded to two
	 * decimals; one degree of arc gives 60 × 1.1515 = 69.09.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		// Degrees of arc times 60 gives nautical miles, and 1.1515 converts those to statute
		// miles.
		dist = dist * 60 * 1.1515;
		// Rounding goes through String.format and getDouble, so the result carries at most two
		// decimals.
		dist = getDouble(String.format("%.2f", dist));

		return (dist);
	}
	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}
	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
	
	
	/**
	 * Loads an image from a content Uri scaled so its pixel count is about the limit: the
	 * img_max_siz resource, unless a numeric setting of that name overrides it; only an
	 * IOException is caught, which yields null.
	 */
	public static Bitmap getBitmap(Uri photoUri, Context ctx, DBUtilities dbHelper) {
		Bitmap bitmap = null;
		double MAX_IMAGE_SIZE;
		try {
			Integer maxSize = ctx.getResources().getInteger(R.integer.img_max_siz);
			String imgSizStr = DBUtilities.getValue4Key("img_max_siz");
			if(imgSizStr != null)
			{
				try
				{
					maxSize = Integer.parseInt(imgSizStr);
				}catch(Exception e){}
			}
			MAX_IMAGE_SIZE = maxSize;
			InputStream input = ctx.getContentResolver().openInputStream(photoUri);

			BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
			onlyBoundsOptions.inJustDecodeBounds = true;
			// The first pass decodes only the dimensions, so no pixels are allocated; the stream
			// is then reopened because the first pass consumed it.
			BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
			input.close();
			int originalWidth = onlyBoundsOptions.outWidth;
			int originalHeight = onlyBoundsOptions.outHeight;

			int resizedWidth = originalWidth;
			int resizedHeight = originalHeight;

			int inSampleSize = 1;

			// Finds the smallest sample step whose area fits: 4000×3000 with a limit of 1,000,000
			// gives 12M, 3M, 1.33M, then 750,000 at step 4.
			while ((resizedWidth * resizedHeight * (1 / Math.pow(inSampleSize, 2))) > MAX_IMAGE_SIZE) {
				inSampleSize++;
			}

			input = ctx.getContentResolver().openInputStream(photoUri);

			if (inSampleSize <= 1) {
				// already within the size limit, decode as is
				bitmap = BitmapFactory.decodeStream(input);
			} else {
				// Stepping back one sample size decodes larger than the limit, so the scale below
				// shrinks to the exact area instead of leaving it smaller; BitmapFactory rounds a
				// step of 3 down to 2, giving 2000×1500.
				inSampleSize--;
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inSampleSize = inSampleSize;

				Bitmap resizedBitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
				int height = resizedBitmap.getHeight();
				int width = resizedBitmap.getWidth();

				double aspectRatio = ((double) width) / height;
				// Height and width are solved from area = width × height and the aspect ratio: for
				// 2000×1500 and 1,000,000 pixels, height ≈ 866 and width ≈ 1154.
				double targetHeight = Math.sqrt(MAX_IMAGE_SIZE / aspectRatio);
				double targetWidth = targetHeight / height * width;

				bitmap = Bitmap.createScaledBitmap(resizedBitmap, (int)targetWidth, (int)targetHeight, true);
				// The intermediate bitmap is released at once, since the decode and the scaled
				// copy would otherwise both stay in memory.
				resizedBitmap.recycle();
				resizedBitmap = null;
				System.gc();
			}
			input.close();
		} catch (IOException e) {
			Log.e("", e.getMessage(), e);
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Returns a file Uri under DCIM/HospitalM; if that directory cannot be created it inserts a
	 * MediaStore image row titled fileName and returns its content Uri.
	 */
	public static Uri getOutputMediaFileUri(String fileName, Context ctx) {
		File mediaFile = getOutputMediaFile(fileName);
		if (mediaFile == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			return ctx.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return Uri.fromFile(mediaFile);
	}


	/**
	 * Creates the DCIM/HospitalM directory on first use; returns null only when mkdirs fails.
	 */
	public static File getOutputMediaFile(String fileName){

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "HospitalM");
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
				return null;
			}
		}

		return new File(mediaStorageDir.getPath() + File.separator + fileName);
	}
	
	/**
	 * For every active category and every item in it, counts the active "all_sales_data" rows and,
	 * when there are any, stores the item's master record with that count as
	 * "all_sales_seller_count" keyed by category, item and _seq_no.
	 */
	public static void loadAllSalesDataNew(DBUtilities dbHelper)
	{

		JSONArray jArrCatCat = new JSONArray();
		JSONObject jObjCatCat = new JSONObject();
		try
		{
			jArrCatCat = new JSONArray();
			jObjCatCat = new JSONObject();
			jObjCatCat.put("type", "cat_master_image_data");
			jObjCatCat.put("status", "ACT");
			// Distinct key1 values of the active category records give the category list.
			jArrCatCat = dbHelper.getNOSQLDataDynDistinctQry("key1", "key1", jObjCatCat);

			for(int n = 0; n < jArrCatCat.length(); n++)
			{
				String cat_cat = jArrCatCat.getString(n);

				JSONArray jArrItems = new JSONArray();
				JSONObject jObjItems = new JSONObject();
				jArrItems = new JSONArray();
				jObjItems = new JSONObject();
				jObjItems.put("type", "item_master");
				jObjItems.put("key1", cat_cat);
				jObjItems.put("status", "ACT");
				jArrItems = dbHelper.getNOSQLDataDynDistinctQry("key2", "key2", jObjItems);

				for(int i = 0; i < jArrItems.length(); i++)
				{
					JSONArray jArrSales = new JSONArray();
					JSONObject jObjSales = new JSONObject();

					jObjSales = new JSONObject();
					jObjSales.put("type", "all_sales_data");
					jObjSales.put("key1", cat_cat);
					String item_mst = jArrItems.getString(i);
					jObjSales.put("key2", item_mst);
					jObjSales.put("status", "ACT");

					// jArrSales is passed empty and only the returned count is used.
					long sales_count = dbHelper.getNOSQLDataDynQryCountTSArray("key5", jObjSales, jArrSales);
					if(sales_count > 0)
					{
						jObjItems = new JSONObject();
						jObjItems.put("type", "item_master");
						jObjItems.put("key1", cat_cat);
						jObjItems.put("key2", item_mst);
						jObjItems.put("status", "ACT");
						JSONArray jArrItem = dbHelper.getNOSQLDataDynQry("key2", jObjItems, null, null);
						if(jArrItem.length() > 0)
						{
							JSONObject jObjItem = new JSONObject(jArrItem.getString(0));
							jObjItem.put("count", sales_count);
							// The current time is passed as the timestamp of the stored count row.
							dbHelper.insertKey3NameValue(cat_cat, item_mst, parseString(jObjItem, "_seq_no"), "all_sales_seller_count", jObjItem, new Date().getTime());
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same walk as loadAllSalesDataNew over "all_purchase_data", storing counts as
	 * "all_purchase_buyer_count".
	 */
	public static void loadAllPurchaseDataCatItem(DBUtilities dbHelper)
	{
		try
		{
			JSONObject jObjCMC = new JSONObject();
			JSONArray jArrCMC = new JSONArray();
			HashMap<String, String> itemCMC = new HashMap<String, String>();

			jObjCMC.put("type", "cat_master_image_data");
			jObjCMC.put("status", "ACT");
			jArrCMC = new JSONArray();

			jArrCMC = dbHelper.getNOSQLDataDynDistinctQry("key1", "key1", jObjCMC);
			// The category count is taken before the loop, so item objects appended to jArrCMC
			// inside it are never visited as categories.
			int catCount = jArrCMC.length();
			for(int j = 0; j < catCount; j++)
			{
				String cat_cat = jArrCMC.getString(j);
				
				JSONArray jArrItems = new JSONArray();
				JSONObject jObjItems = new JSONObject();
				jArrItems = new JSONArray();
				jObjItems = new JSONObject();
				jObjItems.put("type", "item_master");
				jObjItems.put("key1", cat_cat);
				jObjItems.put("status", "ACT");
				jArrItems = dbHelper.getNOSQLDataDynDistinctQry("key2", "key2", jObjItems);

				for(int i = 0; i < jArrItems.length(); i++)
				{
					JSONArray jArrPurchase = new JSONArray();
					JSONObject jObjPurchase = new JSONObject();
					jObjPurchase = new JSONObject();
					jObjPurchase.put("type", "all_purchase_data");
					jObjPurchase.put("key1", cat_cat);
					String item_mst = jArrItems.getString(i);
					jObjPurchase.put("key2", item_mst);
					jObjPurchase.put("status", "ACT");
					
					long purchase_count = dbHelper.getNOSQLDataDynQryCountTSArray("key5", jObjPurchase, jArrPurchase);
					if(purchase_count > 0)
					{
						jObjItems = new JSONObject();
						jObjItems.put("type", "item_master");
						jObjItems.put("key1", cat_cat);
						jObjItems.put("key2", item_mst);
						jObjItems.put("status", "ACT");
						JSONArray jArrItem = dbHelper.getNOSQLDataDynQry("key2", jObjItems, null, null);

						if(jArrItem.length() > 0)
						{
							JSONObject jObjItem = new JSONObject(jArrItem.getString(0));
							jObjItem.put("count", purchase_count);
							jArrCMC.put(jObjItem);
							dbHelper.insertKey3NameValue(cat_cat, item_mst, parseString(jObjItem, "_seq_no"), "all_purchase_buyer_count", jObjItem, new Date().getTime());
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Waits one second, writes a three-byte format command to the socket's output stream, gathers
	 * company, logo and invoice fields from the local store and flushes the stream.
	 */
	public static void printBill(JSONObject dataObj, DBUtilities dbHelper, final BluetoothSocket mBluetoothSocket, OutputStream mmOutputStream, Activity ctx) {
		try
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			OutputStream os = mBluetoothSocket.getOutputStream();
			byte[] paramFormat = {0x1B, 0x21, 0x03};

			os.write(paramFormat);

			JSONArray jArrComp = new JSONArray();
			JSONObject jObjCompItem = new JSONObject();
			jObjCompItem.put("type", "dnode_company_master");
			jObjCompItem.put("status","ACT");
			jArrComp = (dbHelper.getNOSQLDataDynQry("key1", jObjCompItem, null, null));
			// parseJSONObject returns an empty object when no company row exists, so every field
			// read from it becomes "".
			JSONObject jObjComp = parseJSONObject(jArrComp, 0);

			String cust_nm = parseString(jObjComp, "cust_nm");
			String address = parseString(jObjComp, "address");
			String phone_no = parseString(jObjComp, "phone");
			String gstin = parseString(jObjComp, "gstin");

			Calendar cldrTmp = Calendar.getInstance();
			Date dt = cldrTmp.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			String formattedDate = sdf.format(dt);

			JSONArray jArrLogo = new JSONArray();
			JSONObject jObjLogoItem = new JSONObject();
			jObjLogoItem.put("type", "dnode_company_logo_master");
			jObjLogoItem.put("status", "ACT");
			jObjLogoItem.put("key1", "0");
			jArrLogo = dbHelper.getNOSQLDataDynQry("key1", jObjLogoItem, null, null);
			JSONObject logoObj = parseJSONObject(jArrLogo, 0);
			String fName = parseString(logoObj, "file_name");
			String thirdPathRaw = parseString(logoObj, "raw_fname");
			String fourthPathThumb = parseString(logoObj, "thumb_fname");
			String fifthPathMed = parseString(logoObj, "med_fname");

			JSONObject invObj = dataObj;
			String inv_no = parseString(invObj, "inv_no");
			String tran_id = parseString(invObj, "tran_id");	
			String data_tag = parseString(invObj, "data_tag");
			String sndNm = "";

			// The party name is the first non-empty one of cust_nm, vendr_nm and acc_hldr_nm.
			if(!parseString(invObj, "cust_nm").equalsIgnoreCase(""))
				sndNm = parseString(invObj, "cust_nm");
			else if(!parseString(invObj, "vendr_nm").equalsIgnoreCase(""))
				sndNm = parseString(invObj, "vendr_nm");
			else if(!parseString(invObj, "acc_hldr_nm").equalsIgnoreCase(""))
				sndNm = parseString(invObj, "acc_hldr_nm");

			if(data_tag.equalsIgnoreCase("sales"))
			{
			}
			else if(data_tag.equalsIgnoreCase("purchase"))
			{
			}
			else if(data_tag.equalsIgnoreCase("Pigmi_Deposit"))
			{
			}

			JSONObject itemObj = parseJSONObject(invObj, "itemObj");

			JSONObject item = new JSONObject();
			Iterator<?> itemKeys = itemObj.keys();
			String itemNm = "";
			String unit = "";
			String rate = "";
			String qty = "";
			String amt = "";
			String hsn_sac = "";
			JSONObject tmpItemObj = new JSONObject();
			// Each pass overwrites the item strings, so after the loop they hold the last item the
			// iterator returned.
			while (itemKeys.hasNext()) {
				try {
					tmpItemObj = itemObj.getJSONObject((String) itemKeys.next());
					itemNm = parseString(tmpItemObj, "item_nm");
					unit = parseString(tmpItemObj, "item_msr_unit");
					rate = parseString(tmpItemObj, "unit_rate");
					qty = parseString(tmpItemObj, "qty");
					amt = parseString(tmpItemObj, "tot_amt_withtax");	
					
					hsn_sac = parseString(tmpItemObj, "hsn_sac_code");
					// A code is shown after a " / " separator, e.g. "1006" becomes " / 1006".
					if(hsn_sac.length() > 0)
						hsn_sac = " / " + hsn_sac;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String sgst = parseString(invObj, "tot_sgst_amt");
			String cgst = parseString(invObj, "tot_cgst_amt");
			String igst = parseString(invObj, "tot_igst_amt");
			String taxAmt = parseString(invObj, "tax_amt");
			String roundOff = parseString(invObj, "round_off");
			String otherCharges = parseString(invObj, "othr_chrgs");
			String finalDesc = parseString(invObj, "final_disc");
			
			// Non-empty amounts get the "/-" suffix; empty ones stay empty.
			if(sgst.length() > 0)
				sgst = sgst + "/-";
			if(cgst.length() > 0)
				cgst = cgst + "/-";
			if(igst.length() > 0)
				igst = igst + "/-";
			if(taxAmt.length() > 0)
				taxAmt = taxAmt + "/-";
			if(finalDesc.length() > 0)
				finalDesc = finalDesc + "/-";
			if(otherCharges.length() > 0)
				otherCharges = otherCharges + "/-";
			
			
			String total = parseString(invObj, "tot_inv_val");
			String data_tag1 = parseString(invObj, "data_tag");
			String recvd_amt = parseString(invObj, "recvd_amt");	
			String paid_amt = parseString(invObj, "paid_amt");

			// paid_amt overrides recvd_amt, which overrides tot_inv_val; with all three set to
			// 100, 90 and 80 the total reads "80/-".
			if(total.length() > 0)
				total = total + "/-";
			if(recvd_amt.length() > 0)
				total = recvd_amt + "/-";
			if(paid_amt.length() > 0)
				total = paid_amt + "/-";

			if(data_tag1.equalsIgnoreCase("sales"))
			{
			}
			else if(data_tag1.equalsIgnoreCase("purchase"))
			{
			}




			os.flush();
		}catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the cart size from the application's cart array: 0 hides the badge, any other count is
	 * shown capped at 99, so 150 reads "99".
	 */
	public static void setupBadge(TextView pendingReqTV, DBUtilities dbHelper, MainApplication application) {

		int mCartItemCount = 0;
		JSONArray jArryItemCart = new JSONArray();
		try{
			jArryItemCart = application.getjArryCartItem();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		if (jArryItemCart != null) {
			try {
				mCartItemCount = jArryItemCart.length();
				if (pendingReqTV != null) {
					if (mCartItemCount == 0) {
						pendingReqTV.setText(0+"");
						// Visibility changes only when the state differs, so repeated calls do not
						// re-lay out the badge.
						if (pendingReqTV.getVisibility() != View.GONE) {
							pendingReqTV.setVisibility(View.GONE);
						}
					} else {
						pendingReqTV.setText(String.valueOf(Math.min(mCartItemCount, 99)));
						if (pendingReqTV.getVisibility() != View.VISIBLE) {
							pendingReqTV.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}



	}
	
	/**
	 * Downloads each Distance Matrix URL and shows the shortest travel time among them in whole
	 * minutes, or "--" when none yields one.
	 */
	public static class DownloadTimeTask extends AsyncTask<String[], Void, String[]> {

		String url = "";
		String[] urlarray;
		TextView tv;

		public DownloadTimeTask(TextView tv, String[] urlarray) {
			this.tv = tv;
			this.urlarray = urlarray;
		}

		@Override
		protected String[] doInBackground(String[]... params) {
			// For storing data from web service
			String[] data =  new String[urlarray.length];

			try {
				for(int i = 0; i < urlarray.length; i++)
				{
					url = urlarray[i];

					if(url != null && url.trim().length() > 0)
					data[i] = Util.downloadUrl(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if(result.length < 1)
			{
				tv.setText("--");
				return;
			}
			JSONObject jObject;
			JSONArray jRows = new JSONArray();
			// Starts at 5 so interim text appears only for times under 5 minutes, until the first
			// URL's result replaces it.
			int currentTime = 5;
			int[] timeArray = new int[result.length];
			// Slots without a time keep Integer.MAX_VALUE, so they sort last and never win.
			Arrays.fill(timeArray, Integer.MAX_VALUE);
			for(int i = 0; i < result.length; i++)
			{
				try {
					if(result[i] == null)
						continue;
					jObject = new JSONObject(result[i]);
					jRows = jObject.getJSONArray("rows");

					JSONArray jElements = null;
					String value = null;
					for (int j = 0; j < jRows.length(); j++) {
						try {
							jElements = ((JSONObject) jRows.get(j)).getJSONArray("elements");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Only the duration of the last element in each row is kept in value.
						for (int k = 0; k < jElements.length(); k++) {

							try {
								JSONObject jDuration = ((JSONObject) jElements.get(k)).getJSONObject("duration");
								value = jDuration.getString("value");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if(value != null)
						{
							// Seconds are divided to whole minutes by integer division, so 599
							// seconds shows "9 min".
							timeArray[i] = Integer.parseInt(value)/60;

							if (currentTime > timeArray[i]) {
								currentTime = timeArray[i];
								tv.setText(currentTime+" min");
							}
						}
					}
					// After the first URL its time is shown whatever it is, so the second and
					// later URLs update the text only when shorter.
					if(i == 0)
					{
						currentTime = timeArray[i];
						tv.setText(currentTime+" min");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sorting puts the smallest time first; times 10 and 25 show "10 min", and all slots
			// at MAX_VALUE show "--".
			Arrays.sort(timeArray);
			if(timeArray[0] < Integer.MAX_VALUE)
				tv.setText(timeArray[0]+" min");
			else
				tv.setText("--");
		}
	}
	


	

	/**
	 * Haversine distance in metres, formatted with a unit by formatNumber.
	 */
	public static String showDistance(double lat1, double lng1, double lat2, double lng2)
	{
		return formatNumber(distFrom(lat1, lng1, lat2, lng2));
	}
	
	/**
	 * Toasts how far a marker moved between two positions, in formatNumber's text.
	 */
	public static void showDistanceLoc(LatLng latLngOLD, LatLng latLngNEW, Context ctx)
	{
		double d = 
				distFrom(latLngOLD.latitude, latLngOLD.longitude, latLngNEW.latitude, latLngNEW.longitude);
		
		Toast.makeText(
				ctx,
				"The Marker Moved  "
						+ formatNumber(d) + ".",
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Takes metres: below 1 it multiplies by 1000 with " mm", above 1000 divides by 1000 with "
	 * km", otherwise keeps "m" with no space; 0.5 gives "500.000 mm", 2500 gives "2.500 km" and 12
	 * gives "12.000m".
	 */
	public static String formatNumber(double distance) {
		String unit = "m";
		if (distance < 1) {
			distance *= 1000;
			unit = " mm";
		} else if (distance > 1000) {
			distance /= 1000;
			unit = " km";
		}

		return String.format("%4.3f%s", distance, unit);
	}
	
	/**
	 * Haversine formula on a sphere of radius 6,371,000 m; one degree of latitude gives about
	 * 111,195 m.
	 */
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
		double earthRadius = 6371000; //meters
		double dLat = Math.toRadians(lat2-lat1);
		double dLng = Math.toRadians(lng2-lng1);
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
				Math.sin(dLng/2) * Math.sin(dLng/2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double dist = earthRadius * c;

		return dist;
	}
	
	/**
	 * Missing keys give ""; any present value comes back as text, so JSONObject.NULL gives "null".
	 */
	public static String parseString(JSONObject dataObj, String string) {
		String retStr = "";
		try {
			if(dataObj.has(string))
			retStr = dataObj.get(string)+"";
		} catch (Exception e) {}
		return retStr;
	}

	/**
	 * Missing or unparsable values give -1, which callers cannot tell apart from a stored -1.
	 */
	public static double parseDouble(JSONObject dataObj, String string) {
		double retDbl = -1;
		try {
			if(dataObj.has(string))
				retDbl = new Double(dataObj.get(string) + "");
		} catch (Exception e) {}
		return retDbl;
	}

	/**
	 * Accepts a nested object or a string holding JSON; a missing key or bad text gives an empty
	 * object rather than null.
	 */
	public static JSONObject parseJSONObject(JSONObject invObj, String string) {
		JSONObject retObj = new JSONObject();
		try {
			retObj = new JSONObject(invObj.get(string)+"");
		} catch (Exception e) {}
		return retObj;
	}

	/**
	 * An empty array, an index out of range or an element that is not an object all give an empty
	 * object.
	 */
	public static JSONObject parseJSONObject(JSONArray jArr, int index) {
		JSONObject retObj = new JSONObject();
		if (jArr.length() < 1)
			return retObj;
		try {
			retObj = new JSONObject(jArr.getString(index));
		} catch (Exception e) {}
		return retObj;
	}

	/**
	 * Copies every key with its value as text; a value getString rejects is printed and that key
	 * left out.
	 */
	public static HashMap<String, String> toMap(JSONObject inObj) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = inObj.keys();

		while (keys.hasNext()) {
			try {
				String keyStr = keys.next();
				map.put(keyStr, inObj.getString(keyStr));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Returns a new sorted array; the input array is not reordered.
	 */
	public static JSONArray getSortJSONArray(JSONArray itemArr, String key, int dataType) {
		Comparator comparator = Util.getComparator(key, dataType);
		return Util.sort(itemArr, comparator);
	}

	/**
	 * Orders JSON objects by one key, as text, int or double per the TYPE_ constants; any
	 * exception during a comparison makes the pair compare equal.
	 */
	public static Comparator getComparator(final String key, final int type)
	{
		return new Comparator()
		{
			public int compare(Object a, Object b)
			{
				try
				{
					JSONObject jsonA = (JSONObject)a;
					JSONObject jsonB = (JSONObject)b;

					switch(type)
					{
						case TYPE_STRING:
							// Text compares case-insensitively by lowercasing, and a missing key
							// sorts as "".
							String valueA = jsonA.optString(key, "").toLowerCase();
							String valueB = jsonB.optString(key, "").toLowerCase();

							return valueA.compareTo(valueB);
						case TYPE_INT:
							// Equal ints do not return here; they fall through to the double case,
							// which compares the same values again and also ends at 0.
							Integer intValueA = jsonA.getInt(key);
							Integer intValueB = jsonB.getInt(key);

							if(intValueA > intValueB)
								return 1;
							else if(intValueA < intValueB)
								return -1;
						case TYPE_DUBLE:
							// Commas become points before parsing, so "3,5" compares as 3.5.
							String dblStrValueA = jsonA.getString(key).replace(",", ".");
							String dblStrValueB = jsonB.getString(key).replace(",", ".");

							Double dblValueA = new Double(dblStrValueA);
							Double dblValueB = new Double(dblStrValueB);
							if(dblValueA > dblValueB)
								return 1;
							else if(dblValueA < dblValueB)
								return -1;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return 0;
			}
		};
	}
	
	public static JSONArray sort(JSONArray array, Comparator c)
	{
		// Copies into a list because JSONArray cannot be sorted in place; Collections.sort is
		// stable, so equal elements keep their order.
		List<Object> asList = new ArrayList<Object>(array.length());
		for (int i = 0; i < array.length(); i++)
			asList.add(array.opt(i));

		Collections.sort(asList, c); 

		JSONArray result = new JSONArray();
		for (Object o: asList)
			result.put(o);

		return result;
	}
	
	/**
	 * Runs ComplexServiceTaskIntigration, which also takes a web address and URL, on the thread
	 * pool.
	 */
	public void callComplexServiceReturnIntigration(Activity activity, LinearLayout ly_prog, RelativeLayout reltv,
	                                   String ws_tag, String broadcastStr, String key,
	                                   JSONObject jObjQry, JSONObject jObjOption, MainApplication cloziApp, Boolean isDataReq, String webAddr, String wurl) {
		ComplexServiceTaskIntigration task = new ComplexServiceTaskIntigration(activity,
				ly_prog, reltv, ws_tag, broadcastStr, key, jObjQry, jObjOption, cloziApp, isDataReq, webAddr, wurl);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
		else
			task.execute(activity);
	}
	
	/**
	 * Fills the activity's views from a JSON object: each key is looked up as a view id of the
	 * same resource name and the value is written according to the view type, with isEdit
	 * controlling whether the view can be changed.
	 */
	public static void setallValue2Fields(JSONObject paramsObject, Activity activity, boolean isEdit, DBUtilities dbHelper)
	{
		Iterator<?> keys = paramsObject.keys();

		while (keys.hasNext()) {
			String keyStr = (String) keys.next();
			try {
				Object value = paramsObject.get(keyStr);
				// "ts" is never written to a view even if a view of that name exists.
				if (keyStr.compareTo("ts") == 0)
					continue;
				// getIdentifier returns 0 when no id of that name exists; nothing is written
				// unless the view found is one of the types below.
				int id = activity.getResources().getIdentifier(keyStr, "id", activity.getPackageName());
				View TV = activity.findViewById(id);


				// Subclasses are tested before their parents: CheckBox and AutoCompleteTextView
				// before EditText, and EditText before TextView.
				if (TV instanceof CheckBox) {
					try {
						CheckBox checkBox = (CheckBox) activity.findViewById(id);
						// The value must be a real Boolean; a string such as "true" fails the cast
						// and the box is left as it was.
						checkBox.setChecked((Boolean) value);
						checkBox.setEnabled(isEdit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (TV instanceof AutoCompleteTextView) {
					AutoCompleteTextView autTV = (AutoCompleteTextView) activity.findViewById(id);

					autTV.setEnabled(isEdit);
					try {
						autTV.setText(value + "");
					} catch (Exception e) {
						autTV.setText("");
					}

					if(isEdit && dbHelper != null)
					{
						activity.getResources().getResourceEntryName(TV.getId());
					}
				}else if(TV instanceof EditText)
				{
					EditText nameEtv = (EditText) activity.findViewById(id);

					nameEtv.setEnabled(isEdit);
					try {
						nameEtv.setText(value + "");
					} catch (Exception e) {
						nameEtv.setText("");
					}
				}else if(TV instanceof TextView)
				{
					try {
						TextView nameEtV = (TextView) activity.findViewById(id);
						nameEtV.setText(value + "");
					} catch (Exception e) {
					}
				}
				else if (TV instanceof Spinner) {
					try {
						final Spinner spinner = (Spinner) activity.findViewById(id);

						spinner.setEnabled(isEdit);

						ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
						if(value.toString().trim().length() > 0)
							spinner.setSelection(adapter.getPosition(value + ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (TV instanceof Button) {
					Button nameBtn = (Button) activity.findViewById(id);
					try {
						nameBtn.setText(value + "");
						nameBtn.setEnabled(isEdit);
					} catch (Exception e) {
						nameBtn.setText("");
					}

				} else if (TV instanceof RadioGroup) {
					final RadioGroup radioGroup = (RadioGroup) activity.findViewById(id);
					radioGroup.setEnabled(isEdit);
					try {
						int cnt = radioGroup.getChildCount();
						// Checks every radio button whose label matches the value ignoring case;
						// other buttons are not unchecked here.
						for (int r = 0; r < cnt; r++) {
							TV = radioGroup.getChildAt(r);
							if (TV instanceof RadioButton) {
								RadioButton radBtn = (RadioButton) TV;
								if (radBtn.getText().toString().equalsIgnoreCase(value + "")) {
									radBtn.setChecked(true);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same binding as setallValue2Fields but looking views up in the dialog; "ts" is not skipped,
	 * spinners are not touched, and a checkbox is only ever checked, for the value "Yes".
	 */
	public static void setallValueDialog2Fields(JSONObject paramsObject, Activity activity, Dialog dialogCmpDetail, boolean isEdit, DBUtilities dbHelper)
	{
		Iterator<?> keys = paramsObject.keys();

		while (keys.hasNext()) {
			String keyStr = (String) keys.next();
			try {
				Object value = paramsObject.get(keyStr);

				int id = activity.getResources().getIdentifier(keyStr, "id", activity.getPackageName());
				View TV = dialogCmpDetail.findViewById(id);

				if (TV instanceof RadioButton) {
					continue;
				} else if (TV instanceof CheckBox) {
					try {
						CheckBox checkBox = (CheckBox) dialogCmpDetail.findViewById(id);
						if(value.toString().equalsIgnoreCase("Yes"))
							checkBox.setChecked(true);
						checkBox.setEnabled(isEdit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (TV instanceof AutoCompleteTextView) {
					AutoCompleteTextView autTV = (AutoCompleteTextView) dialogCmpDetail.findViewById(id);

					autTV.setEnabled(isEdit);
					try {
						autTV.setText(value + "");
					} catch (Exception e) {
						autTV.setText("");
					}

					if(isEdit && dbHelper != null)
					{
						activity.getResources().getResourceEntryName(TV.getId());
					}	
			
				}else if(TV instanceof EditText)
				{
					EditText nameEtv = (EditText) dialogCmpDetail.findViewById(id);
					// Unlike the activity version, a failing setText here is not caught per field;
					// the outer catch skips just this key.
					nameEtv.setText(value + "");
					nameEtv.setEnabled(isEdit);
				}else if(TV instanceof TextView)
				{
					try {
						TextView nameEtV = (TextView) dialogCmpDetail.findViewById(id);
						nameEtV.setText(value + "");
					} catch (Exception e) {
					}
				}
				else if (TV instanceof Spinner) {
				} else if (TV instanceof RadioButton) {

				} else if (TV instanceof Button) {
					Button nameBtn = (Button) dialogCmpDetail.findViewById(id);
					try {
						nameBtn.setText(value + "");
					} catch (Exception e) {
						nameBtn.setText("");
					}

				} else if (TV instanceof RadioGroup) {
					RadioGroup radioGroup = (RadioGroup) dialogCmpDetail.findViewById(id);
					try {
						int cnt = radioGroup.getChildCount();
						for (int r = 0; r < cnt; r++) {
							TV = radioGroup.getChildAt(r);
							if (TV instanceof RadioButton) {
								RadioButton radBtn = (RadioButton) TV;
								if (radBtn.getText().toString().equalsIgnoreCase(value + "")) {
									radBtn.setChecked(true);
								}
							}
						}
						// The group is enabled or disabled after its buttons are set, and only
						// when no exception occurred.
						radioGroup.setEnabled(isEdit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike toMap, the first value getString rejects throws out of the method instead of being
	 * skipped.
	 */
	public static HashMap<String, String> jObj2Map(JSONObject inObj) throws JSONException 
	{
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<?> keys = inObj.keys();

		while (keys.hasNext()) {
			String keyStr = (String) keys.next();
			map.put(keyStr, inObj.getString(keyStr));
		}
		return map;
	}
	
	/**
	 * Walks the layout's children and writes each input's value into dtls, which is changed in
	 * place, keyed by the view's resource entry name; non-empty autocomplete values are also saved
	 * through insertKey1NameValue.
	 */
	public static void getallText2JSONUpdateDD(JSONObject dtls, LinearLayout layout, Activity activity, boolean isEdit, DBUtilities dbHelper)
	{
		JSONObject lvParamsDtls = dtls;
		
		int cntr = layout.getChildCount();
		for (int n = 0; n < cntr; n++) {

			View TV = layout.getChildAt(n);

			if (TV instanceof RadioButton) {
			} 
			else if (TV instanceof CheckBox)
			{
				try{
					// A view without an id makes getResourceEntryName throw, so unnamed views are
					// skipped.
					lvParamsDtls.put(activity.getResources().getResourceEntryName(TV.getId()), ((CheckBox)TV).isChecked());
				}catch (Exception e) {
				}
			}
			else if (TV instanceof AutoCompleteTextView) {
				try
				{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					String value = ((AutoCompleteTextView) TV).getText().toString();
					lvParamsDtls.put(nm, value);
					
					if(value.trim().length() > 0)
					{
						// Saving the typed text as a key1 entry keeps it for this field's later
						// suggestions, stored under the field's name.
						if(dbHelper != null)
						{
							dbHelper.insertKey1NameValue(((AutoCompleteTextView) TV).getText().toString(), nm, new JSONObject(), -1);
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			} else if(TV instanceof EditText)
			{
				try
				{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					lvParamsDtls.put(nm, ((EditText)TV).getText().toString());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			} else if(TV instanceof Button && isEdit)
			{
				try
				{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					lvParamsDtls.put(nm, ((Button)TV).getText().toString());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			} else if (TV instanceof Spinner) {
				try{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					Object obj = ((Spinner) TV).getSelectedItem();
					// A HashMap item stores its value under the key named like the spinner, so the
					// spinner "city" reads map.get("city").
					if(obj instanceof HashMap)
					{
						HashMap<String, String>map = (HashMap<String, String>) obj;
						if(map.containsKey(nm))
							lvParamsDtls.put(nm, map.get(nm) + "");
						else
							lvParamsDtls.put(nm, "");
					}
					else
						lvParamsDtls.put(nm, obj.toString());
			
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			} else if (TV instanceof TextView)
			{
				try
				{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					String value = ((TextView) TV).getText().toString();
					lvParamsDtls.put(nm, value);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}else if (TV instanceof RadioGroup) {
				try {
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					int sel_id = ((RadioGroup)TV).getCheckedRadioButtonId();
					RadioButton radioButton = null;
					try
					{
						radioButton = (RadioButton) activity.findViewById(sel_id);
					}catch(Exception e)
					{
					}
					// With nothing checked the lookup yields null, the getText call throws, and
					// the key is left unset.
					String value = radioButton.getText() + "";
					try
					{
						lvParamsDtls.put(nm, value);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (TV instanceof FrameLayout)
			{
				FrameLayout frame = (FrameLayout) TV;
				
				if(frame.getChildCount() > 0)
				{
					int frameCntr = frame.getChildCount();
					
					for (int m = 0; m < frameCntr; m++) {

						View frameTV = frame.getChildAt(m);
						if (frameTV instanceof AutoCompleteTextView) {
							try
							{
								String nm = activity.getResources().getResourceEntryName(frameTV.getId());
								String value = ((AutoCompleteTextView) frameTV).getText().toString();
								lvParamsDtls.put(nm, value);
								
								if(value.trim().length() > 0)
								{
									if(dbHelper != null)
										dbHelper.insertKey1NameValue(((AutoCompleteTextView) frameTV).getText().toString(), nm, new JSONObject(), -1);
								}
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						} else if(frameTV instanceof EditText)
						{
							try
							{
								String nm = activity.getResources().getResourceEntryName(frameTV.getId());
								lvParamsDtls.put(nm, ((EditText)frameTV).getText().toString());
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					
				}
			}
			
			// This check is separate from the chain above, so nested LinearLayouts are walked
			// recursively into the same object.
			if (TV instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) TV;
				if(ll.getChildCount() > 0)
				{
					getallText2JSONUpdateDD(lvParamsDtls , ll , activity, isEdit, dbHelper);
				}
			}
			
		}
	}
	
	
	

	/**
	 * Adds fields to jsonData in place: one "fld_emp_<name>" entry per name in the "snd_flds"
	 * setting, taken from the stored "drv_dtls" object, plus location-provider, mock-location and
	 * version flags.
	 */
	public static JSONObject getSndFlds(JSONObject jsonData,
			DBUtilities dbHelper, Activity activity, MainApplication application) {
		
		JSONObject inputJson = jsonData;
		String snd_flds = DBUtilities.getValue4Key("snd_flds");

		if (snd_flds != null) {
			try {
				JSONArray snd_fldsJA = new JSONArray(snd_flds);

				for (int i = 0; i < snd_fldsJA.length(); i++) {
					try {
						// A stored list ["empid"] adds "fld_emp_empid" with the stored employee
						// id, or "" when absent.
						inputJson.put(
								"fld_emp_" + snd_fldsJA.getString(i),
								Util.getEmpDtls(dbHelper, snd_fldsJA.getString(i)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			inputJson.put("isLocEnbld", isLocationEnabled(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// isMockSettingsON throws when the setting is null; the catch here leaves the key out.
			inputJson.put("isFkeLocEnbld", isMockSettingsON(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			inputJson.put("ver", application.getVersionName() + " v");
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return inputJson;
	}
	
	/**
	 * True when either the GPS or the network provider is enabled; a provider that throws counts
	 * as disabled.
	 */
	public static boolean isLocationEnabled(Activity LocationsActivity) {

		LocationManager locationManager = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;
		if (locationManager == null)
			locationManager = (LocationManager) LocationsActivity
					.getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		if (!network_enabled && !gps_enabled)
			return false;
		else
			return true;

	
	}
	
	/**
	 * Reads the ALLOW_MOCK_LOCATION secure setting; any value other than "0" counts as on, and a
	 * null value throws to the caller.
	 */
	public static boolean isMockSettingsON(Context context)
	{
		// returns true if mock location enabled, false if not enabled.
		if (Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"))
				return false;
		else
			return true;
	}
	
	
	/**
	 * Opens on today's date and limits the picker to the financial year from getFinYearObj;
	 * missing bounds come from parseLong as -1.
	 */
	public static DatePickerDialog setFYforDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, Activity ctx, DBUtilities dbHelper)
	{
		DatePickerDialog datePickerDialog;
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		JSONObject finyearObj = getFinYearObj(dbHelper);
		long min = parseLong(finyearObj, "fin_year_form_ts");
		long max = parseLong(finyearObj, "fin_year_to_ts");
		datePickerDialog = new DatePickerDialog(ctx,
				dateSetListener, year, month, day);		  
		datePickerDialog.getDatePicker().setMinDate(min);
		datePickerDialog.getDatePicker().setMaxDate(max);
		return datePickerDialog;
	}
	
	/**
	 * Loads "login_fy" into the static cache only while the cache has no keys; bad JSON is printed
	 * and the empty object returned.
	 */
	public static JSONObject getFinYearObj(DBUtilities dbHelperTmp) {
		if (financial_yearObj.length() == 0) {
			try {
				if (DBUtilities.getValue4Key("login_fy") != null) {
					financial_yearObj = new JSONObject(DBUtilities.getValue4Key("login_fy"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return financial_yearObj;
	}
	
	/**
	 * Replaces both static fields and persists the object as an active "login_fy" row, so
	 * getFinYearObj returns it after a restart too.
	 */
	public static void setFinnacial_year(String financial_year2,
			JSONObject financial_year_obj2, DBUtilities dbHelper) {
		financial_yearStr = financial_year2;
		financial_yearObj = financial_year_obj2;
		
		long ts = new Date().getTime();
		dbHelper.insertSETTING("login_fy", financial_yearObj.toString() , ts, ts, "ACT");
	}
	
	/**
	 * Parses "yyyy-MM-dd" as local midnight in the device time zone; unparsable text gives -1.
	 */
	public static long convertDt2TsYYYYmmDD(String dateStr)
	{
		long mliseconds = -1;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Date mDate;
		try {
			mDate = formatter.parse(dateStr);
			mliseconds = mDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return 	mliseconds;
	}

	/**
	 * Missing, blank or non-integer values give -1; "42" gives 42 but "42.0" fails and gives -1.
	 */
	public static long parseLong(JSONObject dataObj, String string) {
		long retLong = -1;
		String result = "";
		try {
			if(dataObj.has(string))
				result = dataObj.get(string)+"";
			
			if(result != null && !result.trim().equalsIgnoreCase(""))
				retLong = Long.parseLong(result);
		} catch (Exception e) {}
		return retLong;
	}

	/**
	 * Unlike parseLong, the fallback here is 1, so a missing field reads as 1, not -1.
	 */
	public static int parseInt(JSONObject dataObj, String string) {
		int retInt = 1;
		String result = "";
		try {
			if(dataObj.has(string))
				result = dataObj.get(string)+"";
			
			if(result != null && !result.trim().equalsIgnoreCase(""))
				retInt = Integer.parseInt(result);
		} catch (Exception e) {}
		return retInt;
	}
	
	/**
	 * Creation, update and general timestamps all get the same instant, each with a 24-hour text
	 * form.
	 */
	public static void setAllTs(JSONObject inRow, long currentTimeMillis) throws JSONException {
		inRow.put("updt_ts", currentTimeMillis);
		inRow.put("crt_ts", currentTimeMillis);
		inRow.put("updt_dt", ConvertToDateHr(currentTimeMillis));
		inRow.put("crt_dt", ConvertToDateHr(currentTimeMillis));
		inRow.put("ts", currentTimeMillis);
		inRow.put("ts_dt", ConvertToDateHr(currentTimeMillis));
	}
	
	/**
	 * 24-hour text in the device time zone; the raw milliseconds are returned if formatting
	 * throws.
	 */
	public static String ConvertToDateHr(long ts) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			return dateFormat.format(new Date(ts));
		} catch (Exception e) {
				e.printStackTrace();
		}
		return ""+ts;
	}

	/**
	 * Expects milliseconds as text; on any failure the input comes back unchanged.
	 */
	public static String ConvertToDate(String dateStr) {
			try {
				 SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				return dateFormat.format(new Date(Long.parseLong(dateStr.trim())));
			} catch (Exception e) {
					e.printStackTrace();
			}
			return ""+dateStr;
	}

	/**
	 * DateFormat.format accepts a Number and treats it as milliseconds, so the Long needs no Date
	 * wrapper.
	 */
	public static String getCurrentTimenDateStamp(long ts) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(ts));
	}
	
	/**
	 * Dialog variant of getallText2JSONUpdateDD; radio buttons are looked up in the dialog.
	 * TextView is tested before EditText and Button, so their text is stored by the TextView
	 * branch regardless of isEdit.
	 */
	public static void getallText2JSONDailogUpdateDD(JSONObject dtls, LinearLayout layout, Activity activity, boolean isEdit, DBUtilities dbHelper, Dialog dialog)
	{
		JSONObject lvParamsDtls = dtls;

		int cntr = layout.getChildCount();
		for (int n = 0; n < cntr; n++) {

			View TV = layout.getChildAt(n);

			if (TV instanceof CheckBox)
			{
				try{
					lvParamsDtls.put(activity.getResources().getResourceEntryName(TV.getId()), ((CheckBox)TV).isChecked());
				}catch (Exception e) {
				}
			}
			else if (TV instanceof AutoCompleteTextView) {
				try
				{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					String value = ((AutoCompleteTextView) TV).getText().toString();
					lvParamsDtls.put(nm, value);
					if(value.trim().length() > 0)
					{
						if(dbHelper != null)
							dbHelper.insertKey1NameValue(((AutoCompleteTextView) TV).getText().toString(), nm, new JSONObject(), -1);
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			} else if(TV instanceof TextView)
			{
				try
				{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					String value = ((TextView)TV).getText().toString();
					lvParamsDtls.put(nm, value);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(TV instanceof EditText)
			{
				try
				{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					Object obj = ((Spinner) TV).getSelectedItem();
					if(obj instanceof HashMap)
					{
						HashMap<String, String>map = (HashMap<String, String>) obj;
						if(map.containsKey(nm))
							lvParamsDtls.put(nm, map.get(nm) + "");
						else
							lvParamsDtls.put(nm, "");
					}
					else
						lvParamsDtls.put(nm, obj.toString());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			} else if(TV instanceof Button && isEdit)
			{
				try
				{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					lvParamsDtls.put(nm, ((Button)TV).getText().toString());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			} else if (TV instanceof Spinner) {
				try{
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					Object obj = ((Spinner) TV).getSelectedItem();
					if(obj instanceof HashMap)
					{
						HashMap<String, String>map = (HashMap<String, String>) obj;
						if(map.containsKey(nm))
							lvParamsDtls.put(nm, map.get(nm) + "");
						else
							lvParamsDtls.put(nm, "");
					}
					else
						lvParamsDtls.put(nm, obj.toString());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			} else if (TV instanceof RadioGroup) {
				try {
					String nm = activity.getResources().getResourceEntryName(TV.getId());
					int sel_id = ((RadioGroup)TV).getCheckedRadioButtonId();
					RadioButton radioButton = null;
					try
					{
						// The checked button is searched in the dialog, where it lives, not in the
						// activity.
						radioButton = (RadioButton) dialog.findViewById(sel_id);
					}catch(Exception e)
					{
					}
					String value = 	radioButton.getText() + "";
					try
					{
						lvParamsDtls.put(nm, value);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			} 
			else if (TV instanceof FrameLayout)
			{
				FrameLayout frame = (FrameLayout) TV;

				if(frame.getChildCount() > 0)
				{
					int frameCntr = frame.getChildCount();

					for (int m = 0; m < frameCntr; m++) {

						View frameTV = frame.getChildAt(m);
						if (frameTV instanceof AutoCompleteTextView) {
							try
							{
								String nm = activity.getResources().getResourceEntryName(frameTV.getId());
								String value = ((AutoCompleteTextView) frameTV).getText().toString();
								lvParamsDtls.put(nm, value);
								
								if(value.trim().length() > 0)
								{
									if(dbHelper != null)
										dbHelper.insertKey1NameValue(((AutoCompleteTextView) frameTV).getText().toString(), nm, new JSONObject(), -1);
								}
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						} else if(frameTV instanceof EditText)
						{
							try
							{
								String nm = activity.getResources().getResourceEntryName(frameTV.getId());
								lvParamsDtls.put(nm, ((EditText)frameTV).getText().toString());
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}

				}
			}

			if (TV instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) TV;
				if(ll.getChildCount() > 0)
				{
					// Recurses with the same dialog, so nested groups also resolve their buttons
					// there.
					getallText2JSONDailogUpdateDD(lvParamsDtls , ll , activity, isEdit, dbHelper, dialog);
				}
			}
		}
	}

	/**
	 * Degrees-minutes-seconds text with N or S; -33.8688 gives 33°52'8"S, and null gives "".
	 */
	public static String convertLatitud(Double latitude) {
		String result;
		if (latitude != null) {
			String direction = latitude.doubleValue() < 0.0 ? "S" : "N";
			result = convert(latitude) + direction;
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Same as convertLatitud with E or W; null gives "".
	 */
	public static String convertLongitude(Double longitude) {
		String result;
		if (longitude != null) {
			String direction = longitude.doubleValue() < 0.0 ? "W" : "E";
			result = convert(longitude) + direction;
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Returns "result" (the text with direction), "dms_obj" (deg, min, sec, dms and direct) and
	 * "dir"; null input gives an empty object.
	 */
	public static JSONObject convertLatitudJson(Double latitude) {
		JSONObject retObj = new JSONObject();
		if (latitude != null) {
			try {
				String direction = "N";
				if (latitude < 0.0) {
					direction = "S";
				}
				JSONObject dmsObj = converttoDMS(latitude);
				String result = dmsObj.getString("dms") + direction;
				dmsObj.put("direct", direction);
				retObj.put("result", result);
				retObj.put("dms_obj", dmsObj);
				retObj.put("dir", direction);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retObj;
	}

	/**
	 * Longitude form of convertLatitudJson, with E or W as direction.
	 */
	public static JSONObject convertLongitudeJson(Double longitude) {
		JSONObject retObj = new JSONObject();
		if (longitude != null) {
			try {
				String direction = "E";
				if (longitude < 0.0) {
					direction = "W";
				}
				JSONObject dmsObj = converttoDMS(longitude);
				String result = dmsObj.getString("dms") + direction;
				dmsObj.put("direct", direction);
				retObj.put("result", result);
				retObj.put("dms_obj", dmsObj);
				retObj.put("dir", direction);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retObj;
	}

	// degrees/minutes/seconds text of the absolute coordinate value
	private static String convert(Double coordinate) {
		Double absolute = Math.abs(coordinate.doubleValue());
		Integer degrees = absolute.intValue();
		String dms = degrees + "\u00b0";
		Double minutesFull = (absolute - degrees) * 60.0;
		// Minutes are truncated and seconds rounded: 0.8688 degrees gives 52.128 minutes, so 52
		// minutes and 7.68 seconds rounded to 8.
		Integer minutes = minutesFull.intValue();
		dms = dms + minutes + "'";
		int seconds = (int) Math.round((minutesFull - minutes) * 60.0);
		return dms + seconds + "\"";
	}

	/**
	 * Same arithmetic as convert, returned as separate fields along with the text.
	 */
	private static JSONObject converttoDMS(Double coordinate) {
		Double absolute = Math.abs(coordinate.doubleValue());
		JSONObject dmsObj = new JSONObject();
		try {
			Integer degrees = absolute.intValue();
			dmsObj.put("deg", degrees);
			Double minutesFull = (absolute - degrees) * 60.0;
			Integer minutes = minutesFull.intValue();
			dmsObj.put("min", minutes);
			Integer seconds = (int) Math.round((minutesFull - minutes) * 60.0);
			dmsObj.put("sec", seconds);
			dmsObj.put("dms", degrees + "\u00b0" + minutes + "'" + seconds + "\"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dmsObj;
	}

	/**
	 * Copies the view's drawing cache into a new bitmap so it stays valid after the cache is
	 * destroyed; returns null when no cache can be built.
	 */
	public static Bitmap takeScreenShot(View view) {
		view.setDrawingCacheEnabled(true);
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		view.buildDrawingCache();
		if (view.getDrawingCache() == null)
			return null;
		Bitmap snapshot = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
		return snapshot;
	}

	/**
	 * Moves the view sideways by the listed pixel offsets over 450 ms, shrinking the swing toward
	 * 0.
	 */
	public static void shakeAnim(View view) {
		ObjectAnimator.ofFloat(view, "translationX",
				0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(450).start();
	}

	/**
	 * Switching focusable off and on before requesting focus lets a view that already had focus
	 * take it again.
	 */
	public static void focusAnimView(View view) {
		view.setFocusable(false);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/**
	 * Shows msg in the toast_layout view across the top of the screen; a bgColor of -1 picks the
	 * orangered color resource.
	 */
	public static void customToastshow(Activity activity, String msg, int bgColor, int extra) {
		View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));
		if (bgColor == -1) {
			layout.setBackgroundColor(activity.getResources().getColor(R.color.orangered));
		} else {
			layout.setBackgroundColor(bgColor);
		}
		((TextView) layout.findViewById(R.id.txt_toast)).setText(msg);
		TypedArray styledAttributes = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		// The theme's action bar height becomes the toast's vertical offset.
		int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		Toast toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		// just below the action bar
		toast.setGravity(Gravity.TOP | Gravity.START | Gravity.FILL_HORIZONTAL, 0, actionBarHeight);
		toast.setView(layout);
		toast.show();
	}
	

	/**
	 * Fills the spinner with "Select" at position 0 followed by each array value as text;
	 * isNotSelected relies on that placeholder.
	 */
	public static void setDropDown(JSONArray jArrCty, final Spinner autoCreator, Context activity) {

		List<String> list = new ArrayList<String>();

		list.add("Select");
		for (int a = 0; a < jArrCty.length(); a++) {
			try {
				list.add(jArrCty.get(a) + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, R.id.item, list);
		dataAdapter.setDropDownViewResource(R.layout.spinner_item);
		autoCreator.setAdapter(dataAdapter);
	}
	
	/**
	 * Accepts a real array or a string holding one; anything else, or a missing key, gives an
	 * empty array.
	 */
	public static JSONArray parseJSONArray(JSONObject invObj, String string) {
		JSONArray retJA = new JSONArray();
		try {
			if (invObj.has(string)) {
				retJA = invObj.getJSONArray(string);
			}
		} catch (Exception e) {
			try {
				if (invObj.has(string)) {
					retJA = new JSONArray(invObj.get(string) + "");
				}
			} catch (Exception e1) {
			}
		}
		return retJA;
	}
	
	/**
	 * Same as setDropDown without the "Select" placeholder, so the first real value is selected by
	 * default.
	 */
	public static void setDropDownNoSelect(JSONArray jArrCty, final Spinner autoCreator, Context activity) {

		List<String> list = new ArrayList<String>();

		for (int a = 0; a < jArrCty.length(); a++) {
			try {
				list.add(jArrCty.get(a) + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, R.id.item, list);
		dataAdapter.setDropDownViewResource(R.layout.spinner_item);
		autoCreator.setAdapter(dataAdapter);
	}
	
	/**
	 * True only when position 0 is selected and its text is "select" ignoring case; it then shows
	 * msg and moves focus to the given field and then to the spinner.
	 */
	public static boolean isNotSelected(Spinner cmpNm, String msg, Context ctx, EditText editTContrl) {
		try {
			if (cmpNm.getSelectedItemPosition() == 0) {
				String cmpNmStr = cmpNm.getSelectedItem()
						.toString();
				if (cmpNmStr.equalsIgnoreCase("select")) {
					Toast.makeText(ctx, msg,
							Toast.LENGTH_LONG).show();
					if(editTContrl != null)
					{
						editTContrl.clearFocus();
						editTContrl.requestFocus();
					}
					cmpNm.clearFocus();
					cmpNm.requestFocus();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns "" when the view is null or reading its text throws.
	 */
	public static String getString(TextView txtTmp) {
		
		try
		{
			return txtTmp.getText().toString();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	
	}

	/**
	 * Returns the stored "imei" setting when present; otherwise reads both SIM slots through a
	 * reflected getDeviceId(int), then the serial number, then persists a timestamp as the id.
	 */
	public static String getIMEIDuleSIMDisplay(Context ctx, DBUtilities dbHelper) {
		String deviceId = DBUtilities.getValue4Key("imei");
		if (deviceId == null || deviceId.isEmpty()) {
			String imeiSim1 = null;
			try {
				TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				Method getDeviceIdMethod = Class.forName(telephonyManager.getClass().getName())
						.getMethod("getDeviceId", int.class);
				Object[] slot = new Object[]{0};
				imeiSim1 = (String) getDeviceIdMethod.invoke(telephonyManager, slot);
				if (imeiSim1 != null) {
					slot[0] = 1;
					// Both slots are joined as "first / second"; a null second slot appears as
					// "null".
					deviceId = imeiSim1 + " / " + (String) getDeviceIdMethod.invoke(telephonyManager, slot);
				}
			} catch (Exception e) {
				// keep the first SIM id when only the second lookup failed
				if (imeiSim1 != null)
					deviceId = imeiSim1;
				e.printStackTrace();
			}
			// The serial fallback runs only when nothing was read from the phone.
			if (deviceId == null) {
				try {
					Class<?> systemProperties = Class.forName("android.os.SystemProperties");
					deviceId = "" + systemProperties.getMethod("get", String.class).invoke(systemProperties, "ro.serialno");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only the timestamp fallback is persisted, so later calls return the same id; ids
			// read from the phone or serial are recomputed each call.
			if (deviceId == null || deviceId.isEmpty()) {
				dbHelper.insertSettingNameValue("imei", "" + new Date().getTime());
				deviceId = DBUtilities.getValue4Key("imei");
			}
		}
		return deviceId;
	}

	/**
	 * Single-slot form of getIMEIDuleSIMDisplay: slot 0, then the serial number, then a persisted
	 * timestamp.
	 */
	public static String getIMEISIM1(Context ctx, DBUtilities dbHelper) {
		String deviceId = DBUtilities.getValue4Key("imei");
		if (deviceId == null || deviceId.isEmpty()) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = (String) Class.forName(telephonyManager.getClass().getName())
						.getMethod("getDeviceId", int.class).invoke(telephonyManager, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// fall back to the serial number, then to a timestamp
			if (deviceId == null) {
				try {
					Class<?> systemProperties = Class.forName("android.os.SystemProperties");
					deviceId = "" + systemProperties.getMethod("get", String.class).invoke(systemProperties, "ro.serialno");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (deviceId == null || deviceId.isEmpty()) {
				dbHelper.insertSettingNameValue("imei", "" + new Date().getTime());
				deviceId = DBUtilities.getValue4Key("imei");
			}
		}
		return deviceId;
	}

	
	/**
	 * Sets the RecyclerView's height to the sum of its items' heights by creating, binding and
	 * measuring a throwaway holder per item.
	 */
	public static void setRecyclerviewHeightBasedOnChildren(RecyclerView listView) {
		RecyclerView.Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int totalItemsToShow = listAdapter.getItemCount();

		int totalItemsHeight = 0;
		for (int i = 0; i < totalItemsToShow; i++) {
			RecyclerView.ViewHolder holder = listAdapter.createViewHolder(listView, listAdapter.getItemViewType(i));
			listAdapter.bindViewHolder(holder, i);
			// Both measure specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so each item
			// reports its natural height.
			holder.itemView.measure(0, View.MeasureSpec.UNSPECIFIED);
			totalItemsHeight += holder.itemView.getMeasuredHeight();
		}
		params.height = totalItemsHeight;

		listView.setLayoutParams(params);
	}
	
	/**
	 * Sets the ListView's height to its items' heights plus dividers plus 13 px; three 100 px
	 * items with 2 px dividers give 300 + 4 + 13 = 317.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int totalItemsToShow = listAdapter.getCount();
		int rawItemHeight, itemClearance;

		int totalItemsHeight = 0;

		for (int i = 0; i < totalItemsToShow; i++) {
			View item = listAdapter.getView(i, null, listView);
			item.measure(0, View.MeasureSpec.UNSPECIFIED);
			rawItemHeight = item.getMeasuredHeight();
			totalItemsHeight += rawItemHeight;
		}

		itemClearance = listView.getDividerHeight() * (listAdapter.getCount() - 1);
		params.height = totalItemsHeight + itemClearance +13;
		listView.setLayoutParams(params);
	}

	/**
	 * Sets the grid's height to the first item's height plus 2 px, times the number of rows; 7
	 * items in 3 columns with 100 px items give 102 × 3 = 306.
	 */
	public static void setGridViewHeight(GridView gridView, int numOfColumns) {

	    ListAdapter listAdapter = gridView.getAdapter();
	    if (listAdapter == null) {
	        return;
	    }

	    int totalItems = listAdapter.getCount();
	    // An empty adapter leaves the height unchanged.
	    if(totalItems == 0)
	    {
	    	return;
	    }
	    Double doubleCount = new Double(totalItems);
        Double doubleCol = new Double(numOfColumns);
	    View listItem = listAdapter.getView(0, null, gridView);
	    listItem.measure(0, View.MeasureSpec.UNSPECIFIED);
	    int itemHeight = listItem.getMeasuredHeight();
	    itemHeight = itemHeight + 2;
	    if(totalItems > numOfColumns)
	    {
	    	// Integer division gives the full rows, and a fractional remainder adds one row; with
	    	// at most numOfColumns items the height is a single row.
	    	float fullRows = totalItems / numOfColumns ;
	    	double diff = (doubleCount / doubleCol) - fullRows;
	    	if (diff > 0) {
	    	    itemHeight *= (int) (fullRows + 1);
	    	} else {
	    	    itemHeight *= (int) fullRows;
	    	}
            
	    }
	    ViewGroup.LayoutParams params = gridView.getLayoutParams();
	    params.height = itemHeight;
	    gridView.setLayoutParams(params);

	}
	
	/**
	 * Returns null for null bytes or data that does not decode as an image.
	 */
	public static Bitmap byteArr2Bitmap(byte[] bytes) {
		Bitmap bmp = null;
		if (bytes != null) {
			try {
				bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}
	
	/**
	 * Type selectors for getComparator and getSortJSONArray.
	 */
	public static final int TYPE_STRING = 1;
	public static final int TYPE_INT = 2;
	public static final int TYPE_DUBLE = 3;
	
	/**
	 * Geocodes the address and returns the first match as {"lat", "lon"}; no match gives null, and
	 * an IOException from the geocoder reaches the caller.
	 */
	public static JSONObject getLocationFromAddress(String strAddress, Context ctx) throws IOException, JSONException{

		Geocoder coder = new Geocoder(ctx);
		List<Address> address;
		Address location = null;
		JSONObject latLonObj = null;

		try {
			// May throw an IOException
			address = coder.getFromLocationName(strAddress, 5);
			if (address == null || address.size() == 0) {
				return null;
			} else 
			{
				location = address.get(0);
				latLonObj = new JSONObject();
				latLonObj.put("lat", location.getLatitude());
				latLonObj.put("lon", location.getLongitude());
				
			}

		} catch (IOException ex) {
			throw ex;
		}

		return latLonObj;
	}

	
}
