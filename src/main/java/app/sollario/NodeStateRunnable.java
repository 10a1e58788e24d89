/*
 * When run, asks the video challenge fragment to send node control 2.
 */
package app.sollario;

public final class NodeStateRunnable implements Runnable {
  public final VideoChallengeFragment host;

  public NodeStateRunnable(final VideoChallengeFragment host) {
    this.host = host;
  }

  @Override public final void run() {
    this.host.sendNodeControl(2);
  }
}
