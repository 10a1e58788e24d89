/*
 * Copies each animation frame's progress value onto the recorder fragment's progress bar.
 */
package app.sollario;

import android.animation.ValueAnimator;

public final class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final RecorderFragment fragment;

    public ProgressAnimatorListener(RecorderFragment recorderFragment) {
        this.fragment = recorderFragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animated value named progress is turned into a string and parsed, so it must print
        // as a whole number.
        this.fragment.progressBar.setProgress(Integer.parseInt(valueAnimator.getAnimatedValue("progress").toString()));
    }
}
