/*
 * Shows a list of events for the category saved under "Tag" in the "vtcMobileApp" JSON
 * preferences, with the matching background and a banner title read from the database. Each event
 * map returned by getEvent becomes one inflated table row, and the row's tag holds its index into
 * menuList. A tap handled by function uses that index to hand the same map to EventDetailActivity.
 * An analytics session opened in onCreate stays open until onDestroy.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class EventActivity extends Activity  {
	/**
	 * Filled once in onCreate; row i of the table carries tag i, so function relies on this list
	 * keeping its order after the rows are built.
	 */
	ArrayList<HashMap<String, Object>> menuList;
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();	
	@Override
	protected void onResume() {
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView("活動預告");
		tracker.dispatch();
		
		setContentView(R.layout.activity_event);

		// Stays -1 when loading or parsing the saved object throws JSONException; -1 matches no
		// case below and is still passed to getEvent.
		int tag = -1;
		try {
			tag = JSONSharedPreferences.loadJSONObject(getBaseContext(),
					"vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ImageView bg = (ImageView) findViewById(R.id.bg);
		// Only values 0 to 5 pick a background (bg0 to bg5); any other value leaves the image set
		// by the layout.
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
		
		menuList = new ArrayList<HashMap<String, Object>>();
		menuList = dbHelper.getEvent(tag);

		TableLayout tl = (TableLayout) findViewById(R.id.theTableView);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService("layout_inflater");
		for (int i = 0; i < menuList.size(); i++) {
			// Each pass inflates a fresh cell, so rows share no views.
			TableRow trChild = (TableRow) inflater.inflate(R.layout.eventmaincell, null);
			RelativeLayout rlChild = (RelativeLayout) trChild.getChildAt(0);
			for(int j=0; j<rlChild.getChildCount(); j++){
				// Exact class match, so subclasses of AutoScaleTextView are skipped; every matched
				// child must carry a String tag, or the cast or equals below throws.
				if(rlChild.getChildAt(j).getClass().equals(AutoScaleTextView.class)){
					String theTag = (String) rlChild.getChildAt(j).getTag();
					if(theTag.equals("eventName")){
						AutoScaleTextView tv = (AutoScaleTextView) rlChild.getChildAt(j);
						tv.setText((CharSequence) menuList.get(i).get("Name"));
						// A field whose value is empty keeps the visibility set in the layout.
						if(!menuList.get(i).get("Name").equals(""))tv.setVisibility(View.VISIBLE);
					}
					if(theTag.equals("eventDate")){
						AutoScaleTextView tv = (AutoScaleTextView) rlChild.getChildAt(j);
						tv.setText((CharSequence) menuList.get(i).get("Date"));
						if(!menuList.get(i).get("Date").equals(""))tv.setVisibility(View.VISIBLE);
					}
					if(theTag.equals("eventTime")){
						AutoScaleTextView tv = (AutoScaleTextView) rlChild.getChildAt(j);
						tv.setText((CharSequence) menuList.get(i).get("Time"));
						if(!menuList.get(i).get("Time").equals(""))tv.setVisibility(View.VISIBLE);
					}
				}
			}
			// Boxed Integer that function casts back to pick the event.
			trChild.setTag(i);
			tl.addView(trChild);
		}
	}
	
	/**
	 * Expects a view whose tag is an Integer row index; the map at that index goes into the intent
	 * under "data", the key EventDetailActivity reads.
	 */
	public void function(View v) {
		int tag = (Integer) v.getTag();
		
		Intent intent = new Intent(getBaseContext(), EventDetailActivity.class);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data = menuList.get(tag);
		intent.putExtra("data", data);
		startActivity(intent);
		overridePendingTransition(R.anim.push, 0);
	}
	
	/**
	 * The transition override follows finish so the closing screen uses the pop animation.
	 */
	public void back(View v){
		finish();
		overridePendingTransition( R.anim.pop, 0 );
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean ret;
		// Returning true consumes the back key, so the default handling does not finish the
		// activity a second time.
		if (keyCoder == KeyEvent.KEYCODE_BACK){
			back( findViewById(R.id.homeButton) );
			ret = true;
		}
		else 
			ret = super.onKeyDown(keyCoder, event);
		return ret;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the session opened in onCreate.
		tracker.stopSession();
	}
}
