/*
 * Copies each frame's "progress" value from ChallengeTextFragment.startProgress's animator into
 * that fragment's progress bar; Integer.parseInt needs the value to print as a whole number.
 */
package app.sollario;

import android.animation.ValueAnimator;

public final class ChallengeProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final ChallengeTextFragment host;

    public ChallengeProgressListener(ChallengeTextFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        host.progressBar.setProgress(Integer.parseInt(valueAnimator.getAnimatedValue("progress").toString()));
    }
}
