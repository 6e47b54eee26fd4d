/*
 * Settings screen with three parts: a facebook login/logout button, a notification switch and the
 * time of the last server data update. Facebook tokens live in a private preferences file;
 * onCreate restores them to label the button, the login dialog's completion saves them and logout
 * clears them. The notification switch is compared with the stored value only when the user leaves
 * through back or chooseTag, which then store the new value and register or unregister with GCM.
 * chooseTag also sets IsTag so that, on returning from TagActivity, onResume closes this screen as
 * well.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Settings;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定頁
 * 
 */
public class SettingActivity extends Activity {

	/**
	 * Permission list passed to authorize at login.
	 */
	private static final String[] PERMISSIONS =
            new String[] {"publish_stream"};
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	/**
	 * Name of the private preferences file holding the token and its expiry.
	 */
	private static final String KEY = "facebook-credentials";
	private Facebook facebook;
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	ToggleButton tb;
	/**
	 * Held for the background thread in logout, which needs the activity to post UI work.
	 */
	Activity uiActivity = this;
	/**
	 * Notification setting as loaded in onCreate, true when nothing could be loaded; back and
	 * chooseTag compare the toggle with it.
	 */
	Boolean notiIsOn = true;
	
	/**
	 * Set by chooseTag; makes onResume finish this activity once TagActivity returns.
	 */
	Boolean IsTag = false;
	
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor =
		    getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences =
		    getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing stored the token is null and the expiry 0, so isSessionValid reports false.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.startNewSession("UA-XXXXXXXX-X", this);
	    tracker.trackPageView("設定");
	    tracker.dispatch();
		
		setContentView(R.layout.activity_setting);
		
		//set BG
		ImageView bg = (ImageView)findViewById(R.id.bg);

    	int tag = -1;
		try {
			tag = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
        
	    switch (tag) {
		case 0: bg.setImageResource(R.drawable.bg0);break;
		case 1: bg.setImageResource(R.drawable.bg1);break;
		case 2: bg.setImageResource(R.drawable.bg2);break;
		case 3: bg.setImageResource(R.drawable.bg3);break;
		case 4: bg.setImageResource(R.drawable.bg4);break;
		case 5: bg.setImageResource(R.drawable.bg5);break;
		}
		
		DataBaseHelper DH = new DataBaseHelper(getBaseContext());
		DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());  
		TextView bannerTitle = (TextView)findViewById(R.id.bannertitle);
		bannerTitle.setText(dbHelper.getMenuName(12));
		// The app id is read from string resources.
		facebook = new Facebook(getResources().getString(R.string.app_id));

		restoreCredentials(facebook);
		
		// The button label reflects the restored session; onCreate checks isSessionValid itself
		// rather than using restoreCredentials' result.
		if (!facebook.isSessionValid()){
			((Button)findViewById(R.id.fbButton)).setText("facebook Login");
		}
		else{
			((Button)findViewById(R.id.fbButton)).setText("facebook Logut");
		}
		
		//notification
		try {
			// If loading throws, notiIsOn keeps its default true and the toggle starts checked.
			notiIsOn = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "notificationIsOn").getBoolean("notificationIsOn");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		tb = (ToggleButton)findViewById(R.id.toggleButton);
		tb.setChecked(notiIsOn);
		
		//update
		WebService.initWS(getBaseContext(), WebService.WebserviceType.getLastUpdateTime, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				// The fresh response is stored first and then read back, so both callbacks show
				// the update time from the stored copy.
				JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "LastServerUpdate", response);
				JSONObject LastServerUpdate = new JSONObject();
				try {
					LastServerUpdate = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "LastServerUpdate");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        		TextView update = (TextView)findViewById(R.id.update);
        		String updatetime = null;
				try {
					updatetime = LastServerUpdate.getString("UpdateTime");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        		update.setText("資料更新截止："+updatetime);
			}
			
