/*
 * Lets the user pick a score range from two spinners built from the low and high bounds in the
 * launching intent, then starts a course search or a further choice page with the chosen bounds.
 * The low spinner is filled once. Each low selection rebuilds the high spinner so its entries
 * begin at the chosen low score and end with an open-ended top entry. Both buttons share one
 * validation and one index-to-score mapping. A RESULT_OK from either child closes this page too.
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

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class InterestChoiceBActivity extends Activity {
	/**
	 * Lets the anonymous spinner listener pass this activity as the adapter context.
	 */
	InterestChoiceBActivity uiActivity;
	Spinner lowSpinner, highSpinner;
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiActivity = this;
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView("進階學科搜尋");	
		tracker.dispatch();
		
		setContentView(R.layout.activity_interest_choice_b);
		AutoScaleTextView bannerTitle = (AutoScaleTextView) findViewById(R.id.bannertitle);
		bannerTitle.setText("進階學科搜尋");
		
		Intent theIntent = getIntent();
		Boolean min = theIntent.getBooleanExtra("min", false);
		// chi and eng are only passed on unchanged to the next page.
		final int chi = theIntent.getIntExtra("chi", -1);
		final int eng = theIntent.getIntExtra("eng", -1);		
		final int low = theIntent.getIntExtra("low", -1);
		final int high = theIntent.getIntExtra("high", -1);
		String labela = theIntent.getStringExtra("labela");
		String labelb = theIntent.getStringExtra("labelb");
		
		TextView label1 = (TextView)findViewById(R.id.Label1);
		label1.setText(labela);
		TextView label2 = (TextView)findViewById(R.id.Label2);
		label2.setText(labelb);
		
		lowSpinner = (Spinner)findViewById(R.id.fromSpinner);
		highSpinner = (Spinner)findViewById(R.id.toSpinner);
		
		lowSpinner.setSelection(0);
		
		// Index 0 is the placeholder "-", index 1 the open-ended "low or below" choice, and index
		// k from 2 up stands for low+k-1. With low=10 and high=15 the list is -, 10 or below, 11,
		// 12, 13, 14, so high itself is never offered here.
		ArrayList<String> lowArray = new ArrayList<String>();
		lowArray.add("-");
		lowArray.add(low+"分或以下");
		for(int i=low+1; i<high; i++){
			lowArray.add(i+"分");
		}
		String[] lowtemp = new String[lowArray.size()];
		lowArray.toArray(lowtemp);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lowtemp);
	    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    lowSpinner.setAdapter(adapter3);
	    lowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
				// Choosing "low or below" hides the upper bound spinner, its label and the
				// advanced button.
				if(position==1){
					findViewById(R.id.toSpinner).setVisibility(View.INVISIBLE);			
					findViewById(R.id.toLabel).setVisibility(View.INVISIBLE);
					findViewById(R.id.advancedSearchButton).setVisibility(View.INVISIBLE);
				}else{
					findViewById(R.id.toSpinner).setVisibility(View.VISIBLE);			
					findViewById(R.id.toLabel).setVisibility(View.VISIBLE);
					findViewById(R.id.advancedSearchButton).setVisibility(View.VISIBLE);
				}
				highSpinner.setSelection(0);
				ArrayList<String> highArray = new ArrayList<String>();
				highArray.add("-");
				// Starting at low+position makes the first real entry equal the chosen low score.
				// Position 3 with low=10 gives 12, 13, 14 and then the 15-or-above entry, while
				// positions 0 and 1 both start at low.
				for(int i=low+position; i<high; i++){
					highArray.add(i+"分");
				}
				highArray.add(high+"分或以上");
				String[] hightemp = new String[highArray.size()];
				highArray.toArray(hightemp);
				ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(uiActivity, android.R.layout.simple_spinner_item, hightemp);
			    adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    highSpinner.setAdapter(adapter4);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });
	    
		ImageButton searchButton = (ImageButton)findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// Refuses when no low score is picked, or when no high score is picked unless the
				// low choice is the open-ended index 1. ArrayAdapter ids equal positions, so the
				// ids below are list indices.
				if((highSpinner.getSelectedItemId()==0 && lowSpinner.getSelectedItemId()!=1) || 
					lowSpinner.getSelectedItemId()==0){
					Toast.makeText(getApplicationContext(), "請選擇分數！", Toast.LENGTH_SHORT).show();
				}else{
					int theChinese = chi;
					int theEnglish = eng;
					// Counts back from the last entry, which stands for high. With high=15 and 5
					// entries (-, 12, 13, 14, 15 or above), index 1 gives 15+1-5+1=12 and index 4
					// gives 15.
					int theHigh = high+(int)highSpinner.getSelectedItemId()-highSpinner.getCount()+1;
					// Index k maps to low+k-1, matching how the low list was built. With low=10,
					// index 1 gives 10 and index 3 gives 12.
					int theLow = (int)lowSpinner.getSelectedItemId()+low-1;
					
					//tell next page to perform search
					boolean noLowLimit = (lowSpinner.getSelectedItemId()==1);
					final Intent intent = new Intent(getBaseContext(), InterestCourseActivity.class);
					intent.putExtra("min", noLowLimit);			
					intent.putExtra("chi",theChinese);
					intent.putExtra("eng",theEnglish);
					intent.putExtra("high", theHigh);
					intent.putExtra("low", theLow);
					startActivityForResult(intent, 123);
					overridePendingTransition(R.anim.push, 0);
				}	
			}});
		
		// Uses the same validation and bounds as the search button, but starts
		// InterestChoiceActivity instead of InterestCourseActivity.
		ImageButton advanceButton = (ImageButton)findViewById(R.id.advancedSearchButton);
		advanceButton.setOnClickListener(new View.OnClickListener() 
		{	@Override
			public void onClick(View v) {	
				if((highSpinner.getSelectedItemId() == 0 && lowSpinner.getSelectedItemId() != 1) || lowSpinner.getSelectedItemId() == 0){
					Toast.makeText(getApplicationContext(), "請選擇分數！", Toast.LENGTH_SHORT).show();
				}else{
					int theChinese = chi;
					int theEnglish = eng;
					int theHigh = high+(int)highSpinner.getSelectedItemId()-highSpinner.getCount()+1;
					int theLow = (int)lowSpinner.getSelectedItemId()+low-1;
					
					//redirect to the advance search page
					boolean noLowLimit = (lowSpinner.getSelectedItemId()==1);
					final Intent intent = new Intent(getBaseContext(), InterestChoiceActivity.class);
					intent.putExtra("min", noLowLimit);			
					intent.putExtra("chi", theChinese);
					intent.putExtra("eng", theEnglish);
					intent.putExtra("high", theHigh);
					intent.putExtra("low", theLow);
					startActivityForResult(intent, 123);
					overridePendingTransition(R.anim.push, 0);
				}
			}
		});
	}
	
	public void back(View view){
		finish();
		overridePendingTransition(R.anim.pop, 0);	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Sends the back key through back() so it plays the same pop animation as the home button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back(findViewById(R.id.homeButton));
			return true;
		}else{
			return super.onKeyDown(keyCode,event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult does not check the request code, so any child finishing with RESULT_OK
		// closes this page and passes RESULT_OK on. When this page is hosted in a parent activity,
		// the result is set on that parent instead.
		if(resultCode == RESULT_OK){      
			Intent intent = new Intent();
			if(getParent() == null){
	            setResult(Activity.RESULT_OK,intent);
			}else{
				getParent().setResult(Activity.RESULT_OK,intent);
			}
			finish();
	    }	
	}
}
