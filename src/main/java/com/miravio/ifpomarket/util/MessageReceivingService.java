/*
 * An Android service that holds the notification manager and messaging client, plus a static
 * helper that shows a "Message Received!" notification which opens a given intent when tapped.
 */
package com.miravio.ifpomarket.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;

public class MessageReceivingService extends Service {
	
	NotificationManager mNM;
	static MainApplication mainApp;
	private GoogleCloudMessaging gcm;

	public static void sendToApp(Bundle extras, Context context) {
		// Caches the application object in a static field shared by all callers.
		mainApp =  (MainApplication) context.getApplicationContext();
		mainApp.getDB();
		if (extras.containsKey("message")) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		gcm = GoogleCloudMessaging.getInstance(getBaseContext());
	}

	protected static void postNotification(Intent i, Context c) {
		// Taken from the passed context rather than the instance field, so this static method
		// works without a running service instance.
		NotificationManager mNM = (NotificationManager) c
				.getSystemService(NOTIFICATION_SERVICE);

		// The pending intent is immutable, as nothing fills it in later.
		PendingIntent pendIntent = PendingIntent.getActivity(c, 0, i, PendingIntent.FLAG_IMMUTABLE);

		// From Android 8 a notification is shown only on a channel the app has created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating the channel again with the same id on each call leaves the existing one in
			// place.
			mNM.createNotificationChannel(new NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
		}

		Notification notification = new NotificationCompat.Builder(c, "messages")
				.setSmallIcon(R.drawable.icon_fc)
				.setContentTitle("Message Received!").setContentText("")
				.setContentIntent(pendIntent).setAutoCancel(true)
				.getNotification();

		// The fixed id means each new notification replaces the previous one instead of stacking.
		mNM.notify(R.string.notification_number, notification);
	}
}
