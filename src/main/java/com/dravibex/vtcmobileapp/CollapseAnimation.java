/*
 * Slides a view left by stepping its left margin. The animation lasts 1 ms and repeats Duration
 * times, and each repeat moves the margin one more step toward -ToWidth. The view must carry
 * RelativeLayout.LayoutParams, since both callbacks cast to them.
 */
package com.dravibex.vtcmobileapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class CollapseAnimation extends Animation implements Animation.AnimationListener {
	private View view;
	private static int ANIMATION_DURATION;
	private static int STEP_SIZE = 30;
	private int FromWidth;
	private int ToWidth;
	private int LastWidth;
	private int Duration;
	private int i=0;
	
	public CollapseAnimation(View view, int FromWidth, int ToWidth, int Duration)
	{
		this.view = view;	
		this.Duration = Duration;
		ViewGroup.LayoutParams lyp = this.view.getLayoutParams();
		this.ANIMATION_DURATION = 1;
		this.FromWidth = lyp.width;
		this.ToWidth = ToWidth;
		this.setDuration(this.ANIMATION_DURATION);
		this.setRepeatCount(Duration);
		this.setFillAfter(false);
		this.setInterpolator(new AccelerateInterpolator());
		this.setAnimationListener(this);
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams)view.getLayoutParams();
		// Snaps to the exact final offset, since the stepped margins stop one step short of it.
		lyp.leftMargin = -ToWidth;
		view.setLayoutParams(lyp);
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
		RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams)view.getLayoutParams();
		// Division runs before the multiply: ToWidth 300 and Duration 10 give -30, so repeats 0,
		// 1, 2 set margins 0, -30, -60, and the last repeat reaches -270.
		lyp.leftMargin = -ToWidth/Duration*i;
		i++;		
		view.setLayoutParams(lyp);
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}		
}
