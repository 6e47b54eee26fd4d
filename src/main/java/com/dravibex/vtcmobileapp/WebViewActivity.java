package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Shows the page given in the "theUrl" extra, with back, forward and refresh buttons and a loading
 * overlay (hudView).
 */
public class WebViewActivity extends Activity {
	public String theUrl;
	private WebView webView;
	private LinearLayout hudView;
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

	@Override
	protected void onResume() {
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		theUrl = intent.getStringExtra("theUrl");
		// A flag of 1 only swaps the home button image to lesson_buttonback; pressing it still
		// finishes this activity.
		int flag = intent.getIntExtra("flag", 0);
		setContentView(R.layout.activity_web_view);

		if (flag == 1) {
			ImageButton bg = (ImageButton) findViewById(R.id.homeButton);
			bg.setImageResource(R.drawable.lesson_buttonback);
		}
		final ImageButton btnPrev = (ImageButton) findViewById(R.id.prevButton);
		final ImageButton btnNext = (ImageButton) findViewById(R.id.nextButton);
		final ImageButton btnRefresh = (ImageButton) findViewById(R.id.refreshButton);
		hudView = (LinearLayout) findViewById(R.id.hudView);

		webView = (WebView) findViewById(R.id.webView);
		// enable javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// handle zooming
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// All three buttons start disabled. Refresh is enabled on each page finish, and prev/next
		// are enabled there when history allows.
		btnPrev.setEnabled(false);
		btnNext.setEnabled(false);
		btnRefresh.setEnabled(false);

		webView.setWebViewClient(new WebViewClient() {

			// Loading the URL here and returning true keeps every followed link inside this
			// WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// code to event before page load
				btnRefresh.setEnabled(false);
				// disable the refresh when loading
				hudView.setVisibility(LinearLayout.VISIBLE);
				// show hudView
			}

			// Prev and next are re-checked after every load, because each navigation changes the
			// back and forward history.
			@Override
			public void onPageFinished(WebView view, String url) {
				// code to event after page load
				btnRefresh.setEnabled(true);
				// enable the refresh when page finish loading
				hudView.setVisibility(LinearLayout.INVISIBLE);

				// hide hudView after finish loading
				if (webView.canGoBack())
					btnPrev.setEnabled(true);
				// enable the prev button after loading when historical site
				// exist
				else
					btnPrev.setEnabled(false);
				// disable the prev button after loading when historical site
				// doesn't exist
				if (webView.canGoForward())
					btnNext.setEnabled(true);
				// enable the next button after loading when historical site
				// exist
				else
					btnNext.setEnabled(false);
				// disable the next button after loading when historical site
				// doesn't exist
			}
		});

		// initial loading
		webView.loadUrl(theUrl);

	}

	// connect button onclick with function in activity
	public void function(View v) {
		switch (v.getId()) {
		// home button
		case R.id.homeButton:
			finish();
			overridePendingTransition(R.anim.pop, 0);
			break;
		// prev button
		case R.id.prevButton:
			webView.goBack();
			break;
		// next button
		case R.id.nextButton:
			webView.goForward();
			break;
		// refresh button
		case R.id.refreshButton:
			webView.reload();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key acts like the home button: it closes the activity with the pop animation
	    // rather than stepping back in web history.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	View theView = findViewById(R.id.homeButton);
			function(theView);
	        return true;
	    }else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}
	
	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // Stops the shared tracker's session when this activity is destroyed.
	  tracker.stopSession();
	}
}
