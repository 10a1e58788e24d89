package app.sollario;

/**
 * When run, dispatches node event 2 through the host challenge fragment.
 */
public final class SpeechStateRunnable implements Runnable {
  public final ChallengeFragment host;

  public SpeechStateRunnable(final ChallengeFragment host) {
    this.host = host;
  }

  @Override public final void run() {
    this.host.dispatchNodeEvent(2);
  }
}
