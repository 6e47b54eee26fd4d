// Stand-in for the Google Maps add-on library for Android (maps.jar, com.google.android.maps), which no registry here serves.
package com.google.android.maps;

/** Moves and zooms its MapView at once (no animation). */
public class MapController {
  private final MapView mapView;

  MapController(MapView mapView) {
    this.mapView = mapView;
  }

  public void setCenter(GeoPoint point) {
    mapView.setCenter(point);
  }

  public void animateTo(GeoPoint point) {
    mapView.setCenter(point);
  }

  /** Gives the zoom level set, clamped to 1..21. */
  public int setZoom(int zoomLevel) {
    return mapView.setZoom(zoomLevel);
  }
}
