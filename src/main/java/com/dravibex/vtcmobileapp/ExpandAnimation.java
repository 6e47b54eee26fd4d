/*
 * Slides a view by stepping its RelativeLayout left margin once per repeat of a one-millisecond
 * animation, then resets the margin to 0 when the animation ends. The repeat count equals the
 * duration argument, and i counts down from it, so the margin moves from about -ToWidth toward
 * zero.
 */
package com.dravibex.vtcmobileapp;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class ExpandAnimation extends Animation implements Animation.AnimationListener {
    private View view;
    private int LastWidth;
    private int FromWidth;
    private int ToWidth;
    private int Duration;

    private int i = 0;
    private static int STEP_SIZE = 30;
    private static int ANIMATION_DURATION;

    public ExpandAnimation(View view, int fromwidth, int towidth, int duration) {
        this.view = view;
        ANIMATION_DURATION = 1;
        this.Duration = duration;
        this.i = duration;
        this.FromWidth = fromwidth;
        this.ToWidth = towidth;
        setDuration(ANIMATION_DURATION);
        setRepeatCount(this.Duration);
        setFillAfter(false);
        setInterpolator(new AccelerateInterpolator());
        setAnimationListener(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.LastWidth = 0;
        RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lyp.leftMargin = 0;
        view.setLayoutParams(lyp);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Negation and integer division come first: with ToWidth 300 and Duration 10 each step is
        // -30, so the repeats set -300, -270, down to -30; duration must be nonzero.
        lyp.leftMargin = -this.ToWidth / this.Duration * i;
        i--;
        view.setLayoutParams(lyp);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
