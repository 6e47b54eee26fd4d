/*
 * Shows the app's main menu: a background and title chosen by the stored Tag, a grid of menu
 * buttons built from database rows, and a web banner that cycles through HTML supplied by the
 * server. onCreate fetches the banners, filters them by Tag on a background task and, when any
 * remain, starts a BannerTimer thread whose messages reach myHandler and setBanners on the UI
 * thread. When isReenter is set, by an intent extra or by openMenu, onResume shows a progress
 * overlay and runs a chain of server calls. The content check rewrites database tables, then
 * checkIconUpdate downloads icons into the files directory, then the overlay is hidden and
 * setupLayout rebuilds the grid. isEntering is shared by openMenu, setupLayout and the back key,
 * so a second tap does not launch another screen before onResume clears it.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Settings;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity {
	/**
	 * Set while a child screen is being opened; it blocks openMenu and the back-key dialog until
	 * onResume clears it.
	 */
	Boolean isEntering = false;
	/**
	 * Read from the launch intent and set by openMenu; onResume runs the update chain only when
	 * this is true.
	 */
	Boolean isReenter = false;
	MenuActivity uiActivity = this;
	/**
	 * Pending jump that setupLayout reads from the stored "flag" preference: 1 opens the news
	 * screen, 2 the ask screen, and any other value does nothing.
	 */
	int theflag = 0;
	
	/**
	 * Tag-filtered banners, replaced each time a getBanner call completes; setBanners reads it on
	 * the UI thread, and it stays null until the first fetch returns.
	 */
	private JSONArray bannersArray;
	/**
	 * Index of the next banner to show, advanced and wrapped by setBanners.
	 */
	private int currentBanner;
	public WebView banner;
	/** The banner timer started for this activity, stopped in onDestroy; null until started. */
	private BannerTimer bannerTimer;
	
	/**
	 * Shared tracker; openMenu starts a session and dispatches a page view before opening the
	 * web-based entries.
	 */
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Defaults to false, so a plain launch skips the update chain in onResume.
        isReenter = getIntent().getBooleanExtra("isReenter",false);
        
        setContentView(R.layout.activity_menu);
        

		
		banner = (WebView) findViewById(R.id.Menu_banner);
	    // A transparent background lets the layout behind show through the banner.
	    banner.setBackgroundColor(0x00000000);
	    // Swallow move events so the banner cannot be scrolled
	    banner.setOnTouchListener(new View.OnTouchListener() {
	    	  @Override
	    	  public boolean onTouch(View v, MotionEvent event) {
	    	    return (event.getAction() == MotionEvent.ACTION_MOVE);
	    	  }
	    	});
	    banner.setWebViewClient(new WebViewClient() {
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			if(url.startsWith("http://")){
					Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("theUrl", url);
			        startActivity(intent);
			        overridePendingTransition(R.anim.push, 0);
    			}
    			return true;
			}
    	});
	    
	    // Falls back to -1 when the stored Tag cannot be read, and that value is then passed to
	    // tagChecker as is.
	    int tag=-1;
		try {
			tag= JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final int theTag = tag;
		// The filtering runs in an AsyncTask because each entry makes a database check; the kept
		// list comes back to onPostExecute on the UI thread.
		WebService.initWS(getBaseContext(), WebService.WebserviceType.getBanner, null,
				new JsonHttpResponseHandler(){
					
					public void onSuccess(JSONArray response) {
						new AsyncTask<JSONArray, JSONArray, JSONArray>() {
							
							protected JSONArray doInBackground(JSONArray... params) {
								JSONArray jobj = params[0];
								JSONArray resultArray = new JSONArray();
								int j =0; 
								// Kept entries are packed at index j. With five entries where the
								// second and fourth fail tagChecker, the result holds three
								// entries at 0, 1 and 2. An entry whose JSON cannot be read is
								// skipped.
								for(int i=0;i<jobj.length();i++){
									try {
										JSONObject obj = jobj.getJSONObject(i);
										DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
										if(dbHelper.tagChecker(obj.getInt("Tag"), theTag)){
											resultArray.put(j, obj);
											j++;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
								return resultArray;
							}
							protected void onPostExecute(JSONArray result) {
								bannersArray = result;
								// The timer starts only when at least one banner survives the
								// filter; with none, the banner keeps the visibility the layout
								// gave it.
								if(bannersArray.length()>0){
									BannerTimer banner = new BannerTimer(uiActivity);
							    	banner.start();
							    	// Kept so that onDestroy can interrupt the thread.
							    	bannerTimer = banner;
								}
								super.onPostExecute(result);
							}
						}.execute(response);
						
					};
					
				    public void onFailure(final Throwable e, String content) {
				    	e.printStackTrace();
				    	
				    }
				});
		
	    // Builds the grid at once from the local database, without waiting for the banner call.
	    setupLayout();
	    
	    
       
    }
    
    
	@Override
	protected void onResume() {
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
		super.onResume();
		// Cleared on each return, so menu taps and the back dialog work again.
		isEntering = false;
		
		// Without isReenter the method stops here. The overlay shown here stays up until one of
		// checkIconUpdate's callbacks hides it.
		if(isReenter)findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
		
		else return;
		
		// Makes sure the database exists and opens before the update calls write to it. A failed
		// creation ends in an Error, and the helper is closed again right away.
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
    	 
    	try {	
    		myDbHelper.createDataBase();
    	} catch (IOException ioe) {
    		throw new Error("Unable to create database");
    	}
    	 
    	try {
    		myDbHelper.openDataBase();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	
    	myDbHelper.close();
		
		// Check update
		int tag=-1;
		
		String LastUpdate = "";
		try {
			// The request body is {"LastUpdate": stored stamp}; if the stamp cannot be read, the
			// body stays empty.
			JSONObject temp = new JSONObject().put("LastUpdate", JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "LastContentUpdate").getString("LastContentUpdate"));
			LastUpdate = temp.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		StringEntity postEntity = null;
		try {
			postEntity = new StringEntity(LastUpdate,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An applied update, no update and a failed call all end in checkIconUpdate, so icons are
		// checked only after content.
		WebService.initWS(this.getBaseContext(), WebService.WebserviceType.checkContentUpdate, postEntity,
				new JsonHttpResponseHandler(){
				    public void onSuccess(final JSONObject response) {
				    	try {
							final Boolean IsUpdated = response.getBoolean("IsUpdated");
					    	if(IsUpdated){
					    		new AsyncTask<JSONObject, Boolean, Boolean>() {
					    			protected Boolean doInBackground(JSONObject... params) {
										JSONObject jobj = params[0];
										 
											try {
												// Result and Updated are parallel arrays held as
												// JSON strings: Updated[i] is itself a JSON array
												// string of rows for table Result[i].
												JSONArray tableName = new JSONArray(jobj.getString("Result"));
												JSONArray Updated = new JSONArray(jobj.getString("Updated"));
												//get Data
												final DataBaseHelper myDbHelper = new DataBaseHelper(getBaseContext());
												DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
												// Between startInsertBatchToDB and
												// endInsertBatchToDB, each listed table is emptied
												// with deleteDB and refilled from its rows, so rows
												// the server leaves out are gone afterwards.
												dbHelper.startInsertBatchToDB();
												for(int i=0;i<tableName.length();i++){
													JSONArray UpdatedContent = new JSONArray(Updated.getString(i));
													
													dbHelper.deleteDB(tableName.getString(i));
													for(int j=0;j<UpdatedContent.length();j++){
														dbHelper.insertBatchToDB(tableName.getString(i),DBContentHelper.getContentValuesWithJsonObject(UpdatedContent.getJSONObject(j)));
													}
												}
												dbHelper.endInsertBatchToDB();
												Calendar c = Calendar.getInstance();
												SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												// The saved stamp is ten minutes before the local
												// time of the update, in yyyy-MM-dd HH:mm:ss form.
												// An update finished at 14:05:00 stores a stamp
												// ending 13:55:00, so the next check posts that
												// earlier point.
												c.add(Calendar.MINUTE, -10);
												String formattedDate = df.format(c.getTime());
												JSONObject item = new JSONObject();
												try {
													item.put("LastContentUpdate", formattedDate);
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												// Saved only after all tables were written. A
												// JSONException while parsing skips the save, and
												// onPostExecute still moves on to the icon check.
												JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "LastContentUpdate", item);
												
												return null;
											} catch (JSONException e) {
												e.printStackTrace();
											}
											return null;
					    			}
									
					    			protected void onPostExecute(Boolean result) {
										checkIconUpdate();
										
										super.onPostExecute(result);
					    			}
					    		}.execute(response);
					    		
					    	}else{
					    		checkIconUpdate();
					    	}
				    	} catch (JSONException e) {
							e.printStackTrace();
						}
				    }
				    public void onFailure(final Throwable e, String content) {
				    	e.printStackTrace();
				    	checkIconUpdate();
				    }
				});
		
		
		
		
		try {
			tag= JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final int theTag = tag;
		// A second banner fetch on return. Its result replaces bannersArray without starting
		// another timer, so the timer started in onCreate, if any, shows the new list.
		WebService.initWS(getBaseContext(), WebService.WebserviceType.getBanner, null,
				new JsonHttpResponseHandler(){
					
					public void onSuccess(JSONArray response) {
						new AsyncTask<JSONArray, JSONArray, JSONArray>() {
							
							protected JSONArray doInBackground(JSONArray... params) {
								JSONArray jobj = params[0];
								JSONArray resultArray = new JSONArray();
								int j =0; 
								for(int i=0;i<jobj.length();i++){
									try {
										JSONObject obj = jobj.getJSONObject(i);
										DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
										if(dbHelper.tagChecker(obj.getInt("Tag"), theTag)){
											resultArray.put(j, obj);
											j++;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
								return resultArray;
							}
							protected void onPostExecute(JSONArray result) {
								bannersArray = result;
								super.onPostExecute(result);
							}
						}.execute(response);
					}
					
				    public void onFailure(final Throwable e, String content) {
				    	e.printStackTrace();
				    }
				});
	
	}
    
    
	/**
	 * Posts the stored LastIconUpdate stamp to the icon check and downloads any listed icons on a
	 * background task. Each callback that is reached ends by hiding the overlay and rebuilding the
	 * grid with setupLayout, so new icons appear.
	 */
	public void checkIconUpdate(){
		String LastUpdate = "";
		try {
			JSONObject temp = new JSONObject().put("LastUpdate", JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "LastIconUpdate").getString("LastIconUpdate"));
			LastUpdate = temp.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		StringEntity postEntity = null;
		try {
			postEntity = new StringEntity(LastUpdate,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		WebService.initWS(MenuActivity.this.getBaseContext(), WebService.WebserviceType.checkIconUpdate, postEntity,
				new JsonHttpResponseHandler(){
				    public void onSuccess(JSONObject response) {
				    	try {
							Boolean IsUpdated = response.getBoolean("IsUpdated");
							
					    	if(IsUpdated){
					    		new AsyncTask<JSONObject, Boolean, Boolean>() {
					    			protected Boolean doInBackground(JSONObject... params) {
										JSONObject jobj = params[0];
										Boolean b;
										try {
											JSONArray tableName = new JSONArray(jobj.getString("Result"));
											JSONArray Updated = new JSONArray(jobj.getString("Updated"));
											int success = 0;
											int fail = 0;
											int total = 0;
											int i,j;
											
											// The first pass only counts the icons, so the result
											// can compare total with success plus fail.
											for(i=0;i<tableName.length();i++){
												JSONArray UpdatedContent = new JSONArray(Updated.getString(i));
												total += UpdatedContent.length();
											}
											
											//Download Image
											for(i=0;i<tableName.length();i++)
											{
												JSONArray UpdatedContent = new JSONArray(Updated.getString(i));
												for(j=0;j<UpdatedContent.length();j++)
												{
													try{
														// Each icon goes to filesDir/<table>/<id>/icon.png.
														// For table Menu and id 3 that is
														// filesDir/Menu/3/icon.png, the path setupLayout
														// looks for.
														String dirPath = MenuActivity.this.getFilesDir() + "/" + tableName.getString(i);
														String iconDirPath = dirPath + "/" + UpdatedContent.getString(j);
														// Both directory names come from the server
														// response. A name that resolves outside the files
														// directory, such as one using "..", is rejected and
														// counted as a failure before any directory is made.
														if (!isInsideDir(MenuActivity.this.getFilesDir(), new File(dirPath))
																|| !isInsideDir(MenuActivity.this.getFilesDir(), new File(iconDirPath))) {
															throw new IOException("Icon path outside files directory: " + iconDirPath);
														}
														 
														if (!new File(dirPath).exists()) {
															new File(dirPath).mkdirs();
														 	   }
														dirPath += "/" + UpdatedContent.getString(j);
														if (!new File(dirPath).exists()) {
															new File(dirPath).mkdirs();
														 	   }
														URL url = new URL(CommonUtilites.serverRoot(getBaseContext())+"/uploads/"+tableName.getString(i)+"/"+UpdatedContent.getString(j)+"/icon@2x.png");
														URLConnection conexion = url.openConnection();
														conexion.connect();
					
														String pdfpath = dirPath+"/icon.png";
														// Both streams are closed however the copy ends.
														try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
																OutputStream output = new FileOutputStream (pdfpath)) {
					
															// Copies in 1024-byte chunks until read returns -1.
															// Any exception for this icon, from the network or
															// the file, adds to fail, and the loop goes on to
															// the next icon.
															byte data[] = new byte[1024];
															int count; 
															while ((count = input.read(data)) != -1 ) { 
															output.write(data, 0, count); 
															} 
															output.flush(); 
														}
														success++;
													}catch(Exception e){
														fail++;
														e.printStackTrace();
													}
												}
											}
											// With every icon counted, the result is true only
											// when none failed. For example, a total of 4 with 3
											// successes and 1 failure gives false, so
											// LastIconUpdate is not advanced and the old stamp is
											// posted again next time.
											if(total==success+fail && fail>0) b = false;
											else if(total==success+fail) b = true;
											else b = false;
										} catch (JSONException e) {
											// A malformed Result or Updated array also gives
											// false.
											e.printStackTrace();
											b=false;
										}
										return b;
					    			}
									
					    			protected void onPostExecute(Boolean result) {
										super.onPostExecute(result);
										
										// Unlike the content stamp, this one is the current time
										// with no offset.
										if(result){
											Calendar c = Calendar.getInstance();
											SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											String formattedDate = df.format(c.getTime());
											JSONObject item = new JSONObject();
											try {
												item.put("LastIconUpdate", formattedDate);
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
											JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "LastIconUpdate", item);
										}
										
										// The grid is rebuilt whatever the result, so icons that
										// did download show even when the stamp was not saved.
										findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
										setupLayout();
										
					    			}
					    		}.execute(response);
					    		
					    	}else{
					    		findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
								setupLayout();
					    	}
					    	
					    	
				      
				    	} catch (JSONException e) {
							e.printStackTrace();
						}

				    }
				    public void onFailure(final Throwable e, String content) {
				    	e.printStackTrace();
				    	findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
						setupLayout();
				    }
				});
	}
    
    /**
     * Rebuilds the background, title and button grid from the stored Tag and the menu table, then
     * acts on any pending jump in the flag preference. onCreate and the end of the icon chain both
     * call it.
     */
    public void setupLayout(){
    	int tag=-1;
        try {
			tag= JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        ImageView bg = (ImageView) findViewById(R.id.bg);
        // Tags 0 to 5 pick a background; any other value, including the -1 fallback, leaves the
        // current image.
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
       
        
        TextView bannerTitle = (TextView) findViewById(R.id.bannertitle);
        DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
        bannerTitle.setText(dbHelper.getTagName(tag));
         
		ArrayList<HashMap<String,Object>> menuList = new ArrayList<HashMap<String,Object>>();
		menuList = dbHelper.getAllMenu();
		
        LinearLayout theBase =(LinearLayout) findViewById(R.id.menullBase);
     	// All rows are removed first, so repeated calls do not stack copies of the grid.
     	theBase.removeAllViews();
     	int flag = 0;
     	LinearLayout rowll = null;
     	
     	// A new row starts when the count of shown buttons is a multiple of three, checked before
     	// the entry's IsShown flag. With four shown entries, buttons one to three fill the first
     	// row and the fourth starts a second.
     	for(int i=0;i<menuList.size();i++){
     		//Add New row
     		if(flag%3==0){
     			rowll = new LinearLayout(this);
     			rowll.setOrientation(LinearLayout.HORIZONTAL);
     			RelativeLayout.LayoutParams rowllparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
     			rowll.setLayoutParams(rowllparams);
     			    			
     			LinearLayout Base =(LinearLayout) findViewById(R.id.menullBase);
     			Base.addView(rowll);
     		}
     		
     		
     		// IsShown is cast to Boolean, so each menu row must carry it.
     		if((Boolean) menuList.get(i).get("IsShown")){
     			flag++;
     			
		     	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        LinearLayout b = (LinearLayout)inflater.inflate(R.layout.menu_button, null);
		        // Children of the inflated menu_button are matched by exact class: an ImageButton
		        // gets the icon, a Button gets the id tag and the name, and subclasses of either
		        // are left alone.
		        for (int j=0; j<b.getChildCount();j++ ) {
		        	if (b.getChildAt(j).getClass().equals(ImageButton.class)) {
		        		ImageButton ib = (ImageButton) b.getChildAt(j);
	        			String savepath = getFilesDir() + "/Menu/"+ menuList.get(i).get("_id") + "/icon.png";
	        			File file = new File(savepath);
	        			
	        			// A downloaded icon takes priority. Otherwise the _id, which must be a
	        			// numeric string, picks a bundled icon for ids 1 to 12, and any other id
	        			// leaves the button's own image.
	        			if(file.exists()) {
			        		Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
			        		ib.setTag(menuList.get(i).get("_id"));
			        		ib.setImageBitmap(img);
	        			}else{
		        			switch (Integer.parseInt((String)menuList.get(i).get("_id"))) {
							case 1:
								ib.setImageResource(R.drawable.icon1);
								break;
							case 2:
								ib.setImageResource(R.drawable.icon2);
								break;
							case 3:
								ib.setImageResource(R.drawable.icon3);
								break;
							case 4:
								ib.setImageResource(R.drawable.icon4);
								break;
							case 5:
								ib.setImageResource(R.drawable.icon5);
								break;
							case 6:
								ib.setImageResource(R.drawable.icon6);
								break;
							case 7:
								ib.setImageResource(R.drawable.icon7);
								break;
							case 8:
								ib.setImageResource(R.drawable.icon8);
								break;
							case 9:
								ib.setImageResource(R.drawable.icon9);
								break;
							case 10:
								ib.setImageResource(R.drawable.icon10);
								break;
							case 11:
								ib.setImageResource(R.drawable.icon11);
								break;
							case 12:
								ib.setImageResource(R.drawable.icon12);
								break;
							default:
								break;
							}
	        			}
		        	}else if (b.getChildAt(j).getClass().equals(Button.class)){
		        		Button tb = (Button) b.getChildAt(j);
		        		// The tag carries the menu _id string that openMenu parses to choose a
		        		// screen.
		        		tb.setTag(menuList.get(i).get("_id"));
		        		tb.setText((CharSequence) menuList.get(i).get("Name"));
		        	}
		        	  
		      	}
		        rowll.addView(b);
     		}
     	}
         
        try {
			theflag= JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "flag").getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Intent intent;
        // The stored flag is reset to 0 before the screen starts, so the jump happens once.
        // isEntering is set as in openMenu, so taps and the back dialog wait for onResume.
        switch(theflag){
        case 1:
        	//News
        	JSONObject noti = new JSONObject();
			try {
				noti.put("flag", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONSharedPreferences.saveJSONObject(this, "vtcMobileApp", "flag", noti);
        	isEntering = true;
        	intent = new Intent(this, NewsActivity.class);
        	startActivity(intent);
        	overridePendingTransition(R.anim.push, 0);
        	break;
        case 2:
        	//AskVWAActivity
        	JSONObject noti2 = new JSONObject();
			try {
				noti2.put("flag", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONSharedPreferences.saveJSONObject(this, "vtcMobileApp", "flag", noti2);
        	isEntering = true;
        	intent = new Intent(this, AskVWAActivity.class);
        	startActivity(intent);
        	overridePendingTransition(R.anim.push, 0);
        	break;
        default: break;
        }
    }
    
    /**
     * Compares canonical paths, with "." and ".." and links resolved, against the base plus a
     * trailing separator. With base /data/files, /data/files/Menu/3 passes, while /data/files2/x
     * and the base itself fail.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
    	String basePath = base.getCanonicalPath() + File.separator;
    	return target.getCanonicalPath().startsWith(basePath);
    }
    
    /**
     * Created with the activity on the UI thread, so the messages BannerTimer sends run setBanners
     * on that thread.
     */
    Handler myHandler = new Handler(){
    	public void handleMessage(Message msg){
	 		    setBanners();
    			super.handleMessage(msg);
    	}
    };
    private void setBanners(){
		// Hides the banner when the latest fetch kept nothing and shows it otherwise.
		if(bannersArray.length()==0){
        	banner.setVisibility(View.INVISIBLE);
          
  		}else{
			banner.setVisibility(View.VISIBLE);
  		}
        // Wraps the index: with 3 banners the order is 0, 1, 2, 0, 1 and so on. An index past a
        // list that a refresh shortened wraps too.
        if(currentBanner>=bannersArray.length()) currentBanner = 0;
        
        
		String bannerHTML = null;
		try {
			bannerHTML = bannersArray.getJSONObject(currentBanner).getString("html");
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The HTML is loaded as data with a fixed base URL; links inside it go through the
		// WebViewClient set in onCreate.
		banner.loadDataWithBaseURL("fake://not/needed",bannerHTML, "text/html", "utf-8","");
		
		// Advanced after loading, so the next tick shows the following banner.
		currentBanner++;
    }
	
    
	/**
	 * Posts to myHandler every 5 seconds until interrupted by onDestroy, so the first banner
	 * appears 5 seconds after start. The WebView is changed only inside the handler, on the thread
	 * that created it.
	 */
	public class BannerTimer extends Thread{
		/**
		 * The activity whose handler receives the ticks; the thread holds it until it is
		 * interrupted.
		 */
		MenuActivity activity;
		int currentBanner = 0;
		public BannerTimer(MenuActivity theActivity) {
			activity = theActivity;
		}
		public void run(){
			while (true){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) { 
					return;
				}
				activity.myHandler.sendEmptyMessage(0);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows an exit dialog only when no screen is being opened. In both cases the
		// key is reported as unhandled and is not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	    
			if(!isEntering){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);        	    
        	    builder.setCancelable(true);
        	    builder.setTitle("離開中學生升學必備app?");
        	    builder.setInverseBackgroundForced(true);
        	    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					            	    	
					public void onClick(DialogInterface dialog, int which) {            	    		
						dialog.dismiss();
						// The positive button sends the user to the home screen with a HOME intent
						// in a new task; this activity is not finished.
						Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uiActivity.startActivity(startMain); 
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	dialog.dismiss();
            	    }
        	    });
                AlertDialog alert = builder.create();
        	    alert.show();
			}
    	    return false;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the banner timer, which would otherwise run on and keep this activity.
		if (bannerTimer != null) bannerTimer.interrupt();
	}
	
	/**
	 * Click handler that parses a view's tag as an integer and maps it to a screen. Tags 1 to 13
	 * are handled, and the push animation runs after the switch.
	 */
	public void openMenu(View v) {
		
		// The guard makes repeated taps open one screen; isReenter makes the next onResume run the
		// update chain.
		if(!isEntering){
			isEntering = true;
			int tag = Integer.parseInt((String) v.getTag());
			isReenter = true;
			    Intent intent;
			    switch(tag) {
			        case 1:
			        	intent = new Intent(this, OpenDayMenuActivity.class);
			        	startActivity(intent);
			        	break;
			        case 2:
			        	intent = new Intent(this, EventActivity.class);
			        	startActivity(intent);
			        	break;
			        case 3:
			        	intent = new Intent(this, CalViewActivity.class);
			        	startActivity(intent);
			        	break;
			        case 4:
			        	intent = new Intent(this, AdmissionActivity.class);
			        	startActivity(intent);
			        	break;
			        case 5:
			        	
			        	// Entries 5, 9 and 13 open web pages in WebViewActivity and log a page
			        	// view first; 5 and 13 read their URL from the link table.
			        	tracker.startNewSession("UA-XXXXXXXX-X", this);
			        	tracker.trackPageView("課程資料");
						tracker.dispatch();
			        	DataBaseHelper dbHelper2 = new DataBaseHelper(getBaseContext());
    					intent = new Intent(this, WebViewActivity.class);
				        intent.putExtra("theUrl", dbHelper2.getLink("Course"));
				        startActivity(intent);
			        	break;
			        case 6:
			        	intent = new Intent(this, LeafletActivity.class);
			        	startActivity(intent);
			        	break;
			        case 7:
			        	intent = new Intent(this, NewsActivity.class);
			        	startActivity(intent);
			        	break;
			        case 8:
			        	intent = new Intent(this, AskVWAActivity.class);
			        	startActivity(intent);
			        	break;
			        case 9:
			        	tracker.startNewSession("UA-XXXXXXXX-X", this);
			        	tracker.trackPageView("粉絲專頁");
						tracker.dispatch();
						intent = new Intent(this, WebViewActivity.class);
						intent.putExtra("theUrl", "http://fanpage.example/page");
						startActivity(intent);
			        	break;
			        case 10:
			        	intent = new Intent(this, YoutubeActivity.class);
			        	startActivity(intent);
			        	break;
			        case 11:
			        	DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
			        	intent = new Intent(this, ContactViewActivity.class);
			        	// The contact screen gets its title from the menu name for id 11 and the
			        	// full contact list as an extra.
			        	intent.putExtra("bannerTitle", dbHelper.getMenuName(11));
			        	intent.putExtra("data", dbHelper.getAllContact());
						startActivity(intent);
			        	break;
			        case 12:
			        	intent = new Intent(this, SettingActivity.class);
			        	startActivity(intent);
			        	break;
			        case 13:
			        	tracker.startNewSession("UA-XXXXXXXX-X", this);
			        	tracker.trackPageView("面試攻略");
						tracker.dispatch();
						DataBaseHelper dbHelper1 = new DataBaseHelper(getBaseContext());
						intent = new Intent(this, WebViewActivity.class);
						intent.putExtra("theUrl", dbHelper1.getLink("InterviewTips"));
				        startActivity(intent);
			        	break;
			    }
			    overridePendingTransition(R.anim.push, 0);
		}
		
	}
	
}
