/*
 * Covers how a recorded step ends. With showPreview the recording moves to VideoPreviewFragment,
 * whose save button delivers the result and whose rerecord button starts a new workflow run. With
 * screenRecord the tests cover the foreground service, the consent request with code 20, and one
 * screen capture uploaded to a local ApiServer after a question is answered. A custom shadow gives
 * screen frames a pixel plane so the capture path has bytes to read.
 */
package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;

import com.zennetia.android.sdk.vidus.pipeline.node.PIVNode;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVNodeResult;
import com.zennetia.android.sdk.vidus.service.MediaProjectionDummyService;
import com.zennetia.android.sdk.vidus.settings.VidusApiCredentials;

import app.sollario.VideoChallengeFragment;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowCamcorderProfile;

import stubserver.ApiServer;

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

/** The preview of the recording, and screen recording. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndScreenTest {
    /**
     * A 1 s recording, so the 1100 ms advanced in recordToPreview is enough for it to finish.
     */
    private static final SimpleRecorderNode NODE = new SimpleRecorderNode().setVideoRecordTime(1);

    private static VidusConfig config(boolean preview, boolean screen) {
        return new VidusConfig.Builder().setLicenseKey("").showPreview(preview).screenRecord(screen)
                .setVidusNode(new VidusNodeBuilder().addNode(1, NODE).build()).build();
    }

    /**
     * Starts the single recorder step, shows a face, presses start and moves past the 1 s record
     * time. The fragment showing afterwards is expected to be the preview.
     */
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
        // The preview shows the same file the activity recorded, and nothing is delivered before
        // save is pressed.
        assertEquals(run.activity.videoPath, preview.videoPath);
        assertTrue(run.outcomes.isEmpty());

        preview.saveButton.performClick();
        WorkflowHarness.idle();
        assertEquals(run.activity.videoPath, ((VidusResult) run.outcomes.get(0)).getVideoPath());
    }

    @Test
    public void rerecordStartsANewRunWhoseOutcomeReachesTheFirstCallback() throws Exception {
        WorkflowHarness run = new WorkflowHarness(config(true, false));
        // Rerecord starts another workflow run from this activity.
        recordToPreview(run).rerecordButton.performClick();
        WorkflowHarness.idle();
        Intent again = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(VidusWorkflowActivity.class.getName(), again.getComponent().getClassName());
        // The new run names VidusWorkflowActivity as its caller in VIDUS_CN. The assertions below
        // show that its outcome still reaches this run's callback.
        assertEquals(VidusWorkflowActivity.class.getName(), again.getStringExtra("VIDUS_CN"));

        // The new run meets the licence check too; its outcome is forwarded a second later.
        Robolectric.buildActivity(VidusWorkflowActivity.class, again).setup();
        WorkflowHarness.waitFor(() -> !run.outcomes.isEmpty());
        // The empty licence key makes the new run end with 806.
        assertEquals(List.of(806), run.outcomes);
    }

    @Test
    public void refusedScreenCaptureConsentEndsWith803() {
        WorkflowHarness run = new WorkflowHarness(config(false, true));
        // The consent screen is started for a result with request code 20.
        run.activity.requestScreenCapture();
        assertEquals(20, shadowOf(run.activity).getNextStartedActivityForResult().requestCode);
        // A cancelled result shows a dialog, and its neutral button ends the run with 803.
        run.activity.onActivityResult(20, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission is required to record the screen.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        WorkflowHarness.idle();
        assertEquals(List.of(803), run.outcomes);
    }

    /**
     * Robolectric's screen frames have no pixel planes (they come from native code); this gives
     * each frame one RGBA plane whose rows are padded by 32 bytes, as display hardware may pad them.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowPaddedSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real SurfaceImage being shadowed; the plane constructor takes it as the enclosing
         * instance.
         */
        @RealObject
        private Object image;

        /**
         * Replaces native plane creation with one plane: pixel stride 4, row stride width*4+32,
         * and a zero-filled direct buffer of rowStride*height bytes. For a 100-pixel-wide image
         * the row stride is 432. numPlanes, format and usage are not used.
         */
        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage) throws Exception {
            int rowStride = getWidth() * 4 + 32;
            ByteBuffer pixels = ByteBuffer.allocateDirect(rowStride * getHeight());
            // SurfacePlane is a private inner class, so it is looked up by name and its
            // constructor made accessible.
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            constructor.setAccessible(true);
            Object planes = Array.newInstance(planeClass, 1);
            // The arguments are the outer image, the row stride, pixel stride 4 and the buffer.
            Array.set(planes, 0, constructor.newInstance(image, rowStride, 4, pixels));
            return planes;
        }
    }

    @Test
    @Config(shadows = ShadowPaddedSurfaceImage.class)
    public void withConsentTheScreenIsRecordedAndOneCaptureGoesUpAfterAnAnswer() throws Exception {
        // A local stub API server on a free port (0) that accepts key and secret, with uploads
        // stored in a temp directory.
        ApiServer server = new ApiServer(0, Files.createTempDirectory("uploads").toFile(), "").addKey("key", "secret");
        try {
            VidusApiCredentials credentials = new VidusApiCredentials("http://127.0.0.1:" + server.port() + "/", "key", "secret");
            credentials.setReferenceId("REF-7");
            PIVNode question = new PIVNode().setVideoChallengeText("Is it you?").setVideoChallengeTextToSpeak("is it you");
            VidusConfig config = new VidusConfig.Builder().setLicenseKey("").screenRecord(true).setApiCredentials(credentials)
                    .setVidusNode(new VidusNodeBuilder().addNode(1, question).build()).build();
            WorkflowHarness run = new WorkflowHarness(config);
            // Registers a camcorder profile for camera id 1 at QUALITY_LOW.
            ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_LOW,
                    ShadowCamcorderProfile.createProfile(10, 2, 2, 300000, 15, 320, 240, 3, 96000, 2, 44100, 1));

            // The foreground service that a projection needs is running.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(MediaProjectionDummyService.class.getName(), started.getComponent().getClassName());
            // Creating and starting the service must post a foreground notification, which a media
            // projection needs while it runs.
            MediaProjectionDummyService service = Robolectric.buildService(MediaProjectionDummyService.class, started).create().startCommand(0, 1).get();
            assertTrue(shadowOf(service).getLastForegroundNotification() != null);

            // The user consents: Android hands back a projection.
            run.activity.requestScreenCapture();
            List<String> projected = new ArrayList<>();
            // Implements IMediaProjection with a dynamic proxy. It logs each called method name
            // into projected and answers true for boolean methods, 0 for int methods and null for
            // the rest.
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                        projected.add(method.getName());
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0 : null;
                    });
            // The binder holds the proxy as its local interface, so the projection is found on it
            // without a cross-process call.
            Binder binder = new Binder();
            binder.attachInterface(projection, IMediaProjection.class.getName());
            Bundle extras = new Bundle();
            extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
            // Consent comes back as request code 20 with RESULT_OK and the binder under
            // EXTRA_MEDIA_PROJECTION.
            run.activity.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtras(extras));
            WorkflowHarness.advance(50);

            VideoChallengeFragment step = VideoChallengeFragment.newInstance(1, new NodeOptions(true, true, 0, 1), question, config);
            run.activity.pivFragment = step;
            run.activity.getSupportFragmentManager().beginTransaction().replace(run.activity.contentFrame.getId(), step).commit();
            WorkflowHarness.idle();
            run.frame(true);
            step.faceImage.performClick();
            // With screen recording on, the recorder takes its video from a Surface rather than
            // from the camera.
            assertEquals(MediaRecorder.VideoSource.SURFACE, shadowOf(run.activity.mediaRecorder).getVideoSource());
            // Waits until the step marks its answer buttons ready, because the yes button is
            // tapped next.
            WorkflowHarness.runUntil(() -> step.answersReady);
            step.yesButton.performClick();
            WorkflowHarness.advance(200);
            assertTrue(run.activity.screenCapturing);

            // Posts one blue frame to the reader's surface. With the padded shadow, this frame has
            // the plane the capture reads.
            Surface surface = run.activity.imageReader.getSurface();
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLUE);
            surface.unlockCanvasAndPost(canvas);
            WorkflowHarness.waitFor(() -> !run.outcomes.isEmpty());
            PIVNodeResult result = ((VidusResult) run.outcomes.get(0)).getPIVNodeById(1);
            // The server keeps each request as a map; the capture goes to customer/save/image with
            // type VIDEO-SCREENSHOTS.
            Map<String, String> upload = server.received.stream().filter(r -> r.get("path").equals("customer/save/image")).findFirst().get();
            assertEquals("VIDEO-SCREENSHOTS", upload.get("type"));
            assertTrue(result.getSetImageReferenceId().startsWith("IMG-"));
            // Rows padded by 32 bytes widen the bitmap by 8 pixels; the JPEG keeps that width.
            Bitmap saved = BitmapFactory.decodeFile(upload.get("image"));
            // For example, with a screenWidth of 320 the row stride is 1312 bytes, and the saved
            // JPEG is 328 pixels wide.
            assertEquals(run.activity.screenWidth + 8, saved.getWidth());
            assertEquals(run.activity.screenHeight, saved.getHeight());
        } finally {
            // Stopped in finally so the server's port is released even when an assertion fails.
            server.stop();
        }
    }
}
