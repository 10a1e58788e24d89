package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import androidx.fragment.app.Fragment;

import app.sollario.VideoChallengeFragment;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.zennetia.android.sdk.vidus.deck.tools.VidusCheckLicence;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVCNode;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.response.VidusResultCallback;
import com.zennetia.android.sdk.vidus.settings.Vidus;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs a workflow the way a host app does, from Vidus.start. The licence check refuses it (806);
 * after that the harness arranges what a valid licence would have given, as a test's own set-up.
 */
public class WorkflowHarness {
    /** What the host's callback received: error codes as Integer, results as VidusResult. */
    public final List<Object> outcomes = new ArrayList<>();
    public final ActivityController<VidusWorkflowActivity> controller;
    public final VidusWorkflowActivity activity;

    public WorkflowHarness(VidusConfig config, int transactional, String... granted) {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        // CamcorderProfile.get(quality) reads the first back camera's profiles.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, 2, 2, 1000000, 30, 640, 480, 3, 96000, 2, 44100, 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // An app's MlKitInitProvider does this at start; Robolectric starts no providers.
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Vidus(config).start(host, new VidusResultCallback() {
            @Override
            public void onVidusFailure(int errorCode) {
                outcomes.add(errorCode);
            }

            @Override
            public void onVidusSuccess(VidusResult result) {
                outcomes.add(result);
            }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(VidusWorkflowActivity.class, intent).setup();
        activity = controller.get();
        idle();
        assertEquals("the licence check stays in force", Arrays.asList((Object) 806), outcomes);
        outcomes.clear();

        // What a valid licence would have given.
        activity.licence = new VidusCheckLicence("VIDUS", "APP", "app", "2999-01-01", transactional, "http://127.0.0.1:1/", "key", "secret");
        activity.nodeIds = config.getVidusNode().getNodeIdList();
        activity.nodeArray = config.getVidusNode().getNodeArray();
        activity.screenRecord = config.shouldScreenRecord();
        activity.timerHandler = new OnePassLaterHandler();
        activity.showPreview = config.isShowPreview();
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    public WorkflowHarness(VidusConfig config) {
        this(config, 0, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Opens the camera as onCreate does without instructions, and shows the first node's
     * fragment (built with initial NodeOptions) with onCreate's transaction.
     */
    public WorkflowHarness startWith(Fragment first) {
        activity.isPivc = activity.nodeArray.get(activity.nodeIds.get(0)) instanceof PIVCNode;
        activity.openCamera();
        activity.previewContainer.addView(activity.videoPreview);
        activity.getSupportFragmentManager().beginTransaction().replace(activity.contentFrame.getId(), first).commit();
        if (first instanceof VideoChallengeFragment) {
            activity.pivFragment = (VideoChallengeFragment) first;
        }
        idle();
        return this;
    }

    /**
     * Destroys the fragment's view and creates it again (a transaction's detach, then attach); the
     * fragment stays with the activity meanwhile.
     */
    public void makeViewAgain(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** One preview frame: with content (a face for the detector stand-in) or blank. */
    public void frame(boolean withContent) {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        if (withContent) {
            for (int i = 0; i < 640 * 480; i++) {
                nv21[i] = (byte) (i % 640 < 320 ? 40 : 200);
            }
        }
        shadowOf(activity.camera).invokePreviewCallback(nv21);
        // Until the detector's answer has reached the activity.
        runUntil(() -> !activity.frameBusy);
    }

    public Fragment currentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(activity.contentFrame.getId());
    }

    /**
     * Runs everything that is queued. Robolectric moves its clock on with every animation frame,
     * so this also plays running animations to their end.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (up to 10 s) for work on the SDK's own threads (uploads, reports, timers), running the
     * main looper meanwhile, until the condition holds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }

    /** Runs queued tasks one at a time until the condition holds (at most 500). */
    public static void runUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(true, condition.getAsBoolean());
    }

    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The recording timer (timerTick) re-posts itself with no delay: on a device the looper runs
     * it once a pass, between other messages, but Robolectric's idle() would run it forever. This
     * handler puts each post one millisecond ahead, as a pass of the looper would.
     */
    static final class OnePassLaterHandler extends Handler {
        OnePassLaterHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, Math.max(uptimeMillis, SystemClock.uptimeMillis() + 1));
        }
    }
}
