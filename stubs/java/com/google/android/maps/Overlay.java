// Stand-in for the Google Maps add-on library for Android (maps.jar, com.google.android.maps), which no registry here serves.
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map; MapView draws each overlay, shadow pass first. */
public abstract class Overlay {
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
  }

  public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
    draw(canvas, mapView, shadow);
    return false;
  }

  /** Called on a tap at p; true consumes it. */
  public boolean onTap(GeoPoint p, MapView mapView) {
    return false;
  }
}
