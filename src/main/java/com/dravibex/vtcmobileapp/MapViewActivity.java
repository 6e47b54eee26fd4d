/*
 * onCreate turns the extras into one GeoPoint and the address field, centres the MapView there at
 * zoom 18, and installs PinOverlay. PinOverlay reads those two fields on every redraw. The Back
 * key and the on-screen button both finish with the pop animation.
 */
package com.dravibex.vtcmobileapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * The map of one place: started with extras "lat" and "longt" (Float, may be missing) and "address"
 * (String, may be null), it centres the map there and marks it with a pin and the address.
 */
public class MapViewActivity extends MapActivity {

	private GeoPoint geoPoint;
	private String address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_view);

		// A missing extra gives 0, so with neither extra the map centres at latitude 0, longitude
		// 0.
		float lat = getIntent().getFloatExtra("lat", 0f);
		float longt = getIntent().getFloatExtra("longt", 0f);
		address = getIntent().getStringExtra("address");
		// GeoPoint takes millionths of a degree, truncated by the int cast, so lat 22.5 gives
		// 22500000.
		geoPoint = new GeoPoint((int) (lat * 1E6), (int) (longt * 1E6));

		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setSatellite(false);
		mapView.displayZoomControls(false);
		mapView.getController().setZoom(18);
		mapView.getController().animateTo(geoPoint);
		// Cleared first, so this pin is the only overlay.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(new PinOverlay());
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.pop, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The pin, its point at the place, with the address written above it. */
	private class PinOverlay extends Overlay {
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);
			// The shadow pass draws nothing, so the pin is painted once per frame.
			if (shadow) return false;
			Point p = mapView.getProjection().toPixels(geoPoint, null);
			Bitmap pin = BitmapFactory.decodeResource(getResources(), R.drawable.mapicon);
			// Puts the bitmap's bottom centre on the point: a 40×60 pin at (100, 200) is drawn
			// from (80, 140).
			canvas.drawBitmap(pin, p.x - pin.getWidth() / 2f, p.y - pin.getHeight(), null);
			if (address != null) {
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setTextSize(20);
				paint.setAntiAlias(true);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.CENTER);
				// The text baseline sits 4 px above the pin's top, centred on the point.
				canvas.drawText(address, p.x, p.y - pin.getHeight() - 4, paint);
			}
			return true;
		}
	}
}
