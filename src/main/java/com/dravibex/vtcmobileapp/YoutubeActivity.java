/*
 * Shows a list of videos from a YouTube playlist and lets the user share a channel link on
 * Facebook. The WebService reply is flattened into menuList entries holding Name, Thumb and _id.
 * Each thumbnail is downloaded to internal storage. The success and fail counters let checkdl
 * build the table once every download has finished. isHalt keeps row taps and sharing disabled
 * until that table exists. Sharing reuses a token stored in SharedPreferences, or first runs the
 * Facebook authorize dialog, then posts on a background thread.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Settings;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeActivity extends Activity {
/**
 * Index i holds the entry parsed from playlist item i, and setupLayout tags each row with that
 * same index.
 */
JSONArray menuList;
/**
 * Together with fail, this counts finished thumbnail downloads; checkdl compares their sum with
 * menuList.length().
 */
int success = 0;
int fail = 0;
/**
 * Stays true until setupLayout ends, so function and share do nothing while the list is loading.
 */
Boolean isHalt = true;
Activity uiActivity = this;
private Facebook facebook;
private static final String[] PERMISSIONS = new String[] {"publish_stream"};  
private static final String TOKEN = "access_token";  
private static final String EXPIRES = "expires_in";  
private static final String KEY = "facebook-credentials";

/**
 * Stores the token and its expiry in the private "facebook-credentials" preferences; commit writes
 * synchronously and returns whether the write succeeded.
 */
public boolean saveCredentials(Facebook facebook) {  
	SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY,Context.MODE_PRIVATE).edit();  
	editor.putString(TOKEN, facebook.getAccessToken());  
	editor.putLong(EXPIRES, facebook.getAccessExpires());  
	return editor.commit();  
	}  

/**
 * A missing token is read back as null and a missing expiry as 0, so isSessionValid alone decides
 * the result; onCreate ignores it and share checks validity again.
 */
public boolean restoreCredentials(Facebook facebook) {  
	SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY,Context.MODE_PRIVATE);  
	facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));  
	facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));  
	return facebook.isSessionValid();  
} 
	
	@Override
	protected void onResume(){
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");   
		super.onResume();
	}

