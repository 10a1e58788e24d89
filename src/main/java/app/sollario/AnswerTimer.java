package app.sollario;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;

/**
 * Counts down in one-second ticks; when it finishes it ends the animation, records the stop
 * time and moves the owning fragment on.
 */
public final class AnswerTimer extends CountDownTimer {
    public final ChallengeTextFragment2 owner;
    public final ObjectAnimator animator;

    /**
     * The tick interval is fixed at 1000 ms. onTick is empty, so only the total duration matters.
     */
    public AnswerTimer(ChallengeTextFragment2 owner,
                       long totalDurationMillis,
                       ObjectAnimator animator) {
        super(totalDurationMillis, 1000L);
        this.owner = owner;
        this.animator = animator;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    /**
     * end() jumps the animation to its final value before the stop time is stamped and the node is
     * advanced with event 2.
     */
    @Override
    public void onFinish() {
        animator.end();
        owner.result.setStopTime(owner.listener.getTime());
        owner.dispatchNodeEvent(2);
    }
}
