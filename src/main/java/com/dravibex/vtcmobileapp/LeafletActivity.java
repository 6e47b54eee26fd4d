/*
 * Shows a table of leaflets read from the local database for the category tag stored in shared
 * preferences, and opens a chosen leaflet in a web view. onCreate picks a background from the same
 * tag. It then inflates one row per database entry, loading each row's icon from internal storage
 * and storing the entry's file URL as the row's tag. function later reads that tag to build the
 * viewer address.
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

public class LeafletActivity extends Activity {
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	ArrayList<HashMap<String, Object>> menuList;
	
	@Override
	protected void onResume() {
		// Reports the app install through the Facebook SDK on every resume, before the superclass
		// call.
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
		super.onResume();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView("課程小冊子");
		tracker.dispatch();
        setContentView(R.layout.activity_leaflet);

		// Stays -1 if the stored JSON cannot be read; then no background is set and -1 is passed
		// to getPdf.
		int tag = -1;
        try {
			JSONObject tagJson = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag");
			tag = tagJson.getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        //bg
        ImageView bg = (ImageView)findViewById(R.id.bg);
        // Tags 0 to 5 each pick a background, and any other value keeps the layout's default.
        switch(tag){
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
        
        //Get the database 
        DataBaseHelper dbhelper = new DataBaseHelper(this.getBaseContext());
        dbhelper = new DataBaseHelper(this.getBaseContext());
        
        TextView bannerTitle = (TextView)findViewById(R.id.bannertitle);
        bannerTitle.setText(dbhelper.getMenuName(6));
        
        menuList = new ArrayList<HashMap<String, Object>>();	//clear
        menuList = dbhelper.getPdf(tag);
        
        TableLayout tl = (TableLayout)findViewById(R.id.theTableView);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TableRow tr;
		RelativeLayout rl;
		for(int i=0;i<menuList.size();i++){
			tr = (TableRow)inflater.inflate(R.layout.leafletcell, null); 
			rl = (RelativeLayout)tr.getChildAt(0);
			
			for(int j=0;j<rl.getChildCount();j++){	
				// Classes are matched exactly, so subclasses of ImageView or AutoScaleTextView are
				// skipped. Each plain ImageView in the cell needs a string tag, and only the one
				// tagged "image" gets the icon.
				if(rl.getChildAt(j).getClass().equals(ImageView.class)){
					String theTag = (String)rl.getChildAt(j).getTag();
					
					if(theTag.equals("image")){
						ImageView iv = (ImageView)rl.getChildAt(j);	
						// The icon path is Pdf/<_id>/icon.png under the files directory. If the
						// file is absent, decodeFile returns null and the image stays empty.
						File file = new File(getFilesDir() + "/Pdf/"+menuList.get(i).get("_id")+"/icon.png");
					
						Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
						iv.setImageBitmap(img);
					}
				}else if(rl.getChildAt(j).getClass().equals(AutoScaleTextView.class)){
					AutoScaleTextView tv = (AutoScaleTextView)rl.getChildAt(j);	
					// The row, not the text view, carries the file URL, so a handler given the row
					// can read it.
					tr.setTag(menuList.get(i).get("FileUrl"));
					tv.setText((CharSequence)menuList.get(i).get("Title"));
				}
	        }
			tl.addView(tr);
		}
    }
    
    public void function(View view){
    	// Joins the server root with the view's tag, the relative file URL set on each row, and
    	// wraps it in the Google Docs viewer address for WebViewActivity.
    	String theUrl="http://docs.google.com/gview?embedded=true&url=" + CommonUtilites.serverRoot(this) + "/" + view.getTag();

    	Intent intent = new Intent(this, WebViewActivity.class);
    	intent.putExtra("flag", 1);
    	intent.putExtra("theUrl", theUrl);
    	startActivity(intent);
    }
    
    public void back(View view){
		finish();
		overridePendingTransition(R.anim.pop, 0);	
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key takes the same path as the home button and finishes with the pop
			// animation.
			back(findViewById(R.id.homeButton));
			return true;
		}else{
			return super.onKeyDown(keyCode,event);
		}
	}
 
    @Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}
}
