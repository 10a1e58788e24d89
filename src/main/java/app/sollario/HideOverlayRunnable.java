package app.sollario;

import android.view.View;

/**
 * Hides the host's frame. Run it on the UI thread.
 */
public final class HideOverlayRunnable implements Runnable {
  public final ChallengeFragment host;

  public HideOverlayRunnable(final ChallengeFragment host) {
    this.host = host;
  }

  @Override public final void run() {
    this.host.frame.setVisibility(View.GONE);
  }
}
