/*
 * Mirrors each animator frame onto the video challenge fragment: the animated int is shown in
 * hundreds in the speech status text, and the separate progress property value is pushed into the
 * progress bar.
 */
package app.sollario;

import android.animation.ValueAnimator;

// Update countdown animation listener
public final class CountdownAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
  public final VideoChallengeFragment    activity;

  public CountdownAnimatorListener(final VideoChallengeFragment activity) {
    this.activity = activity;
  }

  @Override
  public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
    final int time = (int) valueAnimator.getAnimatedValue();
    // Integer division truncates before rounding, so 2350 shows as 23.
    this.activity.speechStatusText.setText(StringBuilderFactory.create("").append(Math
        .round(time / 100)).toString());
    this.activity.progressBar.setProgress(Integer.parseInt(valueAnimator
        .getAnimatedValue("progress").toString()));
  }
}
