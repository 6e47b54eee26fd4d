/*
 * Shows a swipeable pager of YouTube videos for the item id passed in the launching intent, and
 * lets the user open a video or share it on Facebook. onCreate picks a background from a stored
 * tag, restores saved Facebook credentials and posts the id to a web service. The response items
 * are flattened into menuList entries holding a title, description, video id and thumbnail URL.
 * checkThumb then starts one background download per entry into the app's files directory, and the
 * success and fail counters let checkdl wait for every download before setupLayout builds the
 * pages. share does nothing until setupLayout clears isHalt; after that it logs in if needed,
 * posts the current page's link on a background thread and reports the outcome with a toast.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eightbitcloud.pagingscroller.PageIndicator;
import com.eightbitcloud.pagingscroller.Pager;
import com.facebook.Settings;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeSingleViewActivity extends Activity {
	// facebook
	private Facebook facebook;
	/**
	 * Permission requested by the authorize dialog in loginAndPostToWall.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };
	/**
	 * TOKEN and EXPIRES are keys inside the preferences file named KEY; saveCredentials writes
	 * them and restoreCredentials reads them back.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	
	/**
	 * Filled by onSuccess with one object per response item, keyed SubjectTitle, uTubeText,
	 * uTubeURL (a bare video id) and Thumb; the index is also the button tag that playutube and
	 * postToWall look up.
	 */
	JSONArray menuList; 
	private PageIndicator indicator;
	private Pager youtubePager;
	
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	public int currentPage = 0;
	/**
	 * Stays true until setupLayout finishes, so taps on share are ignored while pages load.
	 */
	Boolean isHalt = true;
	/**
	 * Count finished thumbnail downloads; checkdl compares their sum with menuList's length and
	 * resets both to zero when they match.
	 */
	int success = 0, fail = 0; 
    /**
     * Gives the background thread in postToWall a handle for runOnUiThread.
     */
    Activity uiActivity = this;
    
	/**
	 * Stores the current token and expiry so a later onCreate can reuse the session; returns the
	 * result of commit.
	 */
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit(); 
	}

	/**
	 * With nothing saved, a null token and expiry 0 are set, the session is invalid and false is
	 * returned, so share goes through login.
	 */
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_single_view);
		
		// If loading throws, tag stays -1; -1 or any value outside 0 to 5 matches no case and the
		// layout's own background stays.
		int tag = -1;
		try {
			tag = JSONSharedPreferences.loadJSONObject(YoutubeSingleViewActivity.this, "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ImageView bg = (ImageView)findViewById(R.id.bg);
		switch(tag){
			case 0:bg.setImageResource(R.drawable.bg0);break;
			case 1:bg.setImageResource(R.drawable.bg1);break;
			case 2:bg.setImageResource(R.drawable.bg2);break;
			case 3:bg.setImageResource(R.drawable.bg3);break;
			case 4:bg.setImageResource(R.drawable.bg4);break;
			case 5:bg.setImageResource(R.drawable.bg5);break;
		}
		
		// The result of restoreCredentials is not used here; share checks session validity at tap
		// time.
		facebook = new Facebook(getResources().getString(R.string.app_id));
		restoreCredentials(facebook);
		
		Intent intent = getIntent();
		TextView bannerTitle = (TextView)findViewById(R.id.bannertitle);
		bannerTitle.setText(intent.getStringExtra("bannerTitle"));
		
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView(intent.getStringExtra("bannerTitle"));
		tracker.dispatch();
		
		menuList = new JSONArray();
		StringEntity postEntity = null;
		try {
			// The request body is the raw _id extra as UTF-8 text; if the encoding exception
			// fires, postEntity stays null and is passed on as is.
			postEntity = new StringEntity(intent.getStringExtra("_id"), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		WebService.initWS(this, WebService.WebserviceType.getYoutubeVideo, postEntity, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Each item needs snippet.title, description, resourceId.videoId and
					// thumbnails.default.url; a missing key throws and ends the loop, keeping
					// entries already added. The replace turns escaped "\/" into "/".
					JSONArray JSONEntryArray = new JSONArray();
					JSONEntryArray = response.getJSONArray("items");
					JSONObject result;
					JSONObject obj;
					for(int i=0;i<JSONEntryArray.length();i++){
						result = new JSONObject();
						
						obj = (JSONObject) JSONEntryArray.get(i);
						result.put("SubjectTitle", obj.getJSONObject("snippet").getString("title"));
						result.put("uTubeText", obj.getJSONObject("snippet").getString("description"));
						result.put("uTubeURL", obj.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId").replace("\\/", "/"));
						result.put("Thumb", obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default").getString("url").replace("\\/", "/"));
						
						menuList.put(i, result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With no entries checkThumb is not called, so checkdl and setupLayout never run
				// and the HUD is left visible.
				if(menuList.length()>0){
					checkThumb();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String content) {
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Starts every download at once; each task reports back in onPostExecute on the UI thread, so
	 * the shared counters are only touched there.
	 */
	public void checkThumb(){
		JSONObject obj;
		for(int i=0; i< menuList.length(); i++){
			obj = null;
			try {
				obj = (JSONObject) menuList.get(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			class DownloadForegourndHandler extends AsyncTask<JSONObject,Boolean,Boolean>{
				
				@Override
				protected Boolean doInBackground(JSONObject... params) {
					Boolean b = null;
					JSONObject jobj = params[0];
					try {
						// The file is named after the video id, so id "abc" gives abc.jpg in the
						// files directory, the same name setupLayout looks up.
						File dirPath = thumbFile(jobj.getString("uTubeURL"));
						if (dirPath == null) {
							throw new IOException("Thumbnail path outside files directory");
						}
						String theURL = jobj.getString("Thumb");
						URL url = new URL(theURL);
						
						URLConnection conection = url.openConnection();
						conection.connect();

						// input stream to read file - with 8k buffer, and output stream to write
						// file; both are closed however the copy ends
						try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
								OutputStream output = new FileOutputStream(dirPath)) {

							// Copies in 1024-byte chunks; count is the bytes read, or -1 at end of
							// stream.
							byte data[] = new byte[1024];

							int count;
							while ((count = input.read(data)) != -1) {
								// writing data to file
								output.write(data, 0, count);
							}

							// flushing output
							output.flush();
						}
						
						b = true;
					} catch (JSONException e) {
						e.printStackTrace();
						b = false;
					} catch (IOException e) {
						e.printStackTrace();
						b = false;
					}
					return b;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Both branches call checkdl, so whichever task finishes last triggers the
					// layout.
					if(result){
						success++;
						checkdl();
					} else {
						fail++;
						checkdl();
					}
				}
			}
			
			DownloadForegourndHandler d = new DownloadForegourndHandler();
			d.execute(obj); 
			
		}
	}
	
	/**
	 * Returns the file only when its canonical path stays under getFilesDir, otherwise null. The
	 * separator is appended so a sibling such as "files2" does not pass the prefix test for
	 * "files"; for example id "a" resolves to files/a.jpg, which starts with "files/" and is
	 * returned.
	 */
	private File thumbFile(String videoId) {
		File base = getFilesDir();
		File file = new File(base, videoId + ".jpg");
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Example: with 5 entries, 3 successes and 2 failures, the fifth callback makes 5 == 5, so the
	 * layout is built once and the counters reset.
	 */
	public void checkdl(){
		if((fail + success) == menuList.length()){
			success = fail = 0;
			findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
			setupLayout();
		}
	}
	
	/**
	 * Each entry's page is inflated and filled but added only if its thumbnail file exists, so
	 * page position and menuList index can differ: with entries 0, 1, 2 and no thumbnail for 1,
	 * the two pages carry tags 0 and 2.
	 */
	public void setupLayout(){
		youtubePager = (Pager) findViewById(R.id.youtube_pager);
		
		for (int i=0; i < menuList.length(); i++) 
    	{
    		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
    		View v = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.youtubepage, null);
    		ImageView imgCat = (ImageView) v.findViewById(R.id.youtubeimage);
    		ImageView btn =  (ImageView) v.findViewById(R.id.youtubeBtn);
            TextView txtTitle = (TextView) v.findViewById(R.id.youtubetitle);
            TextView txtContent = (TextView) v.findViewById(R.id.youtubeDes);
            // Lets long descriptions scroll inside their text view.
            txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            
            Boolean ok = false; 
            
            try {
        		JSONObject obj = (JSONObject) menuList.get(i);
        		File file = null;
        		file = thumbFile(obj.getString("uTubeURL"));
        		if(file != null && file.exists()){
        			Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
        			imgCat.setImageBitmap(img);
        			ok = true;
        		}
        		
        		btn.setTag(i);
        		txtTitle.setText(obj.getString("SubjectTitle"));
        		txtContent.setText(obj.getString("uTubeText"));
        		
        	} catch (JSONException e) { e.printStackTrace(); }
            
            // only pages whose thumbnail was downloaded are shown
            if(ok){
            	youtubePager.addPage(v);
            }
        }
    	
		// The indicator is bound after all pages are added.
		indicator = (PageIndicator) findViewById(R.id.youtube_indicator);
		indicator.setPager(youtubePager);
		// From here on share acts on taps.
		isHalt = false;
    }
	
	public void back(View v) {
	    finish();
	    overridePendingTransition(R.anim.pop, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result;
	    // Back goes through back so the pop animation plays.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	back(findViewById(R.id.homeButton));
	        result = true;
	    } else {
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
	
	public void playutube(View v) {
		// The tag set in setupLayout is the entry's menuList index.
		int theTag = (Integer)v.getTag();
		try {
    		JSONObject obj = (JSONObject) menuList.get(theTag);
    		// uTubeURL holds only the id, so the full watch URL is built here.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + obj.getString("uTubeURL"))));
    		overridePendingTransition(R.anim.push, 0);
        } catch (JSONException e) { e.printStackTrace(); }
    }
	
	public void share(View v){
		// When isHalt is true the inner if is skipped and nothing happens.
		if(!isHalt)
		if (!facebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			postToWall();
		}
	}
	
	/**
	 * Params are built on the UI thread before the thread starts; if a JSONException is caught,
	 * they may lack message or link and the request is still sent.
	 */
	public void postToWall() {
		// post on user's wall.
		final Bundle params = new Bundle();
		JSONObject obj; 
		try {
			// The shown page's button tag is its menuList index, since pages without a thumbnail
			// are skipped. With no page shown there is nothing to share.
			View page = youtubePager.getPage(youtubePager.getCurrentPage());
			if (page == null) return;
			obj = (JSONObject) menuList.get((Integer) page.findViewById(R.id.youtubeBtn).getTag());
			params.putString("message", obj.getString("SubjectTitle"));
			params.putString("link", "http://www.youtube.com/watch?v=" + obj.getString("uTubeURL"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Both network requests run off the UI thread, and each toast is posted back through
		// uiActivity.
		Thread mBg = new Thread(new Runnable() {
			public void run() {
		        try {
		            // The result of this request is not used; only the feed post's response
		            // decides the toast.
		            facebook.request("me");
		            String response = facebook.request("me/feed", params, "POST");
		            // A null, empty or "false" response, or an error object, is treated as a failed post.
		            if (response == null || response.equals("") || response.equals("false") || new JSONObject(response).has("error")) {
		            	uiActivity.runOnUiThread(new Runnable() {
	        		        public void run() {
	        		        	Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這條影片", Toast.LENGTH_SHORT).show();
	        		        }
	        		    });
		            } else {
		            	uiActivity.runOnUiThread(new Runnable() {
	        		        public void run() {
		        		        Toast.makeText(getBaseContext(), "你已成功在動態時報上分享了這條影片", Toast.LENGTH_SHORT).show();
		        		    }
		        		});
		            	}
		        } catch (Exception e) {
		            uiActivity.runOnUiThread(new Runnable() {
		        	    public void run() {
		        	        Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這條影片", Toast.LENGTH_SHORT).show();
		        	    }
		        	});
		            e.printStackTrace();
		        }
	    	}
		});
		mBg.start();
	}

	/**
	 * The outcome arrives in LoginDialogListener once onActivityResult hands the result to the
	 * SDK.
	 */
	public void loginAndPostToWall() {
		facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results so the SDK can finish an authorize started by loginAndPostToWall.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the analytics session started in onCreate.
		tracker.stopSession();
	}
	
	/**
	 * On success it saves the credentials and then posts; each failure path shows the same failure
	 * toast.
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			postToWall();
		}
		
	    public void onFacebookError(FacebookError e) {
	    	Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這條影片", Toast.LENGTH_SHORT).show();
	    }
	    
	    public void onError(DialogError e) {
	    	Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這條影片", Toast.LENGTH_SHORT).show();
	    }
	    
	    public void onCancel() {
	    	Toast.makeText(getBaseContext(), "對不起！你未能在動態時報上分享這條影片", Toast.LENGTH_SHORT).show();
	    }
	}
}
