package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

import app.sollario.SimpleRecorderFragment;
import app.sollario.VideoPreviewFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 16 and 19: the preview of the recording, and screen recording. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndScreenTest {
    private static final SimpleRecorderNode NODE = new SimpleRecorderNode().setVideoRecordTime(1);

    private static VidusConfig config(boolean preview, boolean screen) {
        return new VidusConfig.Builder().setLicenseKey("").showPreview(preview).screenRecord(screen)
                .setVidusNode(new VidusNodeBuilder().addNode(1, NODE).build()).build();
    }

    private static VideoPreviewFragment recordToPreview(WorkflowHarness run) {
        run.startWith(SimpleRecorderFragment.newInstance(1, new NodeOptions(true, true, 0, 1), NODE));
        run.frame(true);
        ((SimpleRecorderFragment) run.currentFragment()).startButton.performClick();
        WorkflowHarness.advance(1100);
        return (VideoPreviewFragment) run.currentFragment();
    }

    @Test
    public void thePreviewShowsTheRecordingAndSaveDeliversIt() {
        WorkflowHarness run = new WorkflowHarness(config(true, false));
        VideoPreviewFragment preview = recordToPreview(run);
        assertEquals(run.activity.videoPath, preview.videoPath);
        assertTrue(run.outcomes.isEmpty());

        preview.saveButton.performClick();
        WorkflowHarness.idle();
        assertEquals(run.activity.videoPath, ((VidusResult) run.outcomes.get(0)).getVideoPath());
    }

    @Test
    public void rerecordStartsANewRunWhoseOutcomeReachesTheFirstCallback() throws Exception {
        WorkflowHarness run = new WorkflowHarness(config(true, false));
        recordToPreview(run).rerecordButton.performClick();
        WorkflowHarness.idle();
        Intent again = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(VidusWorkflowActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(VidusWorkflowActivity.class.getName(), again.getStringExtra("VIDUS_CN"));

        // The new run meets the licence check too; its outcome is forwarded a second later.
        Robolectric.buildActivity(VidusWorkflowActivity.class, again).setup();
        for (int i = 0; i < 40 && run.outcomes.isEmpty(); i++) {
            Thread.sleep(100);
            WorkflowHarness.idle();
        }
        assertEquals(List.of(806), run.outcomes);
    }

    @Test
    public void refusedScreenCaptureConsentEndsWith803() {
        WorkflowHarness run = new WorkflowHarness(config(false, true));
        run.activity.requestScreenCapture();
        assertEquals(20, shadowOf(run.activity).getNextStartedActivityForResult().requestCode);
        run.activity.onActivityResult(20, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission is required to record the screen.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        WorkflowHarness.idle();
        assertEquals(List.of(803), run.outcomes);
    }
}
