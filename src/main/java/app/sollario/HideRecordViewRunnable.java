/*
 * Hides the video challenge fragment's loading layout when run; as a view change, it belongs on
 * the UI thread.
 */
package app.sollario;

import android.view.View;

public final class HideRecordViewRunnable implements Runnable {
  public final VideoChallengeFragment host;

  public HideRecordViewRunnable(final VideoChallengeFragment host) {
    this.host = host;
  }

  @Override public final void run() {
    this.host.loadingLayout.setVisibility(View.GONE);
  }
}
