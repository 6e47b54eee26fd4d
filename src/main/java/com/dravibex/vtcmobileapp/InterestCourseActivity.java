/*
 * onCreate reads the search criteria from the intent, then runs three web-service calls in a
 * chain. Each call starts the next from both its success and failure handlers, so sections are
 * always appended in the same order and one failed call does not stop the rest. Every row is a
 * TextView added to the one LinearLayout. The displayHUD view is hidden only when the last call
 * ends, whichever way it ends.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xmlwise.Plist;

/**
 * The course list of the course search. Extras: "min" (true: no lower mark limit), "chi" and "eng"
 * (grade codes, 2 = level 3 or above, 1 = level 2, 0 = level 1 or below), "low" and "high" (marks,
 * inclusive) and, from InterestChoiceActivity only, "choosen" (interest ids). Shows the courses of the
 * course data (getCourseDetail) that match, then the courses without marks (getOtherCourse), then the
 * remarks (getRemarks). A course opens its link. "New search" ends with RESULT_OK, which closes the
 * chain of choice screens; Back ends with RESULT_CANCELED.
 */
public class InterestCourseActivity extends Activity {

	/**
	 * When true, marks below low still pass; high always applies.
	 */
	private boolean min;
	/**
	 * Each is -1 when its extra is missing. The filter's > tests then turn away every course whose
	 * ChiLevel, EngLevel or Marks is 0 or more.
	 */
	private int chi, eng, low, high;
	/**
	 * Null or empty lets every interest through.
	 */
	private ArrayList<Integer> choosen;
	private LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_course);
		((TextView) findViewById(R.id.bannertitle)).setText("課程搜尋結果");
		list = (LinearLayout) findViewById(R.id.llcourse);

		Intent intent = getIntent();
		min = intent.getBooleanExtra("min", false);
		chi = intent.getIntExtra("chi", -1);
		eng = intent.getIntExtra("eng", -1);
		low = intent.getIntExtra("low", -1);
		high = intent.getIntExtra("high", -1);
		choosen = intent.getIntegerArrayListExtra("choosen");

		// The course data arrives as plist XML, and xmlwise parses it into maps and lists.
		WebService.initWSXML(getBaseContext(), WebService.WebserviceType.getCourseDetail, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Any exception while parsing or filtering is only logged, including a
				// ClassCastException or NumberFormatException from unexpected data. Rows already
				// added stay, and loadOtherCourses still runs.
				try {
					showCourses(Plist.fromXml(content));
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadOtherCourses();
			}

			@Override
			public void onFailure(Throwable e, String content) {
				e.printStackTrace();
				loadOtherCourses();
			}
		});
	}

	/** The courses with marks that the grades, marks range and interests allow, under their interest. */
	@SuppressWarnings("unchecked")
	private void showCourses(Map<String, Object> data) {
		// A missing "Interest" list makes the loop throw NullPointerException, and the caller's
		// catch logs it.
		List<Object> courses = (List<Object>) data.get("Course");
		int found = 0;
		for (Object i : (List<Object>) data.get("Interest")) {
			Map<String, Object> interest = (Map<String, Object>) i;
			int interestId = number(interest.get("id"));
			// With choosen [2, 5], interest 3 is skipped.
			if (choosen != null && !choosen.isEmpty() && !choosen.contains(interestId)) continue;
			boolean header = false;
			for (Object c : courses) {
				Map<String, Object> course = (Map<String, Object>) c;
				// Courses without Marks are not listed here, and each course appears only under
				// its own interest.
				if (!course.containsKey("Marks") || number(course.get("InterestId")) != interestId) continue;
				int marks = number(course.get("Marks"));
				// Both bounds are inclusive: low 20 and high 30 keep 20 and 30, and with min set,
				// 5 passes too.
				if (marks > high || (!min && marks < low)) continue;
				// The grades are ceilings: chi 1 admits ChiLevel 0 and 1 but not 2.
				if (number(course.get("ChiLevel")) > chi || number(course.get("EngLevel")) > eng) continue;
				// The heading is added with the first match, so an interest with no match gets no
				// heading.
				if (!header) {
					addSection((String) interest.get("Name"));
					header = true;
				}
				addCourse((String) course.get("Code"), (String) course.get("Name"), (String) course.get("Link"));
				found++;
			}
		}
		// found counts across all interests, so the notice appears once, and only when nothing
		// matched.
		if (found == 0) addSection("沒有符合條件的課程");
	}

	/**
	 * Called from both outcomes of the first request, so it always runs exactly once.
	 */
	private void loadOtherCourses() {
		WebService.initWS(getBaseContext(), WebService.WebserviceType.getOtherCourse, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject content) {
				try {
					JSONArray other = content.getJSONArray("Course");
					if (other.length() > 0) addSection("其他課程");
					for (int i = 0; i < other.length(); i++) {
						JSONObject c = other.getJSONObject(i);
						addCourse(c.optString("Code"), c.optString("Name"), c.optString("Link"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadRemarks();
			}

			@Override
			public void onFailure(Throwable e, String content) {
				e.printStackTrace();
				loadRemarks();
			}
		});
	}

	private void loadRemarks() {
		WebService.initWS(getBaseContext(), WebService.WebserviceType.getRemarks, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject content) {
				try {
					JSONArray remarks = content.getJSONArray("Remarks");
					if (remarks.length() > 0) addSection("備註");
					for (int i = 0; i < remarks.length(); i++) {
						TextView tv = new TextView(InterestCourseActivity.this);
						tv.setText(remarks.getJSONObject(i).optString("Text"));
						tv.setTextColor(Color.parseColor("#6F6F6F"));
						list.addView(tv);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Hiding happens here and in onFailure, so the progress view stays until every
				// request has ended.
				findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onFailure(Throwable e, String content) {
				e.printStackTrace();
				findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
			}
		});
	}

	private void addSection(String title) {
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setTextColor(Color.parseColor("#1A3A6B"));
		// setTextSize with no unit takes sp, while the padding is in pixels.
		tv.setTextSize(18);
		tv.setPadding(0, 16, 0, 8);
		list.addView(tv);
	}

	private void addCourse(String code, String name, final String link) {
		TextView tv = new TextView(this);
		tv.setText(code + " " + name);
		tv.setTextColor(Color.parseColor("#212121"));
		tv.setPadding(0, 8, 0, 8);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("theUrl", link);
				startActivity(intent);
				overridePendingTransition(R.anim.push, 0);
			}
		});
		list.addView(tv);
	}

	private static int number(Object o) {
		// A Number gives its intValue, so 2.0 gives 2. Anything else goes through its text, so "7"
		// gives 7 and null throws NumberFormatException.
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
	}

	/** Ends the search: the choice screens that opened this one close too. */
	public void newSearch(View v) {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.pop, 0);
	}

	/**
	 * Leaves the result unset, which Activity reports as RESULT_CANCELED.
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.pop, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key goes through back, so it gets the same pop animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
