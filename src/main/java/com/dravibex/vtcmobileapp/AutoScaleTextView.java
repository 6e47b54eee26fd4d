/*
 * Every trigger leads into fit. A size set from outside becomes the new ceiling, while new text or
 * a changed width refits from that ceiling. fit tries sizes on a copy of the paint and asks fits
 * whether the text fits between the compound paddings. It applies the chosen size through the
 * superclass in pixels. The fitting flag is raised around that call, so nothing it triggers resets
 * maxSize or starts a nested fit.
 */
package com.dravibex.vtcmobileapp;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to a third of the size it was given, until the text
 * fits its width: on one line when maxLines is 1 (singleLine), in at most maxLines lines when that
 * is set, and otherwise so that no word is wider than the view. Each new text or width starts again
 * from the given size, so short text gets it back.
 */
public class AutoScaleTextView extends TextView {

	/**
	 * In pixels. It is the ceiling for fit, and a third of it is the floor.
	 */
	private float maxSize;
	private boolean fitting;

	public AutoScaleTextView(Context context) {
		super(context);
		maxSize = getTextSize();
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The superclass has applied any textSize from attrs by now, so that size becomes the
		// ceiling.
		maxSize = getTextSize();
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!fitting) {
			// getTextSize is always in pixels, whatever unit came in, which matches the
			// COMPLEX_UNIT_PX that fit uses.
			maxSize = getTextSize();
			fit(getWidth());
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change of height alone never refits.
		if (w != oldw) fit(w);
	}

	private void fit(int width) {
		int avail = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// maxSize is 0 while the TextView constructor sets the first text.
		if (avail <= 0 || maxSize <= 0 || fitting) return;
		TextPaint paint = new TextPaint(getPaint());
		float size = maxSize;
		float min = maxSize / 3;
		// Steps down 1 px at a time. With maxSize 30 it tries 30, 29, down to 11; if none fits, it
		// ends at 10, the floor, which is used without being tested.
		while (size > min) {
			paint.setTextSize(size);
			if (fits(getText(), paint, avail, getMaxLines())) break;
			size = Math.max(min, size - 1);
		}
		if (size == getTextSize()) return;
		fitting = true;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		fitting = false;
	}

	private static boolean fits(CharSequence text, TextPaint paint, int avail, int maxLines) {
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
			for (String word : text.toString().split("\\s+")) {
				if (paint.measureText(word) > avail) return false;
			}
			return true;
		}
		// Newlines become spaces, so the whole text is measured as one run.
		if (maxLines == 1) return paint.measureText(text.toString().replace('\n', ' ')) <= avail;
		// For example, maxLines 2 fails when the text wraps into 3 lines at width avail.
		StaticLayout layout = new StaticLayout(text, paint, avail, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		return layout.getLineCount() <= maxLines;
	}
}
