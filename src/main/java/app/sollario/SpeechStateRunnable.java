package app.sollario;

/**
 * When run, navigates the host challenge fragment to state 2.
 */
public final class SpeechStateRunnable implements Runnable {
  public final ChallengeFragment host;

  public SpeechStateRunnable(final ChallengeFragment host) {
    this.host = host;
  }

  @Override public final void run() {
    this.host.navigateTo(2);
  }
}
