package app.sollario;

import android.animation.ValueAnimator;

/**
 * Same copy as ProgressAnimatorListener, for ChallengeTextFragment2. The "progress" value must
 * print as a whole number.
 */
public final class StatusProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final ChallengeTextFragment2 fragment;

    public StatusProgressListener(ChallengeTextFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Notifies the occurrence of another frame of the animation.
     *
     * @param animation The animation being updated.
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.fragment.progressBar.setProgress(Integer.parseInt(animation.getAnimatedValue("progress").toString()));
    }
}
