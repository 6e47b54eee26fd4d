/*
 * Shows one event received as a HashMap under the "data" extra, with its name, date and time, a
 * detail button only when it has a "link", and a map with a marker only when it has an "address".
 * Share posts the event to the Facebook feed: with a valid session it posts at once, otherwise it
 * authorizes first and LoginDialogListener saves the credentials and then posts. Credentials
 * persist in private shared preferences and are restored in onCreate. onActivityResult passes
 * login results back to the Facebook object so authorization can finish.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Settings;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends MapActivity {

	private MapView mapView;
	private GeoPoint geoPoint;
	private MapController mapController;
	/**
	 * Event map from the intent; besides Name, Date and Time it may hold link, address, lat and
	 * longt.
	 */
	HashMap<String, Object> data;
	public String address;
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	Activity uiActivity = this;

	/**
	 * Stores the token and its expiry under fixed keys; returns whether commit succeeded.
	 */
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	/**
	 * With nothing saved the token is null and expiry 0; the returned validity is ignored in
	 * onCreate, and share checks the session again.
	 */
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);

		ImageView bg = (ImageView) findViewById(R.id.bg);
		int tag = -1;
		try {
			tag = JSONSharedPreferences.loadJSONObject(getBaseContext(),
					"vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (tag) {
		case 0:
			bg.setImageResource(R.drawable.bg0);
			break;
		case 1:
			bg.setImageResource(R.drawable.bg1);
			break;
		case 2:
			bg.setImageResource(R.drawable.bg2);
			break;
		case 3:
			bg.setImageResource(R.drawable.bg3);
			break;
		case 4:
			bg.setImageResource(R.drawable.bg4);
			break;
		case 5:
			bg.setImageResource(R.drawable.bg5);
			break;
		}
		
		new DataBaseHelper(getBaseContext());
		DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
		TextView bannerTitle = (TextView) findViewById(R.id.bannertitle);
		bannerTitle.setText(dbHelper.getMenuName(2));
		
		Intent intent = getIntent();
		// The starting intent must carry "data", or getExtras or the later lookups throw.
		data = (HashMap<String, Object>) intent.getExtras().get("data");

		AutoScaleTextView eventNametv = (AutoScaleTextView) findViewById(R.id.eventName);
		eventNametv.setText((CharSequence) data.get("Name"));
		eventNametv.setVisibility(View.VISIBLE);
		AutoScaleTextView eventDatetv = (AutoScaleTextView) findViewById(R.id.eventDate);
		eventDatetv.setText((CharSequence) data.get("Date"));
		eventDatetv.setVisibility(View.VISIBLE);
		AutoScaleTextView eventTimetv = (AutoScaleTextView) findViewById(R.id.eventTime);
		eventTimetv.setText((CharSequence) data.get("Time"));
		eventTimetv.setVisibility(View.VISIBLE);

		// openLink reads "link", so the button is only shown when it exists.
		if(data.containsKey("link"))findViewById(R.id.detailButton).setVisibility(View.VISIBLE);
		else findViewById(R.id.detailButton).setVisibility(View.INVISIBLE);
		
		// Without an address, mapView and geoPoint stay null and no overlay is added.
		if(!data.containsKey("address"))findViewById(R.id.mapview).setVisibility(View.INVISIBLE);
		else {
			mapView = (MapView) findViewById(R.id.mapview);
			mapController = mapView.getController();
			mapView.setSatellite(false);
			mapController.setZoom(18);
	
			address = (String) data.get("address");
	
			// When an address is present, lat and longt must be Float values; a missing key fails
			// on unboxing.
			float lat = (Float)data.get("lat");
			float longt = (Float)data.get("longt");
			// GeoPoint takes microdegrees: a lat of 22.5f becomes 22500000.
			geoPoint = new GeoPoint((int) (lat * 1E6),
					(int) (longt * 1E6));
			
			mapView.displayZoomControls(false);
			mapController.animateTo(geoPoint);
			MapOverlay mapOverlay = new MapOverlay();
			List<Overlay> listOfOverlays = mapView.getOverlays();
			// Clearing first leaves a single marker overlay.
			listOfOverlays.clear();
			listOfOverlays.add(mapOverlay);
		}
		// Share needs this object, so it only works after onCreate has run.
		facebook = new Facebook(getResources().getString(R.string.app_id));
		restoreCredentials(facebook);
	}

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.pop, 0);
	}

	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean ret;
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			back(findViewById(R.id.homeButton));
			ret = true;
		} else
			ret = super.onKeyDown(keyCoder, event);
		return ret;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer; no route is drawn here.
		return false;
	}
	
	@Override
	protected void onResume() {
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	private Facebook facebook;
	private static final String[] PERMISSIONS = new String[] {
	"publish_stream" };
	
	/**
	 * Login runs only when the restored or saved session is not valid.
	 */
	public void share(View v){
		if (!facebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			postToWall();
		}
	}
	
	public void postToWall() {
		final Bundle params = new Bundle();
		
		// With a link the post carries the name and the link; without one the message joins name,
		// date and time with newlines, such as "Name\nDate\nTime".
		if(data.containsKey("link")){
			params.putString("message", (String) data.get("Name"));
			params.putString("link", (String) data.get("link"));
		}
		else{
			params.putString("message", (String) data.get("Name") + "\n" +
										(String) data.get("Date") + "\n" +
										(String) data.get("Time"));
		}

		// Network calls run off the UI thread; each toast is posted back with runOnUiThread
		// because it must be shown from the UI thread.
		Thread mBg = new Thread(new Runnable() {
			public void run() {
				try {
					// The reply to this call is not used; only the feed reply is judged.
					facebook.request("me");
					String response = facebook.request("me/feed", params,"POST");
					// A null, empty or "false" reply, or an error object, counts as failure, and any
					// other reply as success. A reply that is not JSON ends in the catch below.
					if (response == null || response.equals("") || response.equals("false") || new JSONObject(response).has("error")) {
						uiActivity.runOnUiThread(new Runnable(){
							public void run() {
								Toast.makeText(getBaseContext(),"對不起！你未能在動態時報上分享這個活動",Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						uiActivity.runOnUiThread(new Runnable(){
							public void run() {
								Toast.makeText(getBaseContext(),"你已成功在動態時報上分享了這個活動",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				catch(Exception e){
					// Any exception, including a reply that is not JSON, shows the same message as
					// the failure branch.
					uiActivity.runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(getBaseContext(),"對不起！你未能在動態時報上分享這個活動",Toast.LENGTH_SHORT).show();
						}
					});					
					e.printStackTrace();
				}
			}});
		mBg.start();
	}

	/**
	 * Only onComplete saves and posts; error, Facebook error and cancel each show the failure
	 * message.
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			postToWall();
		}

		public void onFacebookError(FacebookError error) {
			Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這個活動", Toast.LENGTH_SHORT).show();
		}

		public void onError(DialogError error) {
			Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這個活動", Toast.LENGTH_SHORT).show();
		}

		public void onCancel() {
			Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這個活動", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void loginAndPostToWall() {
		// Requests publish_stream; the outcome reaches LoginDialogListener once onActivityResult
		// forwards the result.
		facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
	}

	/**
	 * Builds the same message as postToWall but posts through the feed dialog; success is reported
	 * only when a post_id comes back, and a completion without one shows nothing.
	 */
	private void publishFeedDialog() {
		Bundle params = new Bundle();
		
		if(data.containsKey("link")){
			params.putString("message", (String) data.get("Name"));
			params.putString("link", (String) data.get("link"));
		}
		else{
			params.putString("message", (String) data.get("Name") + "\n" +
										(String) data.get("Date") + "\n" +
										(String) data.get("Time"));
		}
		facebook.dialog(this, "me/feed", params, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				final String postId = values.getString("post_id");
				if (postId != null) {
					Toast.makeText(getBaseContext(), "你已成功在動態時報上分享了這個活動", Toast.LENGTH_SHORT).show();
				}
			}
			
			public void onFacebookError(FacebookError e) {
				Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這個活動", Toast.LENGTH_SHORT).show();
			}
			
			public void onError(DialogError e) {
				Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這個活動", Toast.LENGTH_SHORT).show();
			}
			
			public void onCancel() {
				Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這個活動", Toast.LENGTH_SHORT).show();
			}	 
		});
	}
	
	/**
	 * Marker for geoPoint; it is added only when the event has an address, so geoPoint and address
	 * are set whenever it draws.
	 */
	public class MapOverlay extends com.google.android.maps.Overlay {
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			super.draw(canvas, mapView, shadow);

			Projection projection = mapView.getProjection();
			Point screenPts = new Point();

			// Converts the event's location to screen pixels for the current map position and
			// zoom.
			projection.toPixels(geoPoint, screenPts);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(20);
			paint.setAntiAlias(true);
			paint.setFakeBoldText(true);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mapicon);
			// The bitmap's top-left corner sits on the event's point.
			canvas.drawBitmap(bmp, screenPts.x, screenPts.y, null);

			// The address label starts 50 pixels left of the point, on the same line as the
			// bitmap's top edge.
			canvas.drawText(address, screenPts.x - 50, screenPts.y, paint);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// The tap point is not checked, so a tap anywhere on the map opens the full map.
			openMap();
			return super.onTap(p, mapView);
		}
		
		public void openMap(){
			Intent intent = new Intent(getBaseContext(), MapViewActivity.class);
			// Passes the raw float coordinates and the address.
			intent.putExtra("lat", (Float)data.get("lat"));
			intent.putExtra("longt", (Float)data.get("longt"));
			intent.putExtra("address", (String)data.get("address"));
			startActivity(intent);	
	        overridePendingTransition( R.anim.push, 0 );
		}
	}
	
	
	public void openLink(View v){
		Intent intent = new Intent(this, WebViewActivity.class);
		// The link comes from the event map and is present whenever the detail button is shown.
		intent.putExtra("flag", 1);
		intent.putExtra("theUrl", (String)data.get("link"));
		startActivity(intent);
		overridePendingTransition( R.anim.push, 0 );
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needed so authorize can finish and call LoginDialogListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

}
