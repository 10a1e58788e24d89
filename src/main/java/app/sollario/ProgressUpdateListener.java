/*
 * Copies each frame's "progress" value into the progress bar of the ChallengeCodeFragment it was
 * built with; the value must print as a whole number for Integer.parseInt.
 */
package app.sollario;

import android.animation.ValueAnimator;

public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ChallengeCodeFragment host;

    public ProgressUpdateListener(ChallengeCodeFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        host.progressBar.setProgress(Integer.parseInt(valueAnimator.getAnimatedValue("progress").toString()));
    }
}
