/*
 * Interpolates linearly between the two values on each animation frame and writes the rounded
 * result to the seek bar.
 */
package com.jalberen.darban.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a LinearSeekBar's progress from one value to another over the animation's duration.
 */
public class ProgressBarAnimation extends Animation {
    private final LinearSeekBar seekBar;
    private final float from;
    private final float to;

    public ProgressBarAnimation(LinearSeekBar seekBar, float from, float to) {
        this.seekBar = seekBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // For example, from 20 to 80 at interpolatedTime 0.5 gives 20 + 60 × 0.5 = 50.
        seekBar.setProgress(Math.round(from + (to - from) * interpolatedTime));
    }
}
