/*
 * Shows a score-based search form whose labels and score range come from the getMockPage service,
 * and starts InterestCourseActivity with the chosen values. onCreate sets the banner title from
 * the database and shows a loading overlay. Everything else is built inside the success callback,
 * so the spinners and search button are set up only after that call succeeds. Choosing a lower
 * score rebuilds the upper-score list, and the search button turns spinner positions into grades
 * and scores.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockChoiceActivity extends Activity {
	Spinner chiSpinner;
	Spinner engSpinner;
	Spinner lowSpinner;
	Spinner highSpinner;
	/**
	 * The session started in onCreate records one page view per creation and dispatches it at
	 * once.
	 */
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	/**
	 * These hold the lowest and highest marks from the response and stay -1 until it is parsed;
	 * the search arithmetic depends on them.
	 */
	int from = -1, to = -1;
	@Override
    protected void onResume() {    
    Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
    super.onResume();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.startNewSession("UA-XXXXXXXX-X",this);
		tracker.trackPageView("進階學科搜尋");
	    tracker.dispatch();
		setContentView(R.layout.activity_mock_choice);
		// import banner and title
		new DataBaseHelper(this.getBaseContext());
		DataBaseHelper dbHelper = new DataBaseHelper(this.getBaseContext());
		AutoScaleTextView bannerTitle = (AutoScaleTextView) findViewById(R.id.bannertitle);
		bannerTitle.setText(dbHelper.getMenuName(13));
		findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);

		WebService.initWS(this.getBaseContext(), WebService.WebserviceType.getMockPage, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response)
			{
				try {		
					// Expects Text to hold at least three label objects and MarksRate at least
					// two, where the first gives the lowest marks and the second the highest.
					// Fewer entries throw a JSONException, which leaves the form unbuilt and the
					// overlay showing.
					JSONArray arrayText = (JSONArray)response.get("Text");
				    JSONObject labelObj0 = (JSONObject)arrayText.get(0); 
				    JSONObject labelObj1 = (JSONObject)arrayText.get(1); 
				    JSONObject labelObj2 = (JSONObject)arrayText.get(2);
				    JSONArray arrayMarks = (JSONArray)response.get("MarksRate");
				    JSONObject marksObj0 = (JSONObject)arrayMarks.get(0); 
				    JSONObject marksObj1 = (JSONObject)arrayMarks.get(1); 
				    int lowest = marksObj0.getInt("Marks");
				    int highest = marksObj1.getInt("Marks");
					from = lowest;
					to = highest;
					TextView label0 = (TextView)findViewById(R.id.Label0);
					label0.setText(labelObj0.getString("Label"));
					TextView label1 = (TextView)findViewById(R.id.Label1);
					label1.setText(labelObj1.getString("Label"));
					TextView label2 = (TextView)findViewById(R.id.Label2);
					label2.setText(labelObj2.getString("Label"));
					//load spinner chinese
					chiSpinner = (Spinner)findViewById(R.id.chiSpinner);
					engSpinner = (Spinner)findViewById(R.id.engSpinner);
					lowSpinner = (Spinner)findViewById(R.id.fromSpinner);
					highSpinner = (Spinner)findViewById(R.id.toSpinner);
					chiSpinner.setSelection(0);
					// At search time a position maps to a grade of 3 minus the position: 1 gives
					// 2, 2 gives 1, and 3 gives 0. Position 0 is the unselected placeholder.
					ArrayAdapter<String> adapter1=new ArrayAdapter<String>(MockChoiceActivity.this,android.R.layout.simple_spinner_item, new String[]{"-", "3級或以上", "2級", "1級或以下"});
					adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					chiSpinner.setAdapter(adapter1);
					chiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							// The advanced search button is hidden whenever either language
							// spinner is on its last entry, and shown otherwise.
							if(position == 0 && engSpinner.getSelectedItemId() == 3)
								findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
							else
								if(chiSpinner.getSelectedItemId() == 3 || engSpinner.getSelectedItemId() == 3)
									findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
								else	
									findViewById(R.id.advancedSearchButton).setVisibility(View.VISIBLE);
						}
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					//load spinner english
					engSpinner.setSelection(0);;
					ArrayAdapter<String> adapter2=new ArrayAdapter<String>(MockChoiceActivity.this,android.R.layout.simple_spinner_item, new String[]{"-", "3級或以上", "2級", "1級或以下"});
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					engSpinner.setAdapter(adapter1);
					engSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							if(position == 0 && chiSpinner.getSelectedItemId() == 3)
								findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
							else
								if(chiSpinner.getSelectedItemId() == 3 || engSpinner.getSelectedItemId() == 3)
									findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
								else	
									findViewById(R.id.advancedSearchButton).setVisibility(View.VISIBLE);
						}
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					
					lowSpinner.setSelection(0);
					ArrayList<String> lowArray = new ArrayList<String>();
					lowArray.add( "-");
					lowArray.add(lowest + "分或以下");
					// For lowest 10 and highest 15, the list is -, 10分或以下, then 11分 to 14分. The
					// highest value appears only in the upper list.
					for(int i = lowest + 1; i < highest; i++)
						lowArray.add(i + "分");
					String[] lowtemp = new String[lowArray.size()];
					lowArray.toArray(lowtemp);
					 
					ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(MockChoiceActivity.this,android.R.layout.simple_spinner_item, lowtemp); 
					adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					lowSpinner.setAdapter(adapter3); 
					lowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
						
							// Position 1 is the at-or-below choice, which needs no upper bound, so
							// the upper spinner and its label are hidden.
							if(position == 1){
								findViewById(R.id.toSpinner).setVisibility(View.INVISIBLE);
								findViewById(R.id.toLabel).setVisibility(View.INVISIBLE);
							}
							else{
								findViewById(R.id.toSpinner).setVisibility(View.VISIBLE);
								findViewById(R.id.toLabel).setVisibility(View.VISIBLE);
							}
							
							highSpinner.setSelection(0);
							ArrayList<String> highArray = new ArrayList<String>();
							highArray.add( "-");
							// Upper choices start one above the chosen lower score. With lowest 10
							// and lower position 3 (12分), the list is -, 13分, 14分, 15分或以上.
							for(int i = lowest + position; i < highest; i++)
								highArray.add(i + "分");
							highArray.add(highest + "分或以上");
							String[] hightemp = new String[highArray.size()];
							highArray.toArray(hightemp);
							ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(MockChoiceActivity.this,android.R.layout.simple_spinner_item, hightemp); 
							adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							highSpinner.setAdapter(adapter4); 
						}
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					// function of search button
					ImageButton searchButton = (ImageButton)findViewById(R.id.searchButton);
					searchButton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Any spinner left on its "-" placeholder blocks the search with a
							// toast; the hidden upper one is exempt when "X分或以下" is chosen.
							if(chiSpinner.getSelectedItemId()== 0||engSpinner.getSelectedItemId() == 0||lowSpinner.getSelectedItemId() == 0||(highSpinner.getSelectedItemId() == 0 && lowSpinner.getSelectedItemId() != 1))
								Toast.makeText(getApplicationContext(), "請選擇分數！", Toast.LENGTH_SHORT).show();
							else{
								int theChinese = 3 - (int) chiSpinner.getSelectedItemId();
								int theEnglish = 3 - (int) engSpinner.getSelectedItemId();
								// Counts back from the end of the upper list, whose last item is
								// always to. With to 15 and a four-item list, position 3 gives 15
								// and position 1 gives 13.
								int theHigh = to + (int) highSpinner.getSelectedItemId() - highSpinner.getCount() + 1;
								// Lower position 1 gives from, such as 10, and position 3 gives
								// 12, so min is true only for the at-or-below choice.
								int theLow = ((int) lowSpinner.getSelectedItemId()) + from - 1;					
								Intent intent = new Intent(getBaseContext(),InterestCourseActivity.class);
								intent.putExtra("min", theLow == from);
								intent.putExtra("chi", theChinese);
								intent.putExtra("eng", theEnglish);
								intent.putExtra("high", theHigh);
								intent.putExtra("low", theLow);
								startActivity(intent);
								overridePendingTransition(R.anim.push, 0);
								
							}
						}
					});
					// The overlay is hidden only after every widget is set up; a JSONException
					// above leaves it visible.
					findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			   public void onFailure(Throwable e, String content) {
			    e.printStackTrace();
			    // On failure only the overlay is cleared: the spinners get no adapters, and the
			    // search button gets no listener.
			    findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
			   }
		});
	}
}
