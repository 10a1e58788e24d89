/*
 * Builds an unstarted animator that moves a ProgressBar's "progress" from 0 to 1000, easing in and
 * out. The bar fills completely only if its maximum is 1000.
 */
package com.zennetia.android.sdk.vidus.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

public final class AnimationUtilsProgress {
    /**
     * An animator of the bar's "progress" from 0 to 1000 over the given milliseconds; not started.
     */
    public static ObjectAnimator getProgressBarAnimator(ProgressBar progressBar, int millis) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(progressBar,
                PropertyValuesHolder.ofInt("progress", 0, 1000));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(millis);
        return animator;
    }
}
