package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ContactViewActivity extends Activity {
	private WebView webView;
	Boolean isForOpendaydata;
	/**
	 * Set true only in the branch that starts the analytics session; onDestroy reads it to decide
	 * whether to stop one.
	 */
	Boolean isChecking = false;
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	
	@Override
	protected void onResume() {
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
	    super.onResume();
	}	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();		
		isForOpendaydata = intent.getBooleanExtra("isForOpendaydata", false);
		if (isForOpendaydata) {
			setContentView(R.layout.activity_contact_view_opendaydata);
			
			ImageView iv = (ImageView)findViewById(R.id.opendaydata);
			// The icon sits under files/OpenDayData/<_id>/icon.png. A missing _id extra reads
			// folder 0, and a missing file makes decodeFile return null, leaving the view without
			// an image.
			String savepath = getFilesDir() + "/OpenDayData/" + intent.getIntExtra("_id", 0) +"/icon.png";
			File file = new File(savepath);
			Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
			iv.setImageBitmap(img);	
			
			TextView tv = (TextView)findViewById(R.id.schname);
			tv.setText(intent.getStringExtra("schname"));
		} else {
			isChecking = true;
			tracker.startNewSession(CommonUtilites.GA, this);	
			tracker.trackPageView("聯絡我們");
			tracker.dispatch();
		
			setContentView(R.layout.activity_contact_view);
		}
		
		// Same tag-to-background mapping as AdmissionActivity; -1 after a read failure keeps the
		// layout's background.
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
		
		TextView bannerTitle = (TextView)findViewById(R.id.bannertitle);
		bannerTitle.setText(intent.getStringExtra("bannerTitle"));

		webView = (WebView)findViewById(R.id.contactBase);
		webView.setBackgroundColor(0x00000000);		
		
		// Unchecked cast: the extra must be a serializable list of maps, and the click handler
		// below indexes this same list.
		ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>)intent.getExtras().get("data");
		
		webView.setWebViewClient(new WebViewClient() {    
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {	
		    	if (url.startsWith("map://")) {
		    		int id = Integer.parseInt(url.substring(6));
		    		
		    		HashMap<String, Object> obj = new HashMap<String, Object>();
		    		obj = data.get(id);
		    		
		    		Intent intent = new Intent(getBaseContext(), MapViewActivity.class);
		    		intent.putExtra("lat", (Float)obj.get("lat"));
		    		intent.putExtra("longt", (Float)obj.get("longt"));	
		    		intent.putExtra("address", (String)obj.get("address"));
		    		startActivity(intent);	
		    		overridePendingTransition(R.anim.push, 0);
		    	}
		    	else if (url.startsWith("http://")){
		    		Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
		    		intent.putExtra("flag", 1);
		    		intent.putExtra("theUrl", url);
		    		startActivity(intent);	
		    		overridePendingTransition(R.anim.push, 0);
		    	}else if (url.startsWith("tel://")){
		    		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		    		startActivity(intent);		    		
		    	}
		    	// Returns true for every URL, so the WebView never loads a link itself; schemes
		    	// not matched above, such as https or mailto, do nothing.
		    	return true;
		    }
		});		
		
		String resultHTML = "<html><head></head><body style=\"font-size:13px;font:Helvetica;color:#000000;background-color:#F0F0F0;\"><div>";
		for (int i=0; i<data.size(); i++){
			HashMap<String, Object> obj= new HashMap<String, Object>();
			obj = data.get(i);
			if (obj.containsKey("name"))
			resultHTML += ("<div style=\"display: block;clear:both;float: left; font-weight:bold;\">" + htmlText(obj.get("name")) + "</div>");
			if (obj.containsKey("address"))
			resultHTML += ("<div style=\"display: block;clear:both;float: left; width:50px;\">地址：</div><div style=\"display: block;float: left;\">" + htmlText(obj.get("address")) + "</div><div style=\"display: block;clear:both;margin-left:48px;float: left;\"><a href=\"map://"+ i + "\"><img src=\"file:///android_asset/event_map.png\"></a></div>");			
			String tel = null;
			if (obj.containsKey("tel1"))
			tel = ("<a href=\"tel://"+htmlText(obj.get("tel1"))+"\">" + htmlText(obj.get("tel1")) + "</a>");			
			// Joins both numbers as two links with " / " between, e.g. tel1 123 and tel2 456 give
			// 123 / 456; with only tel2, that number stands alone.
			if (obj.containsKey("tel2")){
				if (tel != null && tel.length()>0)
					tel += (" / <a href=\"tel://"+htmlText(obj.get("tel2"))+"\">" + htmlText(obj.get("tel2")) + "</a>");
				else
					tel = ("<a href=\"tel://"+htmlText(obj.get("tel2"))+"\">" + htmlText(obj.get("tel2")) + "</a>");
			}
			if (tel!=null)
			resultHTML += ("<div style=\"display: block;clear:both;float: left; width:50px;\">電話：</div><div style=\"display: block;float: left;\">" + tel + "</div>");
			if (obj.containsKey("title1"))
			resultHTML += (
				"<div style=\"display: block;clear:both;float: left;\">" + htmlText(obj.get("title1")) + "： " + "</div><div style=\"display: block;float: left;\"><a href=\"http://"+htmlText(obj.get("title1_url"))+"\">" + htmlText(obj.get("title1_url"))
						+ "</a></div>");
			if (obj.containsKey("title2"))
			resultHTML += (
					"<div style=\"display: block;clear:both;float: left;\">" + htmlText(obj.get("title2")) + "： " + "</div><div style=\"display: block;float: left;\"><a href=\"http://"+htmlText(obj.get("title2_url"))+"\">" + htmlText(obj.get("title2_url"))
							+ "</a></div>");
			if (obj.containsKey("email"))
			resultHTML += (
					"<div style=\"display: block;clear:both;float: left; width:50px;\">電郵：</div><div style=\"display: block;float: left;\">" + htmlText(obj.get("email"))
							+ "</div>");
			// Empty 30px block that spaces one entry from the next.
			resultHTML += (
					"<div style=\"display: block;clear:both;float: left; width:50px;height:30px;\"></div>");						
		}
		resultHTML += "</div></body></html>";
		
		// Nothing is loaded for an empty list, leaving the WebView blank.
		if (data.size()>0 && webView != null)
			webView.loadDataWithBaseURL("fake://not/needed", resultHTML, "text/html", "utf-8", "");			
	}
	
	/**
	 * HTML-escapes a value for the page. String.valueOf turns a null or absent value into the text
	 * "null", as happens for a title whose url key is missing.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	public void back(View v)
	{
		finish();
		overridePendingTransition(R.anim.pop,0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		if((keyCode==KeyEvent.KEYCODE_BACK))
		{		
			// back ignores its argument, so null is passed.
			back(null);			
			return true;
		}
		else
			return super.onKeyDown(keyCode, event); 
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	if (isChecking) tracker.stopSession();
    }		
}
