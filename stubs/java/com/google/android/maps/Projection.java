// Stand-in for the Google Maps add-on library for Android (maps.jar, com.google.android.maps), which no registry here serves.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between map points and the MapView's pixels. */
public interface Projection {
  /** Fills out (a new Point when null) with the pixel of in, and gives it. */
  Point toPixels(GeoPoint in, Point out);

  GeoPoint fromPixels(int x, int y);
}
