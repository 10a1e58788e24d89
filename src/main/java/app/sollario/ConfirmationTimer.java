package app.sollario;

import android.os.CountDownTimer;

/**
 * A class that extends {@link CountDownTimer} to define
 * confirmation timer
 */
public class ConfirmationTimer extends CountDownTimer {

  private final VideoChallengeFragment fragment;

  public ConfirmationTimer(final VideoChallengeFragment fragment)
  {
    // 5000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish has an effect.
    super(5000, 1000);
    this.fragment = fragment;
  }

  @Override
  public void onTick(long l)
  {

  }

  @Override
  public void onFinish()
  {
    // On timeout, the progress animation is ended, the host is paused if attached, and answers are
    // marked not ready. The paused flag comes first, so the face count that pause() re-sends does
    // not resume the recording under the dialog.
    fragment.progressAnimator.end();
    if (fragment.nodeHost != null) {
      fragment.nodeHost.onRecordingStateChanged(true);
      fragment.nodeHost.pause();
    }
    fragment.answersReady = false;
    fragment.setButtonsEnabled(false, true, fragment.yesButton, fragment.noButton);
    fragment.dialogBuilder
      .setMessage("Your confirmation is required to proceed further.\n")
      .setCancelable(false)
      .setPositiveButton("OK", new ResetClickListener(fragment));
    fragment.dialogBuilder.create().show();
  }

}
