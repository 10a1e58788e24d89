/*
 * Connects the SDK's VidusResultCallback to the VidusWorkflowActivity that owns the loading
 * overlay and the result receiver. Both callbacks take the same path on a new java.util.Timer
 * thread: they post the overlay hide to the UI thread, send the bundle, and finish the activity.
 */
package app.sollario;

import android.os.Bundle;
import android.view.View;

import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.response.VidusResultCallback;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Passes the SDK's final outcome to the activity's result receiver one second later, then finishes
 * the activity. Failure uses code 1002 with ERROR_CODE; success uses 1001 with VIDUS_DATA. Each
 * timer is cancelled after its one task, which ends its thread.
 */
public final class VidusResultForwarder implements VidusResultCallback {
    public final VidusWorkflowActivity activity;

    public VidusResultForwarder(VidusWorkflowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVidusFailure(final int errorCode) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may only be changed on the UI thread, so the hide is posted, and it may
                // run after send and finish below.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.loadingOverlay.setVisibility(View.GONE);
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putInt("ERROR_CODE", errorCode);
                // The receiver gets the code with the error in the bundle, for example code 1002
                // with ERROR_CODE holding the SDK's value.
                activity.resultReceiver.send(1002, bundle);
                activity.finish();
                timer.cancel();
            }
        }, 1000);
    }

    @Override
    public final void onVidusSuccess(final VidusResult result) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.loadingOverlay.setVisibility(View.GONE);
                    }
                });
                Bundle bundle = new Bundle();
                // The SDK result travels whole as a Parcelable under VIDUS_DATA, with code 1001.
                bundle.putParcelable("VIDUS_DATA", result);
                activity.resultReceiver.send(1001, bundle);
                activity.finish();
                timer.cancel();
            }
        }, 1000);
    }
}
