/*
 * Checks how a host launches the workflow. Vidus.start rejects a null config, callback or host
 * with IllegalArgumentException; otherwise it starts VidusWorkflowActivity with three extras: the
 * config, a callback carrier and the host's class name. The second test runs that started activity
 * with an empty licence key and then with a non-empty invalid one, and expects failure code 806
 * both times.
 */
package com.zennetia.android.sdk.vidus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.response.VidusResultCallback;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A host starts a workflow, and a run without a valid licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class VidusStartTest {
    /**
     * Collects failure codes. onVidusSuccess throws instead, because neither test supplies a valid
     * licence.
     */
    private final List<Integer> failures = new ArrayList<>();
    private final VidusResultCallback callback = new VidusResultCallback() {
        @Override
        public void onVidusFailure(int errorCode) {
            failures.add(errorCode);
        }

        @Override
        public void onVidusSuccess(VidusResult result) {
            throw new AssertionError("no licence, no result");
        }
    };

    /**
     * A minimal config: the given licence key and one SimpleRecorderNode under id 1.
     */
    private static VidusConfig config(String licenseKey) {
        return new VidusConfig.Builder()
                .setLicenseKey(licenseKey)
                .setVidusNode(new VidusNodeBuilder().addNode(1, new SimpleRecorderNode()).build())
                .build();
    }

    /**
     * Starts a run from the host and returns the intent Robolectric recorded instead of launching
     * it.
     */
    private Intent start(Activity host, VidusConfig config) {
        new Vidus(config).start(host, callback);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void startRejectsNullsAndStartsTheWorkflowWithItsThreeExtras() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The argument checks run before anything is launched. The config("") cases show that an
        // empty key is not refused at this stage.
        assertThrows(IllegalArgumentException.class, () -> new Vidus(null).start(host, callback));
        assertThrows(IllegalArgumentException.class, () -> new Vidus(config("")).start(host, null));
        assertThrows(IllegalArgumentException.class, () -> new Vidus(config("")).start(null, callback));

        Intent intent = start(host, config("key"));
        assertEquals(VidusWorkflowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("key", ((VidusConfig) intent.getParcelableExtra("VIDUS_S")).getLicenseKey());
        assertNotNull(intent.getParcelableExtra("VIDUS_CB"));
        // VIDUS_CN holds the class name of the activity that called start.
        assertEquals(Activity.class.getName(), intent.getStringExtra("VIDUS_CN"));
    }

    @Test
    public void aMissingOrInvalidLicenceEndsWith806() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (String key : new String[] {"", "bm90IGEgbGljZW5jZQ=="}) {
            // Builds the workflow activity from the recorded intent. Idling then lets its posted
            // failure callback run before the next key.
            Robolectric.buildActivity(VidusWorkflowActivity.class, start(host, config(key))).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(806, 806), failures);
    }
}
