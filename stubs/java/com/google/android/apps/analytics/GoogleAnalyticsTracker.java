// Stand-in for the Google Analytics for Android SDK v1 (libGoogleAnalytics.jar), which no registry here serves.
package com.google.android.apps.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/** Records the session and the page views tracked; nothing is sent. */
public class GoogleAnalyticsTracker {
  private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
  private final List<String> pageViews = new ArrayList<>();
  private String accountId;
  private int pending;

  public static GoogleAnalyticsTracker getInstance() {
    return INSTANCE;
  }

  /**
   * The context is ignored and hits live only in memory; the library's tracker keeps them in a
   * local database until dispatch sends them.
   */
  public synchronized void startNewSession(String accountId, Context context) {
    this.accountId = accountId;
  }

  public synchronized void trackPageView(String pageUrl) {
    pageViews.add(pageUrl);
    pending++;
  }

  /** Marks the tracked hits as sent; true when there was something to send. */
  public synchronized boolean dispatch() {
    boolean any = pending > 0;
    pending = 0;
    return any;
  }

  public synchronized void stopSession() {
    accountId = null;
  }

  /** The account of the running session, or null when none is running. */
  public synchronized String getAccountId() {
    return accountId;
  }

  /** Every page view tracked since start, in order. */
  public synchronized List<String> getPageViews() {
    return new ArrayList<>(pageViews);
  }
}
