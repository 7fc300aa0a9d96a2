/*
 * Scales a view to 1.2x on both axes with an ObjectAnimator, set up through chained setters. Each
 * start builds a new animator from the current settings, so with must be called first. With the
 * defaults it runs once for 300 ms and leaves the view at 1.2x. It only scales back when the
 * repeat mode is REVERSE and the repeat count is non-zero.
 */
package com.quavirix.dms.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Pulses a view: it scales up and back.
 */
public class PulseAnimation {
    private View view;
    private long duration = 300;
    /**
     * 0 means play once; ValueAnimator.INFINITE repeats without end.
     */
    private int repeatCount;
    private int repeatMode = ObjectAnimator.RESTART;

    public static PulseAnimation create() {
        return new PulseAnimation();
    }

    public PulseAnimation with(View view) {
        this.view = view;
        return this;
    }

    public PulseAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PulseAnimation setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public PulseAnimation setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public void start() {
        // With one value per property, each axis animates from its current scale to 1.2.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(repeatMode);
        animator.start();
    }
}
