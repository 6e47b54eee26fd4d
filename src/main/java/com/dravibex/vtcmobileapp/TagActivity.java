/*
 * Shows a screen of tag buttons whose labels and visibility come from the local tag table, and
 * handles a tag pick. A pick stores the chosen tag id in shared preferences. It then uses the
 * saved notification flags either to register with GCM or to post the device's push settings and
 * tag to the server's updatepush endpoint. Either way it then opens MenuActivity with the
 * isReenter extra.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.Settings;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TagActivity extends Activity {

	@Override
	protected void onResume() {
		// Reports the app install to the Facebook SDK on every resume, before the superclass
		// resume runs.
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
		super.onResume();
	}

	/**
	 * Set from the launching intent's firstLoad extra; false when that extra is absent.
	 */
	Boolean firstLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tag);

		Intent grab = getIntent();

		firstLoad = grab.getBooleanExtra("firstLoad", false);

		ArrayList<HashMap<String, Object>> allTagsList = new ArrayList<HashMap<String, Object>>();

		DataBaseHelper myDbHelper = new DataBaseHelper(getBaseContext());

		myDbHelper = new DataBaseHelper(getBaseContext());
		allTagsList = myDbHelper.getAllTags();

		// Index i of allTagsList is matched to index i of this list, so the tag table must hold at
		// most these six records, since Buttons.get(i) is called once per record.
		ArrayList<Button> Buttons = new ArrayList<Button>();
		Buttons.add((Button) findViewById(R.id.buttons3));
		Buttons.add((Button) findViewById(R.id.buttons4));
		Buttons.add((Button) findViewById(R.id.buttons5));
		Buttons.add((Button) findViewById(R.id.buttons6));
		Buttons.add((Button) findViewById(R.id.buttonparents));
		Buttons.add((Button) findViewById(R.id.buttonteacher));

		for (int i = 0; i < allTagsList.size(); i++) {
			HashMap<String, Object> TagRecord = new HashMap<String, Object>();
			TagRecord = allTagsList.get(i);

			// Each button's layout tag must parse as an int; a missing or non-numeric tag throws
			// NumberFormatException here.
			int Buttontag = Integer.parseInt((String) Buttons.get(i).getTag());
			int tag = (Integer) TagRecord.get("TagId");

			Button theButton = Buttons.get(i);
			// The else belongs to the inner IsShown test, so visibility changes only when the ids
			// match. For example, a record with TagId 3 and IsShown false hides a button tagged
			// "3", while a mismatched button keeps its layout visibility; the label below is set
			// either way.
			if (tag == Buttontag)
				if ((Boolean) TagRecord.get("IsShown") == true) {
					theButton.setVisibility(Button.VISIBLE);
				} else {
					theButton.setVisibility(Button.INVISIBLE);
				}

			theButton.setText((CharSequence) TagRecord.get("Name"));
		}
	}

	public void ButtonOnClick(View v) {
		int tag = Integer.parseInt((String) v.getTag());

		JSONObject headers = new JSONObject();
		try {
			headers.put("Tag", tag);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Saved as {"Tag": n} under the vtcMobileApp preferences before any network work, so the
		// choice persists even if registration or the post later fails.
		JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp",
				"Tag", headers);

		// the following is for GCM integration

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		JSONObject notificationIsOn;
		// Defaults used when the stored flag is missing or unreadable: notifications on, no
		// earlier error.
		Boolean notiIsOn = true;

		JSONObject notificationError;
		Boolean notiError = false;

		try {
			notificationIsOn = JSONSharedPreferences.loadJSONObject(
					getBaseContext(), "vtcMobileApp", "notificationIsOn");
			notiIsOn = notificationIsOn.getBoolean("notificationIsOn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			notificationError = JSONSharedPreferences.loadJSONObject(
					getBaseContext(), "vtcMobileApp", "notificationError");
			notiError = notificationError.getBoolean("notificationError");
		} catch (JSONException e) {
			e.printStackTrace();

		}

		// gcm
		final String regId = GCMRegistrar.getRegistrationId(this);

		// A stored error flag forces a fresh GCM registration regardless of the current
		// registration id.
		if (notiError)
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		// Registration runs only when there is no id yet and notifications are on. Otherwise,
		// including when notifications are off and no id exists, the server is sent the current
		// state with IsLive set to notiIsOn.
		if (regId.equals("") && notiIsOn) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {

			String serverUpdate = "";
			try {

				JSONObject temp = new JSONObject();

				// Both the GUID and pushNotificationToken entries must already be saved; a missing
				// one throws JSONException, which is caught below.
				temp.put("DeviceId",
						JSONSharedPreferences.loadJSONObject(getBaseContext(),
								"vtcMobileApp", "GUID").getString("GUID"));
				temp.put("DeviceToken", JSONSharedPreferences.loadJSONObject(
						getBaseContext(), "vtcMobileApp", "pushNotificationToken").getString("pushNotificationToken"));
				temp.put("IsiOS", 0);
				temp.put("DebugMode", 0);
				temp.put("IsLive", notiIsOn);
				temp.put("TagId", tag);

				serverUpdate = temp.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringEntity postEntity = null;
			try {
				postEntity = new StringEntity(serverUpdate, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}

			// This request is used for notifying OUR server about using an
			// active push notification system.
			AsyncHttpClient client = new AsyncHttpClient();
			String url = CommonUtilites.serverRoot(this);

			// Both response handlers only call their superclass, so the outcome of the update is
			// not acted on here.
			client.post(this,
					url + "/index.php/ws/updatepush",
					postEntity, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);

						}

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);

						}

					});
		}

		// gcm ends here

		Intent intent = new Intent(getBaseContext(), MenuActivity.class);
		intent.putExtra("isReenter", true);
		// MenuActivity opens straight away, without waiting for the registration or the post to
		// finish.
		startActivity(intent);

		// MAKE THE ACTIVITY ANIMATE
		overridePendingTransition(R.anim.push, 0);
	}
}
