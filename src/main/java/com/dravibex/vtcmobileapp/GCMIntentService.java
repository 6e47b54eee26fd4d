/*
 * Handles push registration and incoming messages through the GCM client library. Registration
 * saves the token and the on and error flags in shared preferences, then posts the device GUID,
 * token and cached tag to the server's updatepush endpoint with IsLive 1. Unregistration posts the
 * same body with IsLive 0, and errors only update the flags. Each message becomes a status-bar
 * notification that opens MainActivity and stores a "flag" value of 1 or 2 in preferences.
 */
package com.dravibex.vtcmobileapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gcm.GCMBaseIntentService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The sender id passed to the base class selects which GCM sender this service registers with.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		JSONObject noti = new JSONObject();
		try {
			noti.put("notificationIsOn", true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationIsOn", noti);
		
		JSONObject notierror = new JSONObject();
		try {
			notierror.put("notificationError", false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationError", notierror);
		
		JSONObject item = new JSONObject();
		try {
			item.put("pushNotificationToken", registrationId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The token must be saved before the body below is built, because DeviceToken is read back
		// from preferences rather than taken from registrationId.
		JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "pushNotificationToken", item);

		// Stays -1 when no tag can be read, and is sent to the server as it is.
		int tag = -1;
		
		try {
			tag = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String serverUpdate = "";
		// If any read or put here throws, serverUpdate stays empty and an empty body is posted.
		try {
			JSONObject temp = new JSONObject();
			temp.put("DeviceId", JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "GUID").getString("GUID"));
			temp.put("DeviceToken", JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "pushNotificationToken").getString("pushNotificationToken"));
			temp.put("IsiOS", 0);
			// IsLive is 1 here and 0 in onUnregistered; it is the only field that differs between
			// the two bodies.
			temp.put("IsLive", 1);
			temp.put("DebugMode", 0);
			temp.put("TagId",tag);
			serverUpdate = temp.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity postEntity = null;
		try {
			postEntity = new StringEntity(serverUpdate, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = CommonUtilites.serverRoot(this);
		// The post runs asynchronously and both handlers only call the base implementation, so the
		// server's reply is not checked and the preferences saved above stand whatever it says.
		client.post(this,url+"/index.php/ws/updatepush",postEntity,"application/json",new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}
		});
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Only the on flag is cleared; the stored token is kept and sent again below as
		// DeviceToken.
		JSONObject noti = new JSONObject();
		try {
			noti.put("notificationIsOn", false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationIsOn", noti);
		int tag = -1;
		
		try {
			tag = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String serverUpdate = "";
		try {
			JSONObject temp = new JSONObject();
			temp.put("DeviceId", JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "GUID").getString("GUID"));
			temp.put("DeviceToken", JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "pushNotificationToken").getString("pushNotificationToken"));
			temp.put("IsiOS", 0);
			temp.put("DebugMode", 0);
			temp.put("IsLive", 0);
			temp.put("TagId",tag);
			serverUpdate = temp.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity postEntity = null;
		try {
			postEntity = new StringEntity(serverUpdate, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = CommonUtilites.serverRoot(this);
		client.post(this,url+"/index.php/ws/updatepush",postEntity,"application/json",new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}
		});
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The text of the "message" extra becomes both the notification text and the intent
		// action.
		String notification = intent.getExtras().getString("message");
		generateNotification(context, notification);
	}

	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		
		// CLEAR_TOP removes any activities above an existing MainActivity instead of stacking
		// another copy on top.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A message starting with this fixed prefix stores flag 2, and every other message stores
		// 1; each message overwrites the last value, so only the latest message's kind is kept.
		if(message.startsWith("V娃已經回答你的問題！"))
		{
			JSONObject noti = new JSONObject();
			try {
				noti.put("flag", 2);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONSharedPreferences.saveJSONObject(context, "vtcMobileApp", "flag", noti);	
		}
		else
		{
			JSONObject noti = new JSONObject();
			try {
				noti.put("flag", 1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONSharedPreferences.saveJSONObject(context, "vtcMobileApp", "flag", noti);
		}
		// unique data so each notification gets its own PendingIntent
		notificationIntent.setData(Uri.parse("foobar://"
				+ SystemClock.elapsedRealtime()));
		// Setting the message as the action makes it readable through getAction in the activity
		// this intent opens.
		notificationIntent.setAction(message);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		// AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = intent;
		// The fixed id 0 means each new message replaces the notification already shown rather
		// than adding another one.
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onError(Context context, String errorId) {
		// A failed registration turns notifications off and sets notificationError to true, the
		// reverse of what onRegistered stores; nothing is sent to the server.
		JSONObject noti = new JSONObject();
		try {
			noti.put("notificationIsOn", false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationIsOn", noti);
		
		JSONObject notierror = new JSONObject();
		try {
			notierror.put("notificationError", true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationError", notierror);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Defers to the base class, whose return value decides whether registration is retried.
		return super.onRecoverableError(context, errorId);
	}
}
