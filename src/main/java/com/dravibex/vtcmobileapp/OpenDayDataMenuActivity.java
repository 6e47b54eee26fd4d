/*
 * Lists open-day data from the local database in one of two modes chosen by the "isForContact"
 * intent extra. In the default mode it shows a section header for each group, followed by a row
 * for each entry in that group; in contact mode it shows one flat list of entries. Every entry row
 * is tagged with its "_id" and shows an icon loaded from the app's files directory under
 * OpenDayData/<_id>/icon.png. function handles taps: it reads the same mode flag and opens either
 * the timetable for that id or a contact view filled from the database.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenDayDataMenuActivity extends Activity {
	/**
	 * Rows from the database, each a map with at least "Name" and "_id"; in grouped mode each map
	 * instead holds "Header" and a "Content" list of such rows.
	 */
	ArrayList<HashMap<String, Object>> menuList;
	/**
	 * Set once in onCreate and read again by function to choose the screen a tap opens.
	 */
	Boolean isForContact;
	
	@Override
    protected void onResume(){
	    // Records the app install with Facebook.
	    Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
	    
	    super.onResume();
    }
	
	@Override
    protected void onDestroy() {
 	  super.onDestroy();

 	  tracker.stopSession();
 	}
	
	/**
	 * Its session is started in onCreate and ended in onDestroy.
	 */
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		setContentView(R.layout.activity_open_day_data_menu);
		
		// Stays -1 when the saved tag cannot be read, which leaves the layout's own background.
		int tag = -1;
		try {
			JSONObject defaultDataObj = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag");
			tag = defaultDataObj.getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ImageView bg = (ImageView) findViewById(R.id.bg);
		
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

		default:
			break;
		}
		
		DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
		dbHelper = new DataBaseHelper(getBaseContext());
		TextView bannerTitle = (TextView) findViewById(R.id.bannertitle);
		
		Intent intent = getIntent();
		// Defaults to false when the extra is absent, which selects the grouped timetable mode.
		isForContact = intent.getBooleanExtra("isForContact", false);
		// The banner text comes from the caller and is passed on again by function.
		bannerTitle.setText(intent.getStringExtra("bannerTitle"));
		
		if(isForContact == false){
			tracker.trackPageView("開放日時間表及節目");
			tracker.dispatch();
			
			menuList = new ArrayList<HashMap<String, Object>>();
			// Each group map must hold a "Header" string and a "Content" list of entry maps.
			menuList = dbHelper.getOpenDayDataGroup();
			
			TableLayout tl = (TableLayout) findViewById(R.id.theTableView);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// One section header per group, followed by its entries
			for(int i = 0; i<menuList.size(); i++){
				TableRow tr = (TableRow) inflater.inflate(R.layout.datagroupsection, null);
				RelativeLayout rl = (RelativeLayout) tr.getChildAt(0);
				TextView tv = (TextView) rl.getChildAt(0);
				tv.setText((CharSequence) menuList.get(i).get("Header"));
				tl.addView(tr);
				
				ArrayList<HashMap<String, Object>> menuListChild = new ArrayList<HashMap<String, Object>>();
				// Unchecked cast: "Content" has to be an ArrayList of maps, or a
				// ClassCastException is thrown here.
				menuListChild = (ArrayList<HashMap<String, Object>>) menuList.get(i).get("Content");
				for(int x = 0; x<menuListChild.size(); x++){
					TableRow trChild = (TableRow) inflater.inflate(R.layout.opendaydatagroupcell, null);
					RelativeLayout rlChild = (RelativeLayout) trChild.getChildAt(0);
					for(int j = 0; j<rlChild.getChildCount(); j++){
						if(rlChild.getChildAt(j).getClass().equals(ImageView.class)){
							String theTag = (String) rlChild.getChildAt(j).getTag();
							if(theTag.equals("image")){
								ImageView ivChild = (ImageView) rlChild.getChildAt(j);
								// The icon is read from a per-id folder; decodeFile returns null
								// when the file is missing or unreadable, so that row gets no
								// bitmap.
								String savepath = getFilesDir() + "/OpenDayData/" + menuListChild.get(x).get("_id") + "/icon.png";
								File file = new File(savepath);
								Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
								ivChild.setImageBitmap(img);
							}
						} else if (rlChild.getChildAt(j).getClass().equals(AutoScaleTextView.class)){
							AutoScaleTextView tvChild = (AutoScaleTextView) rlChild.getChildAt(j);
							// function later reads this tag and parses it with Integer.parseInt,
							// so "_id" must be a numeric String, such as "12", which becomes 12.
							trChild.setTag(menuListChild.get(x).get("_id"));
							tvChild.setText((CharSequence) menuListChild.get(x).get("Name"));
						}
					}
					tl.addView(trChild);
				}
			}
		} else {
			tracker.trackPageView("開放日聯絡我們");
			tracker.dispatch();
			
			menuList = new ArrayList<HashMap<String, Object>>();
			// Contact mode uses the flat list of entries, with no section headers.
			menuList = dbHelper.getOpenDayData();
			
			TableLayout tl = (TableLayout) findViewById(R.id.theTableView);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			for(int i = 0; i<menuList.size(); i++){
				TableRow trChild = (TableRow) inflater.inflate(R.layout.opendaydatagroupcell, null);
				RelativeLayout rlChild = (RelativeLayout) trChild.getChildAt(0);
				for(int j = 0; j<rlChild.getChildCount(); j++){
					if(rlChild.getChildAt(j).getClass().equals(ImageView.class)){
						String theTag = (String) rlChild.getChildAt(j).getTag();
						if(theTag.equals("image")){
							ImageView ivChild = (ImageView) rlChild.getChildAt(j);
							
							// Uses the same icon path rule as the grouped mode.
							String savepath = getFilesDir() + "/OpenDayData/" + menuList.get(i).get("_id") + "/icon.png";
							File file = new File(savepath);
							Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
							ivChild.setImageBitmap(img);
						}
					} else if (rlChild.getChildAt(j).getClass().equals(AutoScaleTextView.class)){
						AutoScaleTextView tvChild = (AutoScaleTextView) rlChild.getChildAt(j);
						trChild.setTag(menuList.get(i).get("_id"));
						tvChild.setText((CharSequence) menuList.get(i).get("Name"));
					}
				}
				tl.addView(trChild);
			}
		}
		
	}
	
	/**
	 * Runs when a row is tapped and chooses the target screen from isForContact; the tapped view's
	 * tag is the entry id.
	 */
	public void function(View v){
		if(isForContact == false){
			Intent oriintent = getIntent();
			int tag = Integer.parseInt((String) v.getTag());
			Intent intent = new Intent(this, OpenDayTimetableActivity.class);
			intent.putExtra("_id", tag);
			// The incoming banner title is forwarded unchanged.
			intent.putExtra("bannerTitle", oriintent.getStringExtra("bannerTitle"));
	        startActivity(intent);	
	        overridePendingTransition(R.anim.push, 0);
		} else {
			Intent oriintent = getIntent();
			int tag = Integer.parseInt((String) v.getTag());
			DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
			dbHelper = new DataBaseHelper(getBaseContext());
			
			Intent intent = new Intent(this, ContactViewActivity.class);
			intent.putExtra("bannerTitle", oriintent.getStringExtra("bannerTitle"));
			// Tells ContactViewActivity that the data comes from open-day entries; the name and
			// the data for this id are looked up here, before the next screen starts.
			intent.putExtra("isForOpendaydata", true);
			intent.putExtra("_id", tag);
			intent.putExtra("schname", dbHelper.getOpendayDataName(tag));
			intent.putExtra("data", dbHelper.getOpenDayDataByid(tag));
	        startActivity(intent);	
	        overridePendingTransition(R.anim.push, 0);
		}
	}
	
	/**
	 * Closes the screen with the pop animation, and onKeyDown sends the back key here.
	 */
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.pop, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	back(findViewById(R.id.homeButton));
	        // Consumes the key so that the default back handling does not also run.
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

}
