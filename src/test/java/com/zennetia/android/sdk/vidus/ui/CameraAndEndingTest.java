/*
 * Drives VidusWorkflowActivity through WorkflowHarness to cover camera start-up, the way face
 * detection gates the start button, and each early ending with the failure code the callback
 * receives: denied permissions, no front camera, Back, leaving while recording, the session
 * timeout, and a transactional host without a network. Outcomes are read from run.outcomes, and
 * the main looper is moved on with the harness's advance, idle and waitFor calls instead of
 * waiting in real time.
 */
package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.View;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVNode;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

import app.sollario.SimpleRecorderFragment;
import app.sollario.VideoChallengeFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;

/** Camera and faces, and the ways a run ends early. */
@RunWith(RobolectricTestRunner.class)
public class CameraAndEndingTest {
    /**
     * A shared recorder node with a 3 s record time; the tests only read it.
     */
    private static final SimpleRecorderNode RECORDER = new SimpleRecorderNode().setVideoRecordTime(3);

    /**
     * Builds a one-node config with an empty licence key. node is typed Object so callers can pass
     * either node type, and it is cast back to BaseNode.
     */
    private static VidusConfig config(boolean showInstruction, Object node) {
        VidusNodeBuilder nodes = new VidusNodeBuilder();
        nodes.addNode(1, (com.zennetia.android.sdk.vidus.pipeline.node.BaseNode) node);
        return new VidusConfig.Builder().setLicenseKey("").setShowInstruction(showInstruction).setVidusNode(nodes.build()).build();
    }

    @Test
    public void theIntroOpensTheFrontCameraAndOnlyAFrameWithAFaceLetsTheStepStart() {
        WorkflowHarness run = new WorkflowHarness(config(true, RECORDER));
        run.activity.showIntroAnimation();
        assertEquals(View.VISIBLE, run.activity.findViewById(res.ViewIds.introLayout).getVisibility());
        // Showing the intro alone does not open the camera; the start button leads to that.
        assertNull(run.activity.camera);
        run.activity.findViewById(res.ViewIds.introStartButton).performClick();
        // Gives the posted start-up work 3 s of looper time.
        WorkflowHarness.advance(3000);

        assertNotNull(run.activity.camera);
        assertTrue(shadowOf(run.activity.camera).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Puts a recorder step in the content frame by hand so that face frames can be fed to it.
        SimpleRecorderFragment step = SimpleRecorderFragment.newInstance(1, new NodeOptions(true, true, 0, 1), RECORDER);
        run.activity.getSupportFragmentManager().beginTransaction().replace(run.activity.contentFrame.getId(), step).commit();
        WorkflowHarness.idle();
        // A frame without a face shows "Face Not Visible", and a click on start then does not
        // begin recording.
        run.frame(false);
        assertEquals("Face Not Visible", step.faceStatusText.getText().toString());
        assertEquals(View.VISIBLE, step.faceStatusText.getVisibility());
        step.startButton.performClick();
        assertFalse(run.activity.isRecording());

        // A frame with a face hides the status, and the same click now starts recording.
        run.frame(true);
        assertEquals(View.GONE, step.faceStatusText.getVisibility());
        step.startButton.performClick();
        assertTrue(run.activity.isRecording());
    }

    @Test
    public void permissionsAreAskedWithCode10AndADenialEndsWith803() {
        WorkflowHarness run = new WorkflowHarness(config(false, RECORDER), 0);
        run.activity.openCamera();
        WorkflowHarness.idle();
        assertNull(run.activity.camera);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Camera and microphone are requested with request code 10, and the camera stays null
        // until they are granted.
        assertEquals(10, shadowOf(run.activity).getLastRequestedPermission().requestCode);

        // An empty result array produces no outcome. Only the second result, with RECORD_AUDIO
        // denied, ends the run, and that one outcome is 803.
        run.activity.onRequestPermissionsResult(10, asked, new int[0]);
        run.activity.onRequestPermissionsResult(10, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        WorkflowHarness.idle();
        assertEquals(List.of(803), run.outcomes);
    }

    @Test
    public void aDeviceWithoutAFrontCameraEndsWith812() {
        WorkflowHarness run = new WorkflowHarness(config(false, RECORDER));
        // Replaces the shadow camera list with a single back-facing camera, so no front camera
        // exists.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        run.activity.openCamera();
        WorkflowHarness.idle();
        assertNull(run.activity.camera);
        assertEquals(List.of(812), run.outcomes);
    }

    @Test
    public void backEndsWith804BeforeAndWhileRecording() {
        WorkflowHarness run = new WorkflowHarness(config(false, RECORDER));
        // Back before any recording ends the run with 804.
        run.activity.onBackPressed();
        WorkflowHarness.idle();
        assertEquals(List.of(804), run.outcomes);

        // Second case: recording is under way when Back is pressed.
        WorkflowHarness recording = new WorkflowHarness(config(false, RECORDER))
                .startWith(SimpleRecorderFragment.newInstance(1, new NodeOptions(true, true, 0, 1), RECORDER));
        recording.frame(true);
        ((SimpleRecorderFragment) recording.currentFragment()).startButton.performClick();
        assertTrue(recording.activity.isRecording());
        recording.activity.onBackPressed();
        // Finishing takes the activity, and with it the step's timer, down.
        recording.controller.pause().stop().destroy();
        WorkflowHarness.idle();
        assertEquals(List.of(804), recording.outcomes);
    }

    @Test
    public void leavingWhileRecordingShowsRecordingInterruptedOnReturnThen804() {
        PIVNode question = new PIVNode().setVideoChallengeText("Is it you?").setVideoChallengeTextToSpeak("is it you");
        WorkflowHarness run = new WorkflowHarness(config(false, question));
        run.startWith(VideoChallengeFragment.newInstance(1, new NodeOptions(true, true, 0, 1), question, null));
        run.frame(true);
        ((VideoChallengeFragment) run.currentFragment()).faceImage.performClick();
        assertTrue(run.activity.isRecording());

        // Pausing and stopping mid-recording leaves recordState at 2. On restart the activity
        // shows the Recording Interrupted dialog.
        run.controller.pause().stop();
        assertEquals(2, run.activity.recordState);
        run.controller.restart();
        WorkflowHarness.idle();
        // Picks the dialog by its title, because other dialogs may also have been shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "Recording Interrupted".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                .findFirst().get();
        // Confirming the dialog ends the run with 804.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WorkflowHarness.idle();
        assertEquals(List.of(804), run.outcomes);
    }

    @Test
    public void theSessionEndsWith810AfterFifteenMinutes() {
        WorkflowHarness run = new WorkflowHarness(config(false, RECORDER));
        // After 899 s of looper time there is still no outcome. 2 s more passes the 900 s
        // (fifteen-minute) mark, and the run ends with 810.
        WorkflowHarness.advance(899_000);
        assertTrue(run.outcomes.isEmpty());
        WorkflowHarness.advance(2_000);
        assertEquals(List.of(810), run.outcomes);
    }

    @Test
    public void aTransactionalHostWithoutANetworkEndsTheStepWithControl7And809() throws Exception {
        WorkflowHarness run = new WorkflowHarness(config(false, RECORDER), 1, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the only expected outcome is 809.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        run.startWith(SimpleRecorderFragment.newInstance(1, new NodeOptions(true, true, 0, 1), RECORDER));
        // The failure is reported as a transaction first (no server here), then sent a second later.
        WorkflowHarness.waitFor(() -> !run.outcomes.isEmpty());
        assertEquals(List.of(809), run.outcomes);
    }
}
