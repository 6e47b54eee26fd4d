// Stand-in for the Google Maps add-on library for Android (maps.jar, com.google.android.maps), which no registry here serves.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain view with no tiles: it fills a light background and draws its overlays over it. It keeps
 * a centre, a zoom level (1..21, default 1) and the overlays list. Its Projection is linear around
 * the centre, which sits in the middle of the view, at 256 * 2^zoom / 360 pixels per degree
 * (north up). A tap (down and up on the view) goes to the overlays' onTap, last added first.
 */
public class MapView extends View {
  private static final int MIN_ZOOM = 1;
  private static final int MAX_ZOOM = 21;
  private final List<Overlay> overlays = new ArrayList<>();
  private final MapController controller = new MapController(this);
  private GeoPoint center = new GeoPoint(0, 0);
  private int zoom = MIN_ZOOM;
  private boolean satellite;

  /**
   * The key is ignored; the library's MapView needs a valid Maps API key to load tiles.
   */
  public MapView(Context context, String apiKey) {
    super(context);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MapView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public MapController getController() {
    return controller;
  }

  public List<Overlay> getOverlays() {
    return overlays;
  }

  public GeoPoint getMapCenter() {
    return center;
  }

  public int getZoomLevel() {
    return zoom;
  }

  public void setSatellite(boolean on) {
    satellite = on;
    invalidate();
  }

  /** No zoom controls are shown. */
  public void displayZoomControls(boolean takeFocus) {
  }

  /** No zoom controls are shown. */
  public void setBuiltInZoomControls(boolean on) {
  }

  void setCenter(GeoPoint point) {
    center = point;
    invalidate();
  }

  int setZoom(int zoomLevel) {
    zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
    invalidate();
    return zoom;
  }

  private double pixelsPerDegree() {
    return 256.0 * (1 << zoom) / 360.0;
  }

  public Projection getProjection() {
    return new Projection() {
      @Override
      public Point toPixels(GeoPoint in, Point out) {
        Point p = out == null ? new Point() : out;
        // Latitude scales like longitude here; the library's Mercator projection stretches it
        // toward the poles, so far points land elsewhere than on its maps.
        double scale = pixelsPerDegree() / 1E6;
        p.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
        p.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
        return p;
      }

      @Override
      public GeoPoint fromPixels(int x, int y) {
        double scale = 1E6 / pixelsPerDegree();
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) * scale),
            (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) * scale));
      }
    };
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(satellite ? 0xFF4A5A3A : 0xFFEAE6DF);
    long when = getDrawingTime();
    for (Overlay overlay : new ArrayList<>(overlays)) {
      overlay.draw(canvas, this, true, when);
    }
    for (Overlay overlay : new ArrayList<>(overlays)) {
      overlay.draw(canvas, this, false, when);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Any up event counts as a tap, even after a drag, and touch never pans the map, unlike the
    // library's MapView.
    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
      for (int i = overlays.size() - 1; i >= 0; i--) {
        if (overlays.get(i).onTap(p, this)) {
          break;
        }
      }
    }
    return true;
  }
}
