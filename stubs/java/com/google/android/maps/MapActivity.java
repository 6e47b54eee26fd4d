// Stand-in for the Google Maps add-on library for Android (maps.jar, com.google.android.maps), which no registry here serves.
package com.google.android.maps;

import android.app.Activity;

/** An Activity that may hold a MapView. */
public abstract class MapActivity extends Activity {
  protected abstract boolean isRouteDisplayed();
}