			@Override
        	public void onFailure(Throwable e, JSONObject errorResponse) {
        		e.printStackTrace();
        		JSONObject LastServerUpdate = new JSONObject();
				try {
					LastServerUpdate = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "LastServerUpdate");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        		TextView update = (TextView)findViewById(R.id.update);
        		String updatetime = null;
				try {
					updatetime = LastServerUpdate.getString("UpdateTime");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}	
        		update.setText("資料更新截止："+updatetime);
        	}
    	});
	}

	
	/**
	 * 儲存通知設定(開/關)後返回
	 * @param v
	 */
	public void back(View v){
		// Only a change from the loaded value stores anything or calls GCM, so leaving with the
		// toggle untouched does nothing extra.
		if (notiIsOn != tb.isChecked()){
			if (tb.isChecked()){
				JSONObject noti = new JSONObject();
				try {
					noti.put("notificationIsOn", true);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationIsOn", noti);
				// Turning on stores true and registers; turning off stores false and unregisters.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
			else{
				JSONObject noti = new JSONObject();
				try {
					noti.put("notificationIsOn", false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationIsOn", noti);
				GCMRegistrar.unregister(this);
			}
		}
		this.finish();
		overridePendingTransition(R.anim.pop, 0);
	}


	/**
	 * 改變back key來控制返回
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		back(findViewById(R.id.homeButton));
            return true;
    	}
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * @param v
	 */
	public void fbAction(View v){
		// The same button logs in or out depending on the current session state.
		if (!facebook.isSessionValid()){
			login();
		}
		else{
			logout();
		}
	}

	public void login(){
		// The result of the login dialog arrives in LoginDialogListener.
		facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,new LoginDialogListener());
	}


	public void logout(){
		// Ends the session in memory at once, so the next tap logs in. Clears the stored token off
		// the UI thread. The button label can only be changed on the UI thread, hence runOnUiThread.
		facebook.setAccessToken(null);
		Thread mBg = new Thread(new Runnable() {
            public void run() {
            	uiActivity.runOnUiThread(new Runnable() {
            		public void run() {

            			((Button)findViewById(R.id.fbButton)).setText("facebook Login");
            		}
            	});
				SharedPreferences.Editor editor =
				    getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
				editor.remove(TOKEN);
				editor.remove(EXPIRES);
				editor.commit();
            }
        });
        mBg.start();
	}
	
	
	/**
	 * 儲存通知設定後開啟TagActivity
	 * 
	 * @param v
	 */
	public void chooseTag(View v){
		// Same save-on-change as back, so a changed switch is not lost when moving on to
		// TagActivity.
		if (notiIsOn != tb.isChecked()){
			if (tb.isChecked()){
				JSONObject noti = new JSONObject();
				try {
					noti.put("notificationIsOn", true);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationIsOn", noti);
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
			else{
				JSONObject noti = new JSONObject();
				try {
					noti.put("notificationIsOn", false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "notificationIsOn", noti);
				GCMRegistrar.unregister(this);
			}
		}
		// Must be set before TagActivity starts, so the onResume after returning finishes this
		// screen.
		IsTag = true;
		Intent intent = new Intent(getBaseContext(), TagActivity.class);
		
	    startActivity(intent);
	    overridePendingTransition(R.anim.push,0);
	}
	
	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// Stores the token and expiry, then relabels the button; errors and cancel leave both
			// unchanged.
			saveCredentials(facebook);
			((Button)findViewById(R.id.fbButton)).setText("facebook Logut");
		}
		public void onFacebookError(FacebookError e) {
		}
		public void onError(DialogError e) {
		}
		public void onCancel() {
		}
	}

	@Override
    protected void onResume(){
    	Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
    	super.onResume();
    	// False on first display, so the screen stays; true only after chooseTag.
    	if(IsTag){
    		this.finish();
			overridePendingTransition(R.anim.pop, 0);
    	}
    }

	@Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes the analytics session started in onCreate.
        tracker.stopSession();
    }
}
