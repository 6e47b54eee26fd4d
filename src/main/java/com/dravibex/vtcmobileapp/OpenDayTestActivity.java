/*
 * Runs a yes/no questionnaire loaded from the test.plist asset, where each dictionary under "Que"
 * holds a text, two button labels and the page to jump to for each answer. quesindex is the only
 * navigation state: onCreate restores it from stored preferences, setupQuestion draws whatever
 * page it points at, and yes and no move it along the entry's YesIndex or NoIndex. Index -1 is the
 * intro page, 0 to 27 are numbered questions and anything above 27 is a result page. Leaving
 * through back or the back key can store the current index so the next visit resumes there.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * 理想學科大測試
 */
public class OpenDayTestActivity extends Activity {
	/**
	 * -1 means the intro page; any other value indexes queObj, and it is the value persisted under
	 * QueIndex.
	 */
	int quesindex = -1;	//當前問題index
	/**
	 * One plist dictionary per page, indexed by quesindex; the YesIndex and NoIndex values inside
	 * them are indices into this same array.
	 */
	Object[] queObj;	//所有問題
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	
	@Override
	protected void onResume(){
    	Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
    	super.onResume();
   
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The session opened here is closed in onDestroy; dispatch sends the queued page view.
	    tracker.startNewSession("UA-XXXXXXXX-X", this);
	    tracker.trackPageView("理想學科大測試");
	    tracker.dispatch();
	    
		setContentView(R.layout.activity_open_day_test);
		// The whole asset is joined into one string before parsing; readLine strips the line
		// breaks between the pieces.
		StringBuffer fileData = new StringBuffer(1024);
		InputStream fin = null;
		try {
			fin = getAssets().open("test.plist");
		} catch (IOException e1) {
			e1.printStackTrace();	//Cannot open asset file
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
        try {
			String line;
			while((line=reader.readLine()) != null){
			    fileData.append(line);
			}
		} catch (IOException e1) {
			e1.printStackTrace();	//未能讀取plist檔案
		}
        try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();	//cannot close asset file.
		}
        //把plist內dictionary的<key, value>(物件, 物件)轉換為Hashmap(<String, 物件>)
        HashMap<?, ?> result = null;
		try {
			// The plist root is a dictionary, taken here as a HashMap keyed by the dictionary
			// keys.
			result = (HashMap<?, ?>) Plist.objectFromXml(fileData.toString());
		} catch (XmlParseException e) {
			e.printStackTrace();
		}
		//把所有問題(Array形式)轉換為ArrayList
        @SuppressWarnings("unchecked")
		ArrayList<Object> obj = (ArrayList<Object>)result.get("Que");
        queObj = obj.toArray();	//再把剛才變成ArrayList的轉換成Object陣，方便讀取。
        //設定背景
    	int tag = -1;
		try {
			// Tag 0 to 5 picks a background; if reading it throws, tag stays -1, no case matches
			// and the layout's own background remains.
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
        //設定bannertitle
		TextView bannerTitle = (TextView)findViewById(R.id.bannertitle);
		Intent intent = getIntent();
        bannerTitle.setText(intent.getStringExtra("bannerTitle"));
		
        //設定問題index
        try {	//read from memory to see quesIndex
			// Restores progress saved by back; if reading throws, quesindex stays -1 and the intro
			// page is shown.
			quesindex = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "QueIndex").getInt("QueIndex");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		setupQuestion();
	}
	
	/**
	 * 設定首頁問題
	 */
	public void setupQuestion(){
		// The number label appears only on real questions: index 4 shows "5.", while -1 and result
		// pages above 27 hide it.
		if (quesindex==-1 || quesindex>27){ //首頁
			findViewById(R.id.queno).setVisibility(View.INVISIBLE);
		}
		else{
			findViewById(R.id.queno).setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(R.id.queno);
			tv.setText(quesindex + 1 + ".");
		}
		
		// The intro page uses fixed texts instead of a plist entry.
		if (quesindex == -1){	//首頁
			TextView tv = (TextView)findViewById(R.id.quelabel);
			tv.setText("還未想好中學畢業後，向哪個範疇發展？不用怕！回答六條問題，立即為你分析哪個學科最適合你。");
			((Button)findViewById(R.id.yesbtn)).setText("開始");
			((Button)findViewById(R.id.nobtn)).setText("返回");
		}
		else if (quesindex < 28){	//一般問題頁面
			// Indices 0 to 27 are questions whose labels come from YesString and NoString.
			HashMap<?,?> subHashMap = (HashMap<?, ?>) queObj[quesindex];
			TextView tv = (TextView)findViewById(R.id.quelabel);
			tv.setText((String)subHashMap.get("Que"));
			//判斷字串長度將字型調校大小，以免問題多變大。
			Button yesbtn = (Button)findViewById(R.id.yesbtn);
			String yesstring = (String)subHashMap.get("YesString");
			yesbtn.setText(yesstring);
			// A label longer than five characters is drawn at size 10 so it fits; a six-character
			// label gets 10, a five-character one 20.
			if (yesstring.length()>5){
				yesbtn.setTextSize(10);
			}
			else{
				yesbtn.setTextSize(20);
			}
			
			Button nobtn = (Button)findViewById(R.id.nobtn);
			String nostring = (String)subHashMap.get("NoString");
			nobtn.setText(nostring);
			if (nostring.length()>5){
				nobtn.setTextSize(10);
			}
			else{
				nobtn.setTextSize(20);
			}
		}
		else {						//結果頁面
			// Result pages reuse the Que key for their text and put fixed labels on both buttons.
			HashMap<?,?> subHashMap = (HashMap<?, ?>) queObj[quesindex];
			TextView tv = (TextView)findViewById(R.id.quelabel);
			tv.setText((String)subHashMap.get("Que"));
			((Button)findViewById(R.id.yesbtn)).setText("了解詳情");
			((Button)findViewById(R.id.nobtn)).setText("重新開始");
		}
	}
	
	/**
	 * 回答是時
	 */
	public void yes(View v){
		if (quesindex == -1){	//在首頁時從首頁跳轉至第一條問題
			quesindex = 0;
			setupQuestion();
		}
		else{
			HashMap<?,?> subHashMap = (HashMap<?, ?>) queObj[quesindex];
			// A YesIndex of -1 marks an entry whose yes button opens a web page instead of moving
			// to another page.
			int target = (Integer)subHashMap.get("YesIndex");
			if (target == -1){	//結果頁面時，開啟網頁
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("flag", 1);
				// On those entries the NoString value is passed as the URL.
				intent.putExtra("theUrl", (String)subHashMap.get("NoString"));
				startActivity(intent);
			}
			else {			//普通頁面
				quesindex = target;
				setupQuestion();
			}
		}
	}
	
	/**
	 * 回答否時
	 */
	public void no(View v){
		if (quesindex == -1){	//在首頁時返回主畫面
			// On the intro page, no leaves the activity with the pop animation.
			finish();
			overridePendingTransition(R.anim.pop, 0);
		}
		else{					//其他頁面
			HashMap<?,?> subHashMap = (HashMap<?, ?>) queObj[quesindex];
			// NoIndex becomes the next page as it is; a value of -1 brings the user back to the
			// intro page.
			quesindex = (Integer)subHashMap.get("NoIndex");
			setupQuestion();
		}
	}
	
	/**
	 * 返回
	 * 離開前詢問是否儲存當前進度
	 */
	public void back(View v){
		// Only away from the intro page is there progress to offer saving.
		if (quesindex!=-1){		//不在首頁，詢問是否儲存進度
		    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE:
		                JSONObject json = new JSONObject();
		                try {
		                	// Yes stores the current index, so onCreate resumes at this page next
		                	// time.
		                	json.put("QueIndex", quesindex);
		                } catch (JSONException e1) {
		                    e1.printStackTrace();
		                }
		                JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "QueIndex", json);
		                break;
		            case DialogInterface.BUTTON_NEGATIVE:
		            	json = new JSONObject();
		                try {
		                	// No stores -1, so the next visit starts from the intro page.
		                	json.put("QueIndex", -1);
		                } catch (JSONException e1) {
		                    e1.printStackTrace();
		                }
		                JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "QueIndex", json);
		                break;
		            default:
		                break;
		            }
		            // Whichever button was pressed, the activity closes after the choice is
		            // stored.
		            finish();
		        	overridePendingTransition(R.anim.pop, 0);
		        }
		    };
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("是否儲存進度?").setPositiveButton("是", dialogClickListener)
		        .setNegativeButton("否", dialogClickListener).show();
		}
		else{
			finish();
			overridePendingTransition(R.anim.pop, 0);
		}
	}
	
	/**
	 * 改變back key來控制返回
	 * 觸發上述back(View v)
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The hardware back key goes through back, so it also asks about saving progress.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		View vi =findViewById(R.id.homeButton);
    		back(vi);
            return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
}
