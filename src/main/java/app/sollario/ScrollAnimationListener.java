/*
 * Drives the spoken declaration's progress bar from the scrolling text: when the scroll starts,
 * the animator built by DeclarationFragment takes the scroll's duration and copies its progress
 * value into the bar each frame; when the scroll ends, the node is closed.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.zennetia.android.sdk.vidus.ui.view.AutoScrollingText;

public final class ScrollAnimationListener implements AutoScrollingText.OnUpdateListener {
  public final ObjectAnimator      animator;
  public final DeclarationFragment fragment;

  public ScrollAnimationListener(final DeclarationFragment fragment,
      final ObjectAnimator animation) {
    this.fragment = fragment;
    this.animator = animation;
  }

  @Override
  public final void onScrollEnd() {
    // Ending the animator jumps it to its final value, so the bar shows full before the stop time
    // is recorded and event 2 dispatched, which happens only while a host is attached.
    this.animator.end();
    if (this.fragment.listener != null) {
      this.fragment.nodeResult.setStopTime(this.fragment.listener.getTime());
      this.fragment.dispatchNodeIntent(2);
    }
  }

  @Override
  public final void onScrollStart(final int scrollDurationMillis) {
    this.animator.setDuration(scrollDurationMillis);
    this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public final void onAnimationUpdate(final ValueAnimator animation) {
        ScrollAnimationListener.this.fragment.progressBar.setProgress(Integer.parseInt(animation.getAnimatedValue("progress").toString()));
      }
    });
    this.animator.start();
  }
}
