/*
 * Runs a five-second countdown for a ChallengeCodeFragment. When it expires, it ends the
 * animation, hides the code display, stamps the stop time and reports control 2.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.View;

public final class InitialCountdownTimer extends CountDownTimer
{

    public final ChallengeCodeFragment owner;

    public final ObjectAnimator animator;

    public InitialCountdownTimer (ChallengeCodeFragment fragment, ObjectAnimator anim)
    {
        // Fixed at 5000 ms whatever the node settings; the one-second ticks are ignored.
        super (5000L, 1000L);
        owner = fragment;
        animator = anim;
    }

    @Override
    public void onFinish()
    {
        animator.end();
        owner.codeTypewriter.setVisibility(View.GONE);
        owner.result.setStopTime(owner.listener.getTime());
        owner.sendControl(2);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {

    }

}
