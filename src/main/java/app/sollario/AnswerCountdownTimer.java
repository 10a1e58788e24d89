package app.sollario;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;

/**
 * Ticks every 1000 ms, but onTick does nothing, so only the finish counts.
 */
public final class AnswerCountdownTimer extends CountDownTimer {
    public final RecorderFragment owner;
    public final ObjectAnimator animator;

    public AnswerCountdownTimer(RecorderFragment owner, long countdownMillis, ObjectAnimator animator) {
        super(countdownMillis, 1000L);
        this.owner = owner;
        this.animator = animator;
    }

    /**
     * Callback fired when the time is up.
     */
    @Override
    public final void onFinish() {
        // Ends the animator, records the stop time, then dispatches node event 2.
        this.animator.end();
        this.owner.result.setStopTime(this.owner.listener.getTime());
        this.owner.dispatchNodeEvent(2);
    }

    /**
     * Callback fired on regular interval.
     *
     * @param l The amount of time until finished.
     */
    @Override
    public final void onTick(long l) {
    }
}
