/*
 * Shows one school's open day: a header with the school name, date and time, then one table row
 * per timetable event, plus a button that passes the school's location to a map screen. The record
 * comes from DataBaseHelper.GetOpenDayTimetableByid for the _id extra, and onCreate keeps it in
 * data so that openMap can read the coordinates later. Background and banner title follow the
 * stored Tag and the bannerTitle extra.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 開放日日程校園分區
 * 
 */
public class OpenDayTimetableActivity extends Activity {
	
	/**
	 * Events of the loaded record, each a map with Name, Date, Time and Location.
	 */
	ArrayList<HashMap<String, Object>> menuList;
	/**
	 * Lookup result; only its first element is read, both for the header and by openMap.
	 */
	ArrayList<HashMap<String, Object>> data;
	
	@Override
	protected void onResume(){
    	Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
    	super.onResume();
    
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_day_timetable);
		
		//set BG
    	int tag = -1;
		try {
			// Tag 0 to 5 selects a background; any other value, including the -1 left when loading
			// throws, keeps the layout default.
			tag = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	    ImageView bg = (ImageView)findViewById(R.id.bg);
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
	    //set title
		TextView bannerTitle = (TextView)findViewById(R.id.bannertitle);
		Intent intent = getIntent();
        bannerTitle.setText(intent.getStringExtra("bannerTitle"));
        
        data = new ArrayList<HashMap<String, Object>>();
        // A missing _id extra falls back to 0.
        data = dbHelper.GetOpenDayTimetableByid(intent.getIntExtra("_id", 0));
        
        //data header
        AutoScaleTextView theBaseTV = (AutoScaleTextView)findViewById(R.id.schname);
        // The first record supplies all three header fields.
        theBaseTV.setText((CharSequence)data.get(0).get("schName"));
        
        theBaseTV = (AutoScaleTextView)findViewById(R.id.opendaydate);
        theBaseTV.setText((CharSequence)data.get(0).get("openDayDate"));
        
        theBaseTV = (AutoScaleTextView)findViewById(R.id.opendaytime);
        theBaseTV.setText((CharSequence)data.get(0).get("openDayTime"));
        
		//row
        menuList = new ArrayList<HashMap<String, Object>>(); 
        // The nested Timetable list is cast back to the map-list type stored in the record.
        menuList = (ArrayList<HashMap<String, Object>> )data.get(0).get("Timetable");
        TableLayout tl = (TableLayout)findViewById(R.id.theTableView);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i=0; i<menuList.size(); i++)
        {	
        	// A new row is inflated from the cell layout for each event and filled before it is
        	// added.
        	TableRow tr = (TableRow) inflater.inflate(R.layout.opendaytimetablecell, null); 
        	
        	RelativeLayout rl = (RelativeLayout)tr.getChildAt(0);
        	
        	for (int j=0; j<rl.getChildCount();j++)
        	{
				// Exact class match, so only AutoScaleTextView children themselves, not
				// subclasses, are considered, each identified by its string tag.
				if (rl.getChildAt(j).getClass().equals(AutoScaleTextView.class))
				{
					String theTag = (String)rl.getChildAt(j).getTag();
					
					if (theTag.equals("eventName"))
					{
						AutoScaleTextView tv = (AutoScaleTextView)rl.getChildAt(j);
	        			tv.setText((CharSequence)menuList.get(i).get("Name"));
	        			
	        			// A field is made visible only when its value is non-empty; an empty
	        			// string leaves the view at the visibility set in the cell layout.
	        			if (menuList.get(i).get("Name").equals("") == false)
	        			{
	        				tv.setVisibility(View.VISIBLE);
	        			}
	        		}
					
					if (theTag.equals("eventDate"))
					{
						AutoScaleTextView tv = (AutoScaleTextView)rl.getChildAt(j);
	        			tv.setText((CharSequence)menuList.get(i).get("Date"));
	        			
	        			if (menuList.get(i).get("Date").equals("") == false)
	        			{
	        				tv.setVisibility(View.VISIBLE);
	        			}
	        		}
					
					if (theTag.equals("eventTime"))
					{
						AutoScaleTextView tv = (AutoScaleTextView)rl.getChildAt(j);
	        			tv.setText((CharSequence)menuList.get(i).get("Time"));
	        			
	        			if (menuList.get(i).get("Time").equals("") == false)
	        			{
	        				tv.setVisibility(View.VISIBLE);
	        			}
	        		}
					
					if (theTag.equals("eventLocation"))
					{
						AutoScaleTextView tv = (AutoScaleTextView)rl.getChildAt(j);
	        			tv.setText((CharSequence)menuList.get(i).get("Location"));
	        			
	        			if (menuList.get(i).get("Location").equals("") == false)
	        			{
	        				tv.setVisibility(View.VISIBLE);
	        			}
	        		}
				}
			}
        	
        	// Rows are appended in the order of the timetable list.
        	tl.addView(tr);
        }
	}
	
	/**
	 * Open map for address
	 * 
	 * @param v
	 */
	public void openMap(View v){
		Intent intent = new Intent(getBaseContext(), MapViewActivity.class);
		// lat and longt must be stored as Float in the record, as they are cast before going into
		// the intent.
		intent.putExtra("lat", (Float)data.get(0).get("lat"));
		intent.putExtra("longt", (Float)data.get(0).get("longt"));
		intent.putExtra("address", (String)data.get(0).get("address"));
		startActivity(intent);
	    overridePendingTransition(R.anim.push,0);
	}
	
	/**
	 * @param v
	 * back
	 */
	public void back(View v){
		this.finish();
		// The pop animation for leaving pairs with the push used when opening the map.
		overridePendingTransition(R.anim.pop, 0);
	}
	
	/**
	 * 改變back key來控制返回
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key takes the same exit as the home button.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		back(findViewById(R.id.homeButton));
            return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
}
