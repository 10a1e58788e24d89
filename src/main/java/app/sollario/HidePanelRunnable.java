/*
 * Hides the workflow activity's loading overlay when run; since it changes a view, post it to the
 * UI thread.
 */
package app.sollario;

import android.view.View;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

public final class HidePanelRunnable implements Runnable {
  public final VidusWorkflowActivity activity;

  public HidePanelRunnable(final VidusWorkflowActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    this.activity.loadingOverlay.setVisibility(View.GONE);
  }
}
