/*
 * Fetches a page description from the web service, shows its first label and fills two grade
 * spinners with the same four choices, then wires two buttons that forward the chosen grades and a
 * marks range to the next screen. The marks range lands in the from and to fields, and the
 * spinners are kept in fields as well. The spinner listeners, both click listeners and
 * onActivityResult all read those shared fields. The analytics session opened in onCreate is
 * closed in onDestroy, and both the hardware back key and the back handler finish the screen with
 * the pop animation.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestChoiceAActivity extends Activity {

	/**
	 * A single tracker instance from getInstance is used for the whole session of this screen.
	 */
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	Spinner chiSpinner;
	Spinner engSpinner;
	/**
	 * Lower and upper marks read from MarksRate entries 0 and 1 of the response; they stay 0 until
	 * a response has been parsed.
	 */
	int from;
	int to;
	
	@Override
	protected void onResume() {
		Settings.publishInstall(this,"YOUR_FACEBOOK_APP_ID");
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Start the tracker in manual dispatch mode...
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView("進階學科搜尋");
		tracker.dispatch();
		
		setContentView(R.layout.activity_interest_choice_a);
		AutoScaleTextView tv = (AutoScaleTextView) this.findViewById(R.id.bannertitle);
		tv.setText("進階學科搜尋");
		
		// Show HUD while loading data
		this.findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
		
		// The HUD is hidden after a fully parsed response and after a failed request. On a
		// JSONException below it stays visible; in both cases neither button gets a click listener.
		WebService.initWS(getBaseContext(), WebService.WebserviceType.getMockPage, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject result) {
				// Retrieve from JSONObject
				JSONArray arrText;
				try {
					// The response must hold a Text array of at least three objects and a
					// MarksRate array of at least two, each entry with a Marks integer; anything
					// less throws JSONException into the outer catch.
					arrText = (JSONArray) result.get("Text");
					final JSONObject objText0 = (JSONObject) arrText.get(0);
					final JSONObject objText1 = (JSONObject) arrText.get(1);
					final JSONObject objText2 = (JSONObject) arrText.get(2);
					
					JSONArray arrMarks = (JSONArray) result.get("MarksRate");
					JSONObject objFrom = (JSONObject) arrMarks.get(0);
					JSONObject objTo = (JSONObject) arrMarks.get(1);
					final int lowest = objFrom.getInt("Marks");
					final int highest = objTo.getInt("Marks");
					
					// Assign class variables based on data from output
					from = lowest;
					to = highest;
					
					// Assign string according to retrieved data
					TextView txtLabel0 = (TextView) findViewById(R.id.Label0);
					// Only the first Text entry is shown here; entries 1 and 2 are captured as
					// finals for the advanced button's click handler.
					txtLabel0.setText(objText0.getString("Label"));
					
					chiSpinner = (Spinner) findViewById(R.id.chiSpinner);
					engSpinner = (Spinner) findViewById(R.id.engSpinner);
					
					chiSpinner.setSelection(0);
					ArrayAdapter<String> scs = new ArrayAdapter<String>( 
							InterestChoiceAActivity.this, android.R.layout.simple_spinner_item, 
							new String[] {
									"-",
									"3級或以上",
									"2級",
									"1級或以下"
							}
					);
					scs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					chiSpinner.setAdapter(scs);
					
					chiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,
								int position, long id) {
							// The new position comes in as an argument, so if the other spinner
							// sits on the last entry the advanced button is hidden at once.
							if (position == 0 && engSpinner.getSelectedItemId() == 3) {
								findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
								return;
							}
							// The advanced button is shown only while neither spinner is on
							// position 3 ("1級或以下"); the plain search button is not affected.
							if (chiSpinner.getSelectedItemId() == 3 || engSpinner.getSelectedItemId() == 3) {
								findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
							} else {
								findViewById(R.id.advancedSearchButton).setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
						
					});
					
					engSpinner.setSelection(0);
					ArrayAdapter<String> sce = new ArrayAdapter<String>( 
							InterestChoiceAActivity.this, android.R.layout.simple_spinner_item, 
							new String[] {
									"-",
									"3級或以上",
									"2級",
									"1級或以下"
							}
					);
					sce.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					engSpinner.setAdapter(scs);
					
					engSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,
								int position, long id) {
							// Mirror of the Chinese spinner's rule with the two spinners swapped,
							// so that a change on either side re-evaluates the same condition.
							if (position == 0 && chiSpinner.getSelectedItemId() == 3) {
								findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
								return;
							}
							if (chiSpinner.getSelectedItemId() == 3 || engSpinner.getSelectedItemId() == 3) {
								findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
							} else {
								findViewById(R.id.advancedSearchButton).setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
						
					});
					
					// Dismiss HUD
					findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
					
					ImageButton btnQuery = (ImageButton) findViewById(R.id.searchButton);
					btnQuery.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both grades must be chosen
							if (chiSpinner.getSelectedItemId() == 0 || engSpinner.getSelectedItemId() == 0) {
								Toast.makeText(getApplicationContext(), "請選擇分數！", Toast.LENGTH_SHORT).show();
								return;
							}
							
							// Positions map to descending grade codes: position 1 ("3級或以上") gives
							// 3 - 1 = 2, position 2 gives 1 and position 3 gives 0.
							int theChinese = (int) (3 - chiSpinner.getSelectedItemId());
							int theEnglish = (int) (3 - engSpinner.getSelectedItemId());
							int theHigh = to;
							int theLow = from;
							
							Intent myIntent = new Intent(getBaseContext(), InterestCourseActivity.class);
							myIntent.putExtra("min", false);
							myIntent.putExtra("chi", theChinese);
							myIntent.putExtra("eng", theEnglish);
							myIntent.putExtra("high", theHigh);
							myIntent.putExtra("low", theLow);
							// Any return from the started screen lands in onActivityResult, which
							// resets both spinners to "-" whatever the result code.
							startActivityForResult(myIntent, 123);
							overridePendingTransition(R.anim.push, 0);
						}
					});
					
					ImageButton btnAdvanced = (ImageButton) findViewById(R.id.advancedSearchButton);
					btnAdvanced.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both grades must be chosen
							if (chiSpinner.getSelectedItemId() == 0 || engSpinner.getSelectedItemId() == 0) {
								Toast.makeText(getApplicationContext(), "請選擇分數！", Toast.LENGTH_SHORT).show();
								return;
							}
							
							int theChinese = (int) (3 - chiSpinner.getSelectedItemId());
							int theEnglish = (int) (3 - engSpinner.getSelectedItemId());
							int theHigh = to;
							int theLow = from;
							
							Intent myIntent = new Intent(getBaseContext(), InterestChoiceBActivity.class);
							myIntent.putExtra("min", false);
							myIntent.putExtra("chi", theChinese);
							myIntent.putExtra("eng", theEnglish);
							myIntent.putExtra("high", theHigh);
							myIntent.putExtra("low", theLow);
							try {
								// If either Label is missing, the label extras are left out but
								// the screen is still started with the grade and marks extras.
								myIntent.putExtra("labela", objText1.getString("Label"));
								myIntent.putExtra("labelb", objText2.getString("Label"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivityForResult(myIntent, 123);
							overridePendingTransition(R.anim.push, 0);
						}
						
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				
				
			}

			@Override
			public void onFailure(Throwable e, String content) {
				e.printStackTrace();
				findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Used as the back button's handler and by onKeyDown; the pop animation replaces the default
	 * exit transition.
	 */
	public void back(View target) {

		finish();
		overridePendingTransition(R.anim.pop, 0);

	}

	// Overwrite hardware button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same path as the on-screen back button, and returning true
			// stops the default handling.
			back(this.findViewById(R.id.homeButton));
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both spinners return to the "-" placeholder, so a new choice is needed before either
		// button passes validation again.
		chiSpinner.setSelection(0);
		engSpinner.setSelection(0);
	}
}
