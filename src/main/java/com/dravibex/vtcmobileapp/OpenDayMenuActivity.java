/*
 * Shows the top-level open-day menu read from the local database. Each row gets an icon loaded
 * from OpenDayMenu/<_id>/icon.png in the app's files directory and is tagged with its id. Taps
 * reach function, which turns the id into one of four screens: the data menu, a web page for talk
 * registration, a test screen, or the data menu in contact mode. The analytics session is started
 * only when option 2 is chosen, and it is stopped in onDestroy.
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

public class OpenDayMenuActivity extends Activity {
	/**
	 * function reads "Name" at positions 0, 2 and 3 for ids 1, 3 and 4, so this list's order has
	 * to match those ids.
	 */
	ArrayList<HashMap<String, Object>> menuList;
	
	@Override
    protected void onResume(){
	    // Records the app install with Facebook.
	    Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
	    
	    super.onResume();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the analytics session that function() starts for case 2.
		tracker.stopSession();
	}
	
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_day_menu);
		
		// Stays -1 when the saved tag cannot be read, which keeps the layout's own background.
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
		
		// The banner is the name of menu entry 1.
		bannerTitle.setText(dbHelper.getMenuName(1));
		
		menuList = new ArrayList<HashMap<String, Object>>();
		menuList = dbHelper.getAllOpenDayMenu();
        
        TableLayout tl = (TableLayout) findViewById(R.id.theTableView);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        for(int i = 0; i<menuList.size(); i++){
        	TableRow tr = (TableRow) inflater.inflate(R.layout.opendaymenucell, null);
        	RelativeLayout rl = (RelativeLayout) tr.getChildAt(0);
        	for(int j = 0; j<rl.getChildCount(); j++){
        		if(rl.getChildAt(j).getClass().equals(ImageView.class)){
        			String theTag = (String) rl.getChildAt(j).getTag();
        			if(theTag.equals("image")){
        				ImageView iv = (ImageView) rl.getChildAt(j);
        				
        				// A missing or unreadable icon makes decodeFile return null, so that row
        				// gets no bitmap.
        				String savepath = getFilesDir() + "/OpenDayMenu/" + menuList.get(i).get("_id") + "/icon.png";
                        File file = new File(savepath);
                        Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
        				iv.setImageBitmap(img);
        			}
                } else if (rl.getChildAt(j).getClass().equals(AutoScaleTextView.class)){
                	AutoScaleTextView tv = (AutoScaleTextView) rl.getChildAt(j);
                	// The tag has to be a numeric String, because function parses it with
                	// Integer.parseInt.
                	tr.setTag(menuList.get(i).get("_id"));
                	tv.setText((CharSequence) menuList.get(i).get("Name"));
                }
        	}
        	tl.addView(tr);
		}
	}
	
	public void function(View v){
		// Ids other than 1 to 4 match no case, so the tap does nothing.
		int tag = Integer.parseInt((String) v.getTag());
		switch(tag){
		case 1:
			Intent intent = new Intent(this, OpenDayDataMenuActivity.class);
			// The banner title for the next screen is the first menu entry's name.
			intent.putExtra("bannerTitle", (String) menuList.get(0).get("Name"));
	        startActivity(intent);	
	        overridePendingTransition(R.anim.push, 0);
			break;
		case 2:
			// The only place this screen starts a tracker session.
			tracker.startNewSession("UA-XXXXXXXX-X", this);
			tracker.trackPageView("學科講座報名");
			tracker.dispatch();
			
			DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
			dbHelper = new DataBaseHelper(getBaseContext());
			Intent intent2 = new Intent(this, WebViewActivity.class);
			intent2.putExtra("flag", 1);
        	// The URL is looked up in the database under the key "OpenDayTalk".
        	intent2.putExtra("theUrl", dbHelper.getLink("OpenDayTalk"));
        	startActivity(intent2);	
        	overridePendingTransition(R.anim.push, 0);
			break;
		case 3:
			Intent intent3 = new Intent(this, OpenDayTestActivity.class);
			intent3.putExtra("bannerTitle", (String) menuList.get(2).get("Name"));
	        startActivity(intent3);	
	        overridePendingTransition(R.anim.push, 0);
			break;
		case 4:
			Intent intent4 = new Intent(this, OpenDayDataMenuActivity.class);
			// Opens the same data menu, but the flag switches it to its flat contact list.
			intent4.putExtra("isForContact", true);
			intent4.putExtra("bannerTitle", (String) menuList.get(3).get("Name"));
	        startActivity(intent4);	
	        overridePendingTransition(R.anim.push, 0);
			break;
		}
		
	}
	
	/**
	 * Closes the screen with the pop animation, and the back key is routed here as well.
	 */
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.pop, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	back(findViewById(R.id.homeButton));
	        // Consumes the key so the default back handling is skipped.
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

}
