package app.sollario;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

/**
 * A class that defines a timer to handle session timeout.
 * The session timeout would fire after 15 min time.
 * Returns control to User after failure.
 */
public class SessionTimeoutTimer extends CountDownTimer
{

    private final VidusWorkflowActivity activity;

    public SessionTimeoutTimer(final VidusWorkflowActivity activity)
    {
        // 900000 ms is 15 minutes; the 1000 ms ticks do nothing.
        super(900000L, 1000L);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        Bundle bundle = new Bundle();
          bundle.putInt(
            "ERROR_CODE",
            810);
        // The receiver gets result code 1002 with ERROR_CODE 810 before the activity is finished.
        activity.resultReceiver.send(1002, bundle);
        activity.finish();

    }
}
