/*
 * Builds a checkbox list of interests for a marks range and hands the checked interest ids to the
 * course list. onCreate reads the min, chi, eng, low and high extras and posts low and high as
 * JSON to the interest-course service. The reply creates one checkbox per entry, each carrying the
 * entry's id. The result button sends the original extras plus the checked ids to
 * InterestCourseActivity. When that screen returns RESULT_OK, this one also finishes with
 * RESULT_OK, so the success passes back along the chain of screens.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestChoiceActivity extends Activity {
	
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	
	@Override
	protected void onResume() {
		Settings.publishInstall(this,"YOUR_FACEBOOK_APP_ID");
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_choice);
		AutoScaleTextView tv = (AutoScaleTextView) this.findViewById(R.id.bannertitle);
		tv.setText("進階學科搜尋");
		
		// Retrieve data from Intent
		Intent myIntent = this.getIntent();
		// Missing extras fall back to -1 (false for min), and those values are forwarded unchanged
		// to the request and the next screen.
		final Boolean min = myIntent.getBooleanExtra("min", false);
		final int chi = myIntent.getIntExtra("chi", -1);
		final int eng = myIntent.getIntExtra("eng", -1);
		final int low = myIntent.getIntExtra("low", -1);
		final int high = myIntent.getIntExtra("high", -1);
		
		// Start the tracker in manual dispatch mode...
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView("進階學科搜尋");
		tracker.dispatch();
		
		// Show HUD while loading data
		this.findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
		
		// The body is {"LowMarks": low, "HighMarks": high}; if building it fails, an empty string
		// is sent instead.
		String postRequest = "";
		try {
			JSONObject temp = new JSONObject();
			temp.put("LowMarks", low);
			temp.put("HighMarks", high);
			postRequest = temp.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		// The entity stays null if UTF-8 encoding is rejected, and it is passed to initWS as it
		// is.
		StringEntity se = null;
		try {
			se = new StringEntity(postRequest, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		WebService.initWS(getBaseContext(), WebService.WebserviceType.getInterestCourse, se, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(Throwable e, String content) {
				e.printStackTrace();
				findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(JSONObject content) {
				// The HUD is hidden as soon as any response arrives, before parsing, and on failure.
				findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);

				// Dynamically create check boxes
				JSONArray interest = null;
				try {
					interest = content.getJSONArray("Interest");
				} catch (JSONException e) {
					// A reply without the interest array (an error object) adds no boxes.
					e.printStackTrace();
					return;
				}
				LinearLayout ll = (LinearLayout) findViewById(R.id.llcourse);
				final ArrayList<CheckBox> theCheckBoxGroup = new ArrayList<CheckBox>();
				for (int i = 0; i < interest.length(); i++) {
					CheckBox newRadioButton = new CheckBox(InterestChoiceActivity.this);
					try {
						newRadioButton.setText(interest.getJSONObject(i).getString("Name"));
						// The server's id becomes the view id, and the click handler reads it back
						// as the chosen value; if Name or id is missing, the box is still added,
						// without text or with the default NO_ID (-1).
						newRadioButton.setId(interest.getJSONObject(i).getInt("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Set design
					newRadioButton.setButtonDrawable(R.drawable.interestradiobutton);
					newRadioButton.setTextColor(Color.parseColor("#6F6F6F"));
					// Left padding comes from a dimension resource, while the other sides are
					// fixed pixel values (15 top and bottom, 10 right).
					newRadioButton.setPadding((int) getResources().getDimension(R.dimen.radioleftpadding),15,10,15);
					ll.addView(newRadioButton);
					theCheckBoxGroup.add(newRadioButton);
				}
				
				ImageButton resultButton = (ImageButton) findViewById(R.id.resultbutton);
				resultButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int theChinese = chi;
						int theEnglish = eng;
						int theHigh = high;
						int theLow = low;

						ArrayList<Integer> choosen = new ArrayList<Integer>();
						
						// Checked ids are collected in response order; duplicate server ids would
						// appear once per checked box.
						for (int i = 0; i < theCheckBoxGroup.size(); i++) {
							CheckBox temp = theCheckBoxGroup.get(i);
							if (temp.isChecked()) choosen.add(temp.getId());
						}
						
						Intent myIntent = new Intent(getBaseContext(), InterestCourseActivity.class);
						myIntent.putExtra("min", min);
						myIntent.putExtra("chi", theChinese);
						myIntent.putExtra("eng", theEnglish);
						myIntent.putExtra("high", theHigh);
						myIntent.putExtra("low", theLow);
						myIntent.putIntegerArrayListExtra("choosen", choosen);
						startActivityForResult(myIntent,123);
						overridePendingTransition(R.anim.push, 0);
					}
				});
			}
		});	
	}

	public void back(View target) {

		finish();
		overridePendingTransition(R.anim.pop, 0);

	}

	// Overwrite hardware button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		// Only a RESULT_OK from the course list closes this screen. Any other result leaves the
		// checkboxes in place so the user can choose again.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			// When this activity is embedded in a parent activity, the result is set on the
			// parent, because that is the activity its caller receives a result from.
			if (getParent() == null) {
			    setResult(Activity.RESULT_OK, intent);
			} else {
			    getParent().setResult(Activity.RESULT_OK, intent);
			}
			finish();
			return;
		}
	}
}
