/*
 * Adds a dp-based vertical slide and a duration to a given view animator; the activity converts dp
 * to pixels, and the caller starts the animator.
 */
package app.sollario;

import android.view.ViewPropertyAnimator;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

public final class ActivityAnimations {
  public static ViewPropertyAnimator slideAnimator(
      final VidusWorkflowActivity activity, final float dp,
      final ViewPropertyAnimator animator, final long duration) {

    return animator.translationYBy(activity.dpToPx(dp))
        .setDuration(duration);
  }
}
