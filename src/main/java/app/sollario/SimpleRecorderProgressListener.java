/*
 * Copies an animator's "progress" value into a SimpleRecorderFragment's progress bar on each
 * frame.
 */
package app.sollario;

import android.animation.ValueAnimator;

public final class SimpleRecorderProgressListener implements ValueAnimator.AnimatorUpdateListener
{

    public final SimpleRecorderFragment host;

    public SimpleRecorderProgressListener(SimpleRecorderFragment fragment)
    {
        host = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator)
    {
        // The value is parsed from its text form, so an Integer 500 sets progress 500.
        host.progressBar.setProgress(Integer.parseInt(animator.getAnimatedValue("progress").toString()));
    }

}