@Override
public void onCreate(Bundle savedInstanceState)
{
 super.onCreate(savedInstanceState);
 setContentView(R.layout.activity_youtube);
 
 //******** LOAD BACKGROUND *******

     
 int tag = -1; 
 try {
      // If the stored JSON lacks "Tag", tag stays -1 and the switch falls to default, leaving the
      // layout's own background.
      tag = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
 } catch (JSONException e1) {
      e1.printStackTrace();
 }
       

 ImageView bg = (ImageView) findViewById(R.id.bg);
  
 	switch(tag) {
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

 DataBaseHelper db = new DataBaseHelper(getBaseContext());
 db = new DataBaseHelper(getBaseContext());
 TextView bannerTitle = (TextView) findViewById(R.id.bannertitle);
 bannerTitle.setText(db.getMenuName(10));
 
 facebook = new Facebook(getResources().getString(R.string.app_id));  
 // Loads any saved token so an earlier login is reused without showing the dialog again.
 restoreCredentials(facebook); 
 
 menuList = new JSONArray();
 
 WebService.initWS(getBaseContext(),WebService.WebserviceType.getYoutubePlaylist, null, new JsonHttpResponseHandler() {
       	    
 		@Override
 		public void onSuccess(JSONObject response) {
 			try {
 				  JSONArray JSONEntryArray = new JSONArray();
 				  // Each item must have snippet.localized.title, snippet.thumbnails.default.url
 				  // and id. A JSONException stops the loop but keeps the entries already added; if
 				  // item 3 lacks "localized", items 0 to 2 remain.
 				  JSONEntryArray = response.getJSONArray("items");
 		               
 				  for (int i = 0; i < JSONEntryArray.length(); i++){
 					  	 JSONObject result = new JSONObject();
 					  	 JSONObject obj = (JSONObject) JSONEntryArray.get(i);
 					  	 result.put("Name", obj.getJSONObject("snippet").getJSONObject("localized").getString("title"));
 					  	 result.put("Thumb", obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default").getString("url").replace("\\/", "/"));
 					  	 result.put("_id", obj.getString("id"));
 					
 					  	 menuList.put(i,result);
 				  }
            	
 				} catch (JSONException e) {
 					e.printStackTrace();
 				} 
 			// With no entries, no download starts, checkdl never runs, the HUD stays visible and
 			// isHalt stays true.
 			if (menuList.length() > 0){
 				checkThumb();
 			}
 		}
 		
 		@Override
 		public void  onFailure(Throwable e, String content) {
 			e.printStackTrace();
 		}
 });
}
	
/**
 * Starts one AsyncTask per entry; tasks may finish in any order, and each reports through
 * onPostExecute to checkdl.
 */
public void checkThumb(){
	for (int i = 0 ; i<menuList.length();i++){
		JSONObject obj = null;
		try {
			obj = (JSONObject) menuList.get(i);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Download each thumbnail to internal storage as <id>.jpg
		new AsyncTask<JSONObject, Boolean, Boolean>(){
	    	
	    	@Override
	        protected Boolean doInBackground(JSONObject... params) {
	            JSONObject jobj = params[0];
	            
				try {
					
	            	// setupLayout later reads from this same getFilesDir()/<_id>.jpg path.
	            	String dirPath = getFilesDir() + "/" + jobj.getString("_id") + ".jpg";
	            	String theURL = jobj.getString("Thumb");
	            	URL url = new URL(theURL);
	                URLConnection conection = url.openConnection();
	                conection.connect();
	                // Both streams are closed however the copy ends.
	                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
	                        OutputStream output = new FileOutputStream(dirPath)) {

	                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
	                    byte data[] = new byte[1024];
	                    int count;
	                    while ((count = input.read(data)) != -1) {
	                        output.write(data, 0, count);
	                    }

	                    output.flush();
	                }
	                	            
	            } catch (JSONException e) {
					// A bad entry or any I/O error returns false, which counts as a failed
					// download rather than stopping the other tasks.
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
	      return true;
	 }
	@Override
    protected void onPostExecute(Boolean result) {
     super.onPostExecute(result);
             if(result){
            	 success += 1;
            	 checkdl();
             }else{
            	 fail += 1;
            	 checkdl(); 
             }
     }
 }.execute(obj);
  }
 }
	
public void checkdl(){
	// With 5 entries, 4 successes and 1 failure give 5, so the table is built once. The counters
	// are reset so a later round counts from zero.
	if (fail + success == menuList.length()){
		success = 0;
		fail = 0;
	
	        
		findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
		setupLayout();
	}
}

/**
 * Inflates a youtubelistcell row per entry and scans the children of its first RelativeLayout.
 * getClass().equals matches the exact class only, so subclasses of ImageView or TextView are
 * passed over.
 */
public void setupLayout(){
	
	TableLayout tl = (TableLayout)findViewById(R.id.theTableView);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	for(int i = 0; i < menuList.length();i++){
		TableRow tr = (TableRow) inflater.inflate(R.layout.youtubelistcell, null);
		RelativeLayout rl = (RelativeLayout) tr.getChildAt(0); 
		Boolean ok = false;
		for (int j = 0;j < rl.getChildCount();j++){
			 try {
				JSONObject obj = (JSONObject) menuList.get(i);
			
				 if (rl.getChildAt(j).getClass().equals(ImageView.class)) {
					    
					    String theTag = (String) rl.getChildAt(j).getTag();
					    if (theTag.equals("image")){
					    	
					    	ImageView iv = (ImageView) rl.getChildAt(j);
					    	String savepath = getFilesDir() + "/" + obj.getString("_id") + ".jpg";
					    	File file = new File(savepath);
					    	if (file.exists()){
					    		Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
					    		iv.setImageBitmap(img);
					    		ok = true;
					    	}
					    }
					}else{
						if (rl.getChildAt(j).getClass().equals(TextView.class)) {
							TextView tv = (TextView) rl.getChildAt(j);
							// Row tag is the menuList index, which function uses to find the
							// clicked entry.
							tr.setTag(i);
							tv.setText(obj.getString("Name"));
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A row is added only when its thumbnail file exists. Entries whose download failed are
		// left out, but the remaining tags still point at the right menuList index.
		if (ok){
			tl.addView(tr);
		}
	}
	isHalt = false;
}        

/**
 * v must be a row tagged by setupLayout; its index selects the entry whose _id and Name are passed
 * to YoutubeSingleViewActivity.
 */
public void function(View v){
	if (!isHalt){
		int tag = (Integer) v.getTag();
		try {
			JSONObject obj = (JSONObject) menuList.get(tag);
			Intent intent = new Intent (this , YoutubeSingleViewActivity.class);
			intent.putExtra("_id", obj.getString("_id"));
			intent.putExtra("bannerTitle", obj.getString("Name"));
			
			startActivity(intent); 
			overridePendingTransition(R.anim.push,0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}

public void back(View v){
	finish();
	overridePendingTransition(R.anim.pop,0);
}

public void share(View v){
	if (!isHalt){
		// Without a valid session, the authorize dialog runs first and its onComplete posts;
		// otherwise the post is made at once.
		if(!facebook.isSessionValid()){  
			loginAndPostToWall();
		}else{  
			postToWall();
		}  
	}
}

public void postToWall(){

	final Bundle params = new Bundle();
    params.putString("message", "Channel VTC");
    params.putString("link", "http://www.youtube.com/channelvtc");
   
    // The Facebook requests are network calls, so they run on this thread. Each Toast is sent back
    // to the UI thread with runOnUiThread.
    Thread mBg = new Thread(new Runnable(){

        public void run() {
            try {
               
                // The response of this first request is discarded; only the feed POST decides
                // which toast is shown.
                facebook.request("me"); 
                String response = facebook.request("me/feed", params, "POST"); 
                // A null, empty or "false" response, or an error object, is treated as a failed post.
                if (response == null || response.equals("") || response.equals("false") || new JSONObject(response).has("error")) 
                { 
                    uiActivity.runOnUiThread(new Runnable() { 
        		        public void run() {
        		        	Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享Channel VTC", Toast.LENGTH_SHORT).show();  
        		        }     
        		    });  
                } else{  
                    uiActivity.runOnUiThread(new Runnable() { 
        		        public void run() {
        		        	Toast.makeText(getBaseContext(), "你已成功在動態時報上分享了Channel VTC", Toast.LENGTH_SHORT).show();
        		        }     
        		    }); 
                }  
            } catch(Exception e){
            	uiActivity.runOnUiThread(new Runnable() { 
        	        public void run() {
        	        	Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享Channel VTC", Toast.LENGTH_SHORT).show();
        	        }     
        	    }); 
            	e.printStackTrace();
            }              
        }
    });  
    mBg.start(); 
}  

/**
 * Only onComplete saves the credentials and posts; the other three callbacks show the failure
 * toast.
 */
class LoginDialogListener implements Facebook.DialogListener { 
	public void onComplete(Bundle values) { 
	saveCredentials(facebook);  
	postToWall();
	} 
	public void onFacebookError(FacebookError error) {
		Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享Channel VTC", Toast.LENGTH_SHORT).show();
	} 	
	public void onError(DialogError error) { 
		Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享Channel VTC", Toast.LENGTH_SHORT).show();
	} 
	public void onCancel() { 
	    Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享Channel VTC", Toast.LENGTH_SHORT).show();
	}	
}  

public void loginAndPostToWall(){  
	// FORCE_DIALOG_AUTH makes the login use the dialog; its result also comes back through
	// onActivityResult.
	facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());  
}  
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// Routes the hardware back key through back() so the pop animation plays; returning true
		// skips the default handling.
		this.back(this.findViewById(R.id.homeButton));
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
@Override  
public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	// Every activity result is passed to the Facebook object, which completes an authorize flow
	// that left this activity.
	facebook.authorizeCallback(requestCode, resultCode, data);  
}
}
