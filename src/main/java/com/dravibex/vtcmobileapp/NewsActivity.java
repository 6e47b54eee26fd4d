/*
 * Shows the news messages fetched from a web service, filtered to those that match the tag saved
 * in shared preferences. onCreate reads the saved tag, picks a background, shows a progress
 * overlay and starts an asynchronous request. When the request succeeds, the handler copies the
 * matching messages into dataArray and then calls setupLayout, which builds one table row per
 * message and hides the overlay. Links found in each message are coloured and underlined. Tapping
 * a message opens its single link in WebViewActivity, or offers a chooser dialog when it holds
 * several links.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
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
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
	/**
	 * Filled by the success handler and read by setupLayout; it holds only the messages that
	 * passed the tag check, at indices 0..n-1 with no gaps.
	 */
	JSONArray dataArray = new JSONArray();
	/**
	 * Lets the anonymous listeners below reach the activity, because inside them `this` means the
	 * listener.
	 */
	Activity uiActivity = this;
	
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
	 * Shared tracker instance; its session is started in onCreate and stopped in onDestroy.
	 */
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView("重要訊息");
		tracker.dispatch();
		setContentView(R.layout.activity_news);
		
		// Stays -1 if the saved object cannot be read as JSON or has no "Tag", so no case below
		// matches and the layout's own background is kept.
		int tag = -1;
		try {
			JSONObject defaultDataObj = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag");
			tag = defaultDataObj.getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Final copy so that the anonymous response handler can read the tag.
		final int theTag = tag;
		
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
		// The banner text is the name of menu entry 7 from the local database.
		bannerTitle.setText(dbHelper.getMenuName(7));
		
		// The overlay stays visible until setupLayout finishes or the request fails.
		findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
		
        // The call returns at once; onCreate ends before any data arrives, and the handler's
        // methods build the screen later.
        WebService.initWS(getBaseContext(),WebService.WebserviceType.getPush, null, new JsonHttpResponseHandler() {
        	
        	@Override
    	    public void onSuccess(org.json.JSONArray response) {
				
        		// Keep only the messages whose tag matches the saved tag
        		int j = 0;
        		for(int i = 0; i<response.length(); i++){
        			JSONObject obj;
					try {
						obj = response.getJSONObject(i);
						DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
						if(dbHelper.tagChecker(obj.getInt("Tag"), theTag)){
							// j counts only kept messages, so the array stays compact: if a
							// response of three has only items 0 and 2 matching, they land at
							// indices 0 and 1.
							dataArray.put(j, obj);
							j++;
						}
					} catch (JSONException e) {
						// A malformed element is skipped and the loop goes on with the next one.
						e.printStackTrace();
					}
        			
        		}
				
				// Rows are built only once every element has been checked.
				setupLayout();
    		}
        	
        	@Override
    	    public void onFailure(Throwable e, String content)
        	{
               	e.printStackTrace();
               	// On failure only the overlay is hidden, and the table is left empty.
               	findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
        	}
        });
	}
	
	private ArrayList<String> pullLinks(String text) {
	  ArrayList<String> links = new ArrayList<String>();
	
	  String regex = "\\(?(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
	  Pattern p = Pattern.compile(regex);
	  Matcher m = p.matcher(text);
	  while(m.find()) {
	    String urlStr = m.group();
	    // A link wrapped in parentheses matches with them included, so both are stripped; a lone
	    // leading "(" is kept.
	    if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
	      urlStr = urlStr.substring(1, urlStr.length() - 1);
	    }
	    links.add(urlStr);
	  }
	  return links;
	}
	
	/**
	 * Returns the text with each link from pullLinks coloured and underlined, and leaves the
	 * characters themselves unchanged.
	 */
	private SpannableString formatDisplayText(String text){
		ArrayList<String> linksList = pullLinks(text);
		SpannableString displayContent = new SpannableString(text);
		for(int i=0; i<linksList.size(); i++){
			String link = linksList.get(i);
        	// indexOf gives the first place the link text occurs, which sets where its spans
        	// start.
        	int start = text.indexOf(link);
        	displayContent.setSpan(new ForegroundColorSpan(Color.parseColor("#0099CC")), start, start + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	displayContent.setSpan(new UnderlineSpan(), start, start + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return displayContent;
	}
	
	/**
	 * Builds one table row per entry in dataArray, filling the row's children by class and view
	 * tag: the "name" view gets the message and the "time" view gets the alert time.
	 */
	public void setupLayout(){
		TableLayout tl = (TableLayout) findViewById(R.id.theTableView);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        for(int i = 0; i<dataArray.length(); i++){
        	JSONObject obj = null;
			try {
				obj = dataArray.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
        	
        	TableRow tr;
        	// Even and odd rows use different layouts, so the rows alternate in style.
        	if((i % 2) == 0){
        		tr = (TableRow) inflater.inflate(R.layout.newscellup, null);
        	} else {
        		tr = (TableRow) inflater.inflate(R.layout.newscelldown, null);
        	}
        	String message = null;
			try {
				message = obj.getString("Message");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The row's first child is expected to be a RelativeLayout that holds the cell views.
			RelativeLayout rl = (RelativeLayout) tr.getChildAt(0);
			for(int j=0; j<rl.getChildCount(); j ++){
				String theTag = (String) rl.getChildAt(j).getTag();
				// getClass().equals needs the exact class, so an AutoScaleTextView never reaches
				// the plain TextView branch below.
				if(rl.getChildAt(j).getClass().equals(AutoScaleTextView.class)){
					if(theTag.equals("name")){
						AutoScaleTextView tv = (AutoScaleTextView) rl.getChildAt(j);
						
						// Final so the click listener can use it; it is separate from the spans,
						// which are built from the raw message.
						final ArrayList<String> linksList = pullLinks(message);
						for(int k=0; k<linksList.size(); k++){
							String link = linksList.get(k);
							if(!link.startsWith("http://")){
								String newLink = "http://" + link;
								linksList.remove(k);
								linksList.add(k, newLink);
							}
						}
						Linkify.addLinks(tv, Linkify.ALL);
						// The whole text view reacts to a tap, and a message with no links does
						// nothing when tapped.
						tv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// One link opens directly, several links are offered in a list
								if(linksList.size()>0){
									if(linksList.size()==1){
										Intent intent = new Intent(uiActivity, WebViewActivity.class);
										// WebViewActivity receives flag 1 and the URL under
										// "theUrl".
										intent.putExtra("flag", 1);
										intent.putExtra("theUrl", linksList.get(0));
				 		           		uiActivity.startActivity(intent);	
				 		           		overridePendingTransition(R.anim.push, 0);
									} else {
										AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(uiActivity);
										
										DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(uiActivity, WebViewActivity.class);
												intent.putExtra("flag", 1);
												// which is the index of the tapped item, and it
												// matches linksList because the items were built
												// from that list in order.
												intent.putExtra("theUrl", linksList.get(which));
						 		           		uiActivity.startActivity(intent);	
						 		           		overridePendingTransition(R.anim.push, 0);
											}
										};
										
										DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										};
										
										MyAlertDialog.setItems(linksList.toArray(new String[linksList.size()]), ListClick);
										// The neutral button only closes the dialog without
										// opening anything.
										MyAlertDialog.setNeutralButton("取消", OkClick);
										MyAlertDialog.show();
									}
									
								}
							}
						});
						
						tv.setText(formatDisplayText(message));
					}
				} else if(rl.getChildAt(j).getClass().equals(TextView.class)){
					if(theTag.equals("time")){
						TextView tv = (TextView) rl.getChildAt(j);
						String alertTime = null;
						try {
							// Only the first ten characters of AlertTime are shown.
							alertTime = obj.getString("AlertTime").substring(0, 10);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						tv.setText(alertTime);
					}
				}
			}
        	// Rows are added in dataArray order, which is the order the web service returned them
        	// in.
        	tl.addView(tr);
        }
        
		findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Closes the screen with the pop animation; onKeyDown also routes the back key here.
	 */
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.pop, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	back(findViewById(R.id.homeButton));
	        // Returning true consumes the key, so the default back handling does not also run.
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
}
