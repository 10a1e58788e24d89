package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the host app under Robolectric, which plays Android: it opens HostActivity, starts the
 * activity that Vidus.start asked for, and lets the main thread deliver the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Intent started = shadowOf(host).getNextStartedActivity();
        System.out.println("started " + started.getComponent().getClassName());
        Robolectric.buildActivity(VidusWorkflowActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
