/*
 * Runs the splash screen: it prepares local state, then syncs data with the server before moving
 * on. onCreate retries push registration if an earlier failure was recorded, copies and opens the
 * database, stores a random GUID once, and posts the stored LastContentUpdate time to the content
 * check. checkIconUpdate runs after that call fails, or after its IsUpdated flag is read and any
 * table update finishes. checkIconUpdate calls goToNextView as soon as the icon check answers, and
 * icon downloads continue in the background. goToNextView leaves the splash only once a content
 * timestamp has been stored.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.Settings;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Holds the launching intent's "flag" extra, or 0, for goToNextView to forward to
	 * MenuActivity; onActivityResult overwrites it with the request code.
	 */
	int flag;
	@Override
    protected void onResume() {    
    Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
    super.onResume();
    }
	@Override
	//handles the app when started
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		Boolean notiError = false;
		try {
			// If the stored object has no notificationError key, getBoolean throws and notiError
			// stays false, so registration is retried only after a failure was recorded.
			notiError = JSONSharedPreferences.loadJSONObject(this.getBaseContext(), "vtcMobileApp", "notificationError").getBoolean("notificationError");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// retry push registration if it failed before
		if(notiError)
     	 	GCMRegistrar.register(MainActivity.this, "YOUR_GCM_SENDER_ID");
		Intent i = getIntent();
		i.getAction();
		flag = i.getIntExtra("flag", 0);
		// loading database
		new DataBaseHelper(this);
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			// The database must exist before the content check below writes update batches into
			// it; if it cannot be created, startup aborts with an Error.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
		// Opening here only confirms the database can be opened, and it is closed right after; an
		// SQLException is rethrown unchanged.
		myDbHelper.openDataBase();
		}
		catch (SQLException sqle) {
		throw sqle;
		}
		myDbHelper.close();
		//setup GUID
		try {
			JSONObject Obj = JSONSharedPreferences.loadJSONObject(this.getBaseContext(), "vtcMobileApp", "GUID");
			// This is only a probe: a missing GUID makes getString throw, and the catch stores a
			// new random UUID, so the GUID is created once and kept across launches.
			Obj.getString("GUID");
		} catch (JSONException e) {
			UUID uuid = UUID.randomUUID();
			String myRandom = uuid.toString();
			JSONObject item = new JSONObject();
			try {
				item.put("GUID", myRandom);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONSharedPreferences.saveJSONObject(this.getBaseContext(), "vtcMobileApp", "GUID", item);
			e.printStackTrace();
		}
		//prepare a parameter for checkContentUpdate web service
		String LastUpdate = "";
		try {
			// The request body is {"LastUpdate": <stored time>}; if no time is stored yet, the
			// body stays an empty string.
			JSONObject temp = new JSONObject().put("LastUpdate", JSONSharedPreferences.loadJSONObject
					(this.getBaseContext(), "vtcMobileApp", "LastContentUpdate").getString("LastContentUpdate"));
			LastUpdate = temp.toString();		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		StringEntity postEntity = null;
		try {
			postEntity = new StringEntity(LastUpdate, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		//checkContentUpdate web service calling
		WebService.initWS(this.getBaseContext(), WebService.WebserviceType.checkContentUpdate, postEntity, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response)
			{
				try {		
					// IsUpdated decides whether tables are replaced first; both branches reach
					// checkIconUpdate.
					Boolean IsUpdated = response.getBoolean("IsUpdated");
					if(IsUpdated){
						//prepare update if it is necessary
						new AsyncTask<JSONObject, Boolean, Boolean>() {
							protected Boolean doInBackground(JSONObject... params) {
								JSONObject jobj = params[0];
								try {
									// Result holds a JSON array of table names, and Updated holds
									// a parallel array whose entry i is itself a JSON array of row
									// objects for table i, so both are read by the same index.
									JSONArray tableName = new JSONArray(jobj.getString("Result"));
									JSONArray Updated = new JSONArray(jobj.getString("Updated"));
									new DataBaseHelper(getBaseContext());
									DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
									dbHelper.startInsertBatchToDB();
									for (int i = 0; i < tableName.length(); i++) {
										JSONArray UpdatedContent = new JSONArray(Updated.getString(i));
										
											// Each listed table is emptied and then refilled, so
											// its rows become exactly the server's rows; a table
											// with an empty list ends up empty.
											dbHelper.deleteDB(tableName.getString(i));
				
										for (int j = 0; j < UpdatedContent.length(); j++) {
											dbHelper.insertBatchToDB(tableName.getString(i), DBContentHelper.
													getContentValuesWithJsonObject(UpdatedContent.getJSONObject(j)));
										}
									}
									dbHelper.endInsertBatchToDB();
									Calendar c = Calendar.getInstance();
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									// The saved time is moved ten minutes back, so an update
									// finishing at 12:30:00 stores 12:20:00. The next check then
									// asks from that earlier time, and changes in that window are
									// reported again.
									c.add(Calendar.MINUTE, -10);
									String formattedDate = df.format(c.getTime());
									JSONObject item = new JSONObject();
									try {
										item.put("LastContentUpdate", formattedDate);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									// This is reached only if every table was parsed and written;
									// a JSONException part-way skips it and keeps the old
									// timestamp.
									JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "LastContentUpdate", item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The result is ignored; onPostExecute moves on to the icon check
								// on the UI thread either way.
								return null;
							}
							protected void onPostExecute(Boolean result) {
								checkIconUpdate();
								super.onPostExecute(result);
								
							}
						}.execute(response);
					}
					else
						checkIconUpdate();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			   public void onFailure(Throwable e, String content) {
				
			    // A failed content check still moves on to the icon check.
			    e.printStackTrace();
			    checkIconUpdate();
			   }
		});
	}
	/**
	 * Posts the stored LastIconUpdate time to the icon check, then leaves the splash and downloads
	 * any listed icons in the background. The icon timestamp is saved only when no download
	 * failed.
	 */
	public void checkIconUpdate(){
		// prepare a parameter for checkIconUpdate web service
		String LastUpdate = "";
		try {
			JSONObject temp = new JSONObject().put("LastUpdate", JSONSharedPreferences.loadJSONObject(this.getBaseContext(), "vtcMobileApp", "LastIconUpdate").getString("LastIconUpdate"));
			LastUpdate = temp.toString();		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		StringEntity postEntity = null;
		try {
			postEntity = new StringEntity(LastUpdate, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// checkIconUpdate web service calling
		WebService.initWS(this.getBaseContext(), WebService.WebserviceType.checkIconUpdate, postEntity, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response)
			{
				try {
					Boolean IsUpdated = response.getBoolean("IsUpdated");
					// Navigation happens before the downloads start, so the next screen may open
					// while icons are still being written.
					goToNextView();
					if (IsUpdated) {
						// prepare update if it is necessary
						new AsyncTask<JSONObject, Boolean, Boolean>() {
							protected Boolean doInBackground(JSONObject... params) {
								JSONObject jobj = params[0];
								try {
									JSONArray tableName = new JSONArray(jobj.getString("Result"));
									JSONArray Updated = new JSONArray(jobj.getString("Updated"));
									// total is counted in a first pass so the result can check
									// that every item ended as either a success or a failure.
									int success = 0, fail = 0, total = 0;
									for(int i = 0; i < tableName.length(); i++){
										JSONArray UpdatedContent = new JSONArray(Updated.getString(i));
										for (int j = 0; j < UpdatedContent.length(); j++){
											total++;
										}
									}
									for (int i = 0; i < tableName.length(); i++) {
										JSONArray UpdatedContent = new JSONArray(Updated.getString(i));
										for (int j = 0; j < UpdatedContent.length(); j++){
											try{
												//Check the directory exists or not
												String dirPath = getFilesDir()+"/"+tableName.getString(i);
												if(!isInsideFilesDir(new File(dirPath)))
													throw new IOException("Icon path outside files directory: " + dirPath);
												if(!new File(dirPath).exists())
													new File(dirPath).mkdirs();
												dirPath = dirPath + "/"+ UpdatedContent.getString(j);
												if(!isInsideFilesDir(new File(dirPath)))
													throw new IOException("Icon path outside files directory: " + dirPath);
												if(!new File(dirPath).exists())
													new File(dirPath).mkdirs();
												//set the path where we want to save image
												URL url = new URL(CommonUtilites.serverRoot(getBaseContext())+"/uploads/"+tableName.getString(i)+"/"+UpdatedContent.getString(j)+"/icon@2x.png");    
												//create the new connection
												url.openConnection().connect();
												String pdfpath = dirPath  + "/icon.png"; 
												// download the file to it; both streams are closed however the copy ends
												try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
														OutputStream output = new FileOutputStream (pdfpath)) {
													byte data[] = new byte[1024];
													int count;
													//writing data to file
													while ((count = input.read(data)) != -1)
													{
													    output.write(data, 0, count);
													}
													//flushing output
													output.flush();
												}
												success++;
											} catch (Exception e) {
												fail++;
												e.printStackTrace();
											}	
										}
									}
									// The result is true only when the counts add up and nothing
									// failed. With nothing listed, all counts are 0 and the result
									// is true.
									return total == success + fail?(fail > 0? false: true): false;	
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// This is reached when the response arrays cannot be parsed, so
								// the timestamp is left unchanged.
								return false;
							   }

					   protected void onPostExecute(Boolean result) {
						   super.onPostExecute(result);
						   if(result){
							   	Calendar c = Calendar.getInstance();
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// Unlike the content timestamp, the icon time is stored without
								// shifting it back.
								String formattedDate = df.format(c.getTime());
								JSONObject item = new JSONObject();
								try {
									item.put("LastIconUpdate", formattedDate);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								JSONSharedPreferences.saveJSONObject(getBaseContext(), "vtcMobileApp", "LastIconUpdate", item);
						   }
					   }
					}.execute(response); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			   public void onFailure(Throwable e, String content) {
			    e.printStackTrace();
			    // A failed icon check still tries to leave the splash.
			    goToNextView();
			    }
		});
		
	}
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
	 * so a sibling such as files2 does not match files, and the files directory itself is
	 * rejected.
	 */
	private boolean isInsideFilesDir(File file) throws IOException {
		String base = getFilesDir().getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	public void goToNextView(){
		String LastContentUpdate = null;
		try {
			LastContentUpdate = JSONSharedPreferences.loadJSONObject(this.getBaseContext(), "vtcMobileApp", "LastContentUpdate").getString("LastContentUpdate");
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// With no stored content time, nothing happens and the splash stays on screen.
		if(LastContentUpdate != null){
			int tag = -1;
			try{
				tag = JSONSharedPreferences.loadJSONObject(this.getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A missing Tag leaves -1, which opens TagActivity with firstLoad set; a stored tag
			// opens MenuActivity with flag.
			if(tag == -1){
				Intent intent = new Intent(this.getBaseContext(), TagActivity.class);
				intent.putExtra("firstLoad", true);
				startActivity(intent);
				overridePendingTransition(R.anim.push, 0);
			}
			else{
				Intent intent = new Intent(this.getBaseContext(), MenuActivity.class);
				intent.putExtra("flag", flag);
				startActivity(intent);
				overridePendingTransition(R.anim.push, 0);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		flag = requestCode;
	}
}
