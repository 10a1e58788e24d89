/*
 * Handles scroll events for the silent declaration mode: each scroll start builds a fresh progress
 * animator from the library helper, sized to the scroll duration, that writes its progress value
 * into the bar; each scroll end records the stop time and dispatches event 2.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.zennetia.android.sdk.vidus.ui.view.AutoScrollingText;
import com.zennetia.android.sdk.vidus.utils.AnimationUtilsProgress;

public final class ScrollProgressListener implements AutoScrollingText.OnUpdateListener {
  public final DeclarationFragment fragment;

  public ScrollProgressListener(final DeclarationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onScrollEnd() {
    // Skipped after detach, when the host is gone; no animator is held here, so none is ended.
    if (this.fragment.listener != null) {
      this.fragment.nodeResult.setStopTime(this.fragment.listener.getTime());
      this.fragment.dispatchNodeIntent(2);
    }
  }

  @Override
  public final void onScrollStart(final int scrollDurationMillis) {
    final ObjectAnimator anim = AnimationUtilsProgress.getProgressBarAnimator(
        this.fragment.progressBar, scrollDurationMillis);
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public final void onAnimationUpdate(final ValueAnimator animation) {
        ScrollProgressListener.this.fragment.progressBar.setProgress(Integer.parseInt(
            animation.getAnimatedValue("progress").toString()));
      }
    });
    anim.start();
  }
}
