/*
 * Shows the admission schedule as a table. onCreate starts an analytics session and picks a
 * background from the stored "Tag" value. It then loads that tag's rows from DataBaseHelper and
 * inflates one table row per entry, alternating two cell layouts. The same tag selects both the
 * background and the data set. back() and the hardware back key both finish with the pop
 * animation, and onDestroy stops the analytics session that onCreate began.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AdmissionActivity extends Activity {
	
	ArrayList<HashMap<String, Object>> menuList;
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

	@Override
	protected void onResume() {
		// Runs on every resume, reporting the app install to the Facebook SDK before the normal
		// resume work.
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
	    super.onResume();
	}	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker.startNewSession(CommonUtilites.GA, this);	
		tracker.trackPageView("收生程序");
		tracker.dispatch();		
		
		setContentView(R.layout.activity_admission);
		
		// Stays -1 if the stored object lacks an int "Tag"; no case matches -1, so the layout's
		// default background is kept.
		int tag = -1;
		try {
			tag = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ImageView bg = (ImageView)findViewById(R.id.bg);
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
		AutoScaleTextView bannerTitle = (AutoScaleTextView)findViewById(R.id.bannertitle);
		// Banner text is the name the database holds for menu 4.
		bannerTitle.setText(dbHelper.getMenuName(4));
		
		menuList = new ArrayList<HashMap<String, Object>>();
		
		menuList = dbHelper.getAdmission(tag);	
		
		TableLayout tl = (TableLayout)findViewById(R.id.theTableView);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		for (int i=0; i<menuList.size(); i++) {
			TableRow tr;
			// Even rows use the up cell and odd rows the down cell, so rows 0, 1, 2 get up, down,
			// up.
			if (i%2 == 0) 
				tr = (TableRow)inflater.inflate(R.layout.admissioncellup, null);
			else 
				tr = (TableRow)inflater.inflate(R.layout.admissioncelldown, null);
			RelativeLayout rl = (RelativeLayout)tr.getChildAt(0);
			for (int j=0; j<rl.getChildCount(); j++){
				// Matches the exact class, so subclasses of AutoScaleTextView are skipped; each
				// matched view needs a String tag, and only "name" and "time" are filled.
				if (rl.getChildAt(j).getClass().equals(AutoScaleTextView.class)){
					String theTag = (String)rl.getChildAt(j).getTag();
					if (theTag.equals("name")){
						AutoScaleTextView tv = (AutoScaleTextView)rl.getChildAt(j);
						tv.setText((CharSequence)menuList.get(i).get("Name"));						
					}else if (theTag.equals("time")){
						AutoScaleTextView tv = (AutoScaleTextView)rl.getChildAt(j);
						tv.setText((CharSequence)menuList.get(i).get("DateTime"));							
					}
				}
			}
			tl.addView(tr);												
		}
	}
	
	public void back(View v)
	{
		finish();
		overridePendingTransition(R.anim.pop,0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		// Returning true consumes the key, so the default finish, which would skip the custom pop
		// transition, never runs.
		if((keyCode==KeyEvent.KEYCODE_BACK))
		{		
			back(findViewById(R.id.homeButton));			
			return true;
		}
		else
			return super.onKeyDown(keyCode, event); 
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();

		tracker.stopSession();
    }	
}
