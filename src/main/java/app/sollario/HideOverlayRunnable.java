package app.sollario;

/**
 * Hides the host's frame; 8 is View.GONE. Run it on the UI thread.
 */
public final class HideOverlayRunnable implements Runnable {
  public final ChallengeFragment host;

  public HideOverlayRunnable(final ChallengeFragment host) {
    this.host = host;
  }

  @Override public final void run() {
    this.host.frame.setVisibility(8);
  }
}
