/*
 * When run, sets the workflow activity's loading overlay to gone; it changes a view, so it must
 * run on the UI thread.
 */
package app.sollario;

import android.view.View;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

public final class HideStatusPanelRunnable implements Runnable {
  public final VidusWorkflowActivity activity;

  public HideStatusPanelRunnable(final VidusWorkflowActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    this.activity.loadingOverlay.setVisibility(View.GONE);
  }
}
