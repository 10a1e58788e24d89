/*
 * When run, sends node control 3 through the video challenge fragment, then stops that fragment's
 * animations.
 */
package app.sollario;

public final class StateAdvanceRunnable implements Runnable {
  public final VideoChallengeFragment host;

  public StateAdvanceRunnable(final VideoChallengeFragment host) {
    this.host = host;
  }

  @Override public final void run() {
    this.host.sendNodeControl(3);

    VideoChallengeFragment.stopAnimations(this.host);
  }
}
