/*
 * Counts down a given answer time for a ChallengeTextFragment and, on expiry, completes its
 * progress animation, stamps the stop time and reports event 2.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;

public final class FinishCountdownTimer extends CountDownTimer
{

    public final ChallengeTextFragment owner;

    public final ObjectAnimator animator;

    public FinishCountdownTimer(ChallengeTextFragment fragment, long t, ObjectAnimator anim)
    {
        // Ticks each second, but onTick does nothing; only onFinish has an effect.
        super (t, 1000L);
        owner = fragment;
        animator = anim;
    }

    @Override
    public void onFinish()
    {
        animator.end();
        owner.result.setStopTime(owner.listener.getTime());
        owner.sendNodeIntent(2);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {

    }

}
