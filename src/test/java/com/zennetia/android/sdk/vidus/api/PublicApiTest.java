/*
 * Exercises, under Robolectric, the SDK calls a host makes directly: node setters and their
 * validation, the workflow configuration and results round-tripped through a Parcel, question
 * nodes built from a JSON template, outcomes delivered through the result receiver, and utilities
 * for preferences, cameras, connectivity, image rotation and licence checks. Each test builds its
 * own inputs. The one helper, throughParcel, writes a Parcelable and reads it back, so the
 * assertions that follow it run against the rebuilt copy and not the original object.
 */
package com.zennetia.android.sdk.vidus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennetia.android.sdk.vidus.camera.CameraHelper;
import com.zennetia.android.sdk.vidus.deck.tools.VidusCheckValidator;
import com.zennetia.android.sdk.vidus.pipeline.SparseArrayParcelable;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNode;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeCodeNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.node.DeclarationNode;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVCNode;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVNode;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.BaseNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeCodeNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeTextNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.DeclarationNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.OSVChallengeTextNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.OSVRecorderNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVCNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.SimpleRecorderNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.response.VidusResultCallback;
import com.zennetia.android.sdk.vidus.rest.VidusNetworkUtils;
import com.zennetia.android.sdk.vidus.settings.VidusApiCredentials;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.utils.FileUtils;
import com.zennetia.android.sdk.vidus.utils.VidusUtility;

import app.sollario.VidusResultReceiver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The calls a host app makes outside the workflow screens. */
@RunWith(RobolectricTestRunner.class)
public class PublicApiTest {
    /**
     * Round-trips a Parcelable through a real Parcel. It writes with flags 0, rewinds, and reads
     * with the value's own class loader so the SDK's classes resolve. The cast is unchecked
     * because readParcelable's result type is only inferred.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T throughParcel(T value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        // Without rewinding to 0, the read would start after the written data and find nothing.
        parcel.setDataPosition(0);
        T copy = (T) parcel.readParcelable(value.getClass().getClassLoader());
        // The copy has already been read out, so returning the parcel to the pool leaves it
        // intact.
        parcel.recycle();
        return copy;
    }

    /**
     * Pins each setter's contract. Empty texts, voice type 3, a text time of 101 and a record time
     * of 0 throw IllegalArgumentException, while other out-of-range inputs fall back to defaults.
     */
    @Test
    public void nodeSettersKeepTheirRules() {
        assertThrows(IllegalArgumentException.class, () -> new PIVNode().setVideoChallengeText(""));
        assertThrows(IllegalArgumentException.class, () -> new ChallengeCodeNode().setVideoChallengeCodeText(""));
        assertThrows(IllegalArgumentException.class, () -> new DeclarationNode().setVideoDeclarationText(""));
        assertThrows(IllegalArgumentException.class, () -> new PIVNode().setVideoChallengeTextVoiceType(3));
        assertThrows(IllegalArgumentException.class, () -> new ChallengeTextNode().setVideoChallengeTextTime(101));
        assertThrows(IllegalArgumentException.class, () -> new OSVRecorderNode().setVideoRecordTime(0));
        // Times are passed in seconds and stored in milliseconds: 100 becomes 100_000 and 1
        // becomes 1_000. So 100 is accepted where 101 was refused.
        assertEquals(100_000, new ChallengeTextNode().setVideoChallengeTextTime(100).videoChallengeTextTime);
        assertEquals(1_000, new OSVChallengeTextNode().setVideoChallengeTextTime(1).videoChallengeTextTime);
        // SimpleRecorderNode falls back to 5 s instead of refusing.
        assertEquals(5_000, new SimpleRecorderNode().setVideoRecordTime(101).videoRecordTime);
        // Setters that fall back instead of throwing: an empty language becomes en_US, and a text
        // speed of 0 becomes 35.
        assertEquals("en_US", new PIVCNode().setLanguage("").language);
        assertEquals(35f, new DeclarationNode().setVideoTextSpeed(0f).videoTextSpeed, 0f);
        // Voice type 1 is kept unchanged, where 3 was refused.
        assertEquals(1, new DeclarationNode().setVideoDeclarationVoiceType(1).videoDeclarationVoiceType);
    }

    /**
     * Builds a config holding every node type under ids added out of numeric order, passes it
     * through a Parcel, and checks that the copy keeps the flags, the insertion order of the ids,
     * each node's class and fields, and the credentials.
     */
    @Test
    public void theConfigAndEveryNodeComeThroughAParcelInOrder() {
        // The base URL is only stored and read back; nothing connects to it in this test.
        VidusApiCredentials credentials = new VidusApiCredentials("http://127.0.0.1:8080/", "key", "secret");
        credentials.setReferenceId("ref-1");
        VidusConfig config = new VidusConfig.Builder().setLicenseKey("licence").showPreview(true).screenRecord(true)
                .setApiCredentials(credentials)
                .setVidusNode(new VidusNodeBuilder()
                        .addNode(30, new PIVNode().setVideoChallengeText("Q?").setVideoChallengeTextToSpeak("q"))
                        .addNode(10, new DeclarationNode().setVideoDeclarationText("I agree").setVideoTextSpeed(20f))
                        .addNode(20, new ChallengeTextNode().setVideoChallengeTextTime(7))
                        .addNode(40, new SimpleRecorderNode().setVideoRecordTime(9))
                        .addNode(50, new ChallengeCodeNode())
                        .addNode(60, new OSVChallengeTextNode())
                        .addNode(70, new OSVRecorderNode())
                        .addNode(80, new PIVCNode())
                        .build())
                .build();

        VidusConfig copy = throughParcel(config);
        assertEquals("licence", copy.getLicenseKey());
        assertTrue(copy.isShowPreview() && copy.shouldScreenRecord());
        // The ids come back in the order they were added (30 before 10), not sorted.
        assertEquals(Arrays.asList(30, 10, 20, 40, 50, 60, 70, 80), copy.getVidusNode().getNodeIdList());
        SparseArrayParcelable<BaseNode> nodes = copy.getVidusNode().getNodeArray();
        assertEquals("Q?", ((PIVNode) nodes.get(30)).videoChallengeText);
        assertEquals(20f, ((DeclarationNode) nodes.get(10)).videoTextSpeed, 0f);
        // The text node was given 7 seconds, so the copy holds 7_000 ms; the recorder given 9
        // seconds holds 9_000.
        assertEquals(7_000, ((ChallengeTextNode) nodes.get(20)).videoChallengeTextTime);
        assertEquals(9_000, ((SimpleRecorderNode) nodes.get(40)).videoRecordTime);
        // Nodes left at their defaults are checked only for class, which shows the parcel rebuilt
        // each concrete subtype rather than a BaseNode.
        for (int id : new int[] {50, 60, 70, 80}) {
            assertEquals(config.getVidusNode().getNodeArray().get(id).getClass(), nodes.get(id).getClass());
        }
        assertEquals("http://127.0.0.1:8080/", copy.getVidusApiCredentials().getBaseUrl());
        // getApiCredentialId2 returns the third constructor argument.
        assertEquals("secret", copy.getVidusApiCredentials().getApiCredentialId2());
        assertEquals("ref-1", copy.getVidusApiCredentials().getReferenceId());
    }

    /**
     * Three overlay entries: one with two placeholders and two actions, one with plain text and
     * one action, and a third with no actions array.
     */
    private static final String TEMPLATE = "{\"overlayTexts\":["
            + "{\"text\":\"Is __MOBILE_NUMBER__ your number, __NAME__?\",\"actions\":[\"Yes\",\"No\"]},"
            + "{\"text\":\"Confirm the loan\",\"actions\":[\"OK\"]},"
            + "{\"text\":\"no actions here\"}]}";
    /**
     * Maps each placeholder token used in TEMPLATE to its replacement value.
     */
    private static final String VALUES = "{\"__MOBILE_NUMBER__\":\"98765\",\"__NAME__\":\"Asha\"}";

    @Test
    public void templatesBecomeQuestionNodesWithTheirPlaceholdersFilled() {
        // The language passed here ends up on the parsed nodes, as first.language shows below.
        VidusNode vidusNode = FileUtils.getNode(TEMPLATE, VALUES, "hi_IN");
        // The third entry has no actions: the parse stops there and keeps the two before it.
        assertEquals(Arrays.asList(0, 1), vidusNode.getNodeIdList());
        PIVCNode first = (PIVCNode) vidusNode.getNodeArray().get(0);
        // The number placeholder is spelt out digit by digit with a trailing space: 98765 becomes
        // "9 8 7 6 5 ", which gives the double space before "your". fallbackText keeps the plain
        // substitution.
        assertEquals("Is 9 8 7 6 5  your number, Asha?", first.videoChallengeText);
        assertEquals("Is 98765 your number, Asha?", first.fallbackText);
        // The first action becomes the positive button text and the second the negative.
        assertEquals(Arrays.asList("Yes", "No", "hi_IN"), Arrays.asList(first.positiveButtonText, first.negativeButtonText, first.language));
        PIVCNode second = (PIVCNode) vidusNode.getNodeArray().get(1);
        assertEquals("OK", second.positiveButtonText);
        assertEquals("a question without placeholders shows its text", "Confirm the loan", second.fallbackText);

        // The list form also stops after the two entries that have actions.
        ArrayList<BaseNode> list = FileUtils.conversionTemplate(TEMPLATE, VALUES, "en_US");
        assertEquals(2, list.size());
        // getPIVCNode returns the last node parsed, the second entry, whose text has no
        // placeholders and so is unchanged.
        PIVCNode last = FileUtils.getPIVCNode(TEMPLATE, VALUES, "en_US");
        assertEquals("Confirm the loan", last.videoChallengeText);
        // Lines are joined without their line breaks, so "line one" and "line two" run together.
        assertEquals("line oneline two", FileUtils.readFromfileInputStream(
                new ByteArrayInputStream("line one\nline two\n".getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Sends a result, an error and an unknown result code through VidusResultReceiver, then checks
     * that only the first two reach the callback and that the typed getters find each result by
     * id.
     */
    @Test
    public void theReceiverHandsBackResultsAndErrorCodes() {
        SparseArrayParcelable<BaseNodeResult> results = new SparseArrayParcelable<>();
        // One result of each type is stored under ids 1 to 8 in array order, so id 7 is the
        // PIVNodeResult, id 2 the ChallengeCodeNodeResult and id 8 the PIVCNodeResult.
        BaseNodeResult[] all = {new SimpleRecorderNodeResult(), new ChallengeCodeNodeResult(), new ChallengeTextNodeResult(),
                new DeclarationNodeResult(), new OSVRecorderNodeResult(), new OSVChallengeTextNodeResult(), new PIVNodeResult(), new PIVCNodeResult()};
        for (int i = 0; i < all.length; i++) {
            results.put(i + 1, all[i]);
        }
        ((PIVNodeResult) all[6]).setVideoChallengeAnswer("YES");
        ((ChallengeCodeNodeResult) all[1]).setVideoChallengeCode("0-2-7-9");
        ((ChallengeCodeNodeResult) all[1]).setCodeVerified(true);
        List<Object> received = new ArrayList<>();
        // The receiver is given a Handler on the main looper, so its callbacks run only when that
        // looper is idled below.
        VidusResultReceiver receiver = new VidusResultReceiver(new Handler(Looper.getMainLooper()), new VidusResultCallback() {
            @Override
            public void onVidusFailure(int errorCode) {
                received.add(errorCode);
            }

            @Override
            public void onVidusSuccess(VidusResult result) {
                received.add(result);
            }
        });
        Bundle data = new Bundle();
        // Code 1001 carries a VidusResult under VIDUS_DATA. The result is passed through a parcel
        // first, as a bundle crossing processes would be.
        data.putParcelable("VIDUS_DATA", throughParcel(new VidusResult("ref", "/v.mp4", "/p.jpeg", results)));
        receiver.send(1001, data);
        Bundle error = new Bundle();
        // Code 1002 carries the error under ERROR_CODE. Code 1003 sends the same bundle, and the
        // count of two below shows it reaches neither callback.
        error.putInt("ERROR_CODE", 804);
        receiver.send(1002, error);
        receiver.send(1003, error);
        // Runs the posted callbacks; until this point received is empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        VidusResult result = (VidusResult) received.get(0);
        assertEquals(Arrays.asList("ref", "/v.mp4", "/p.jpeg"), Arrays.asList(result.getReferenceId(), result.getVideoPath(), result.getImagePath()));
        // Each typed getter looks a result up by the id it was stored under and returns it as that
        // subtype.
        assertEquals("YES", result.getPIVNodeById(7).getVideoChallengeAnswer());
        assertEquals("0-2-7-9", result.getChallengeCodeNodeById(2).getVideoChallengeCode());
        assertTrue(result.getChallengeCodeNodeById(2).isCodeVerified());
        assertEquals(SimpleRecorderNodeResult.class, result.getSimpleRecorderNodeById(1).getClass());
        assertEquals(DeclarationNodeResult.class, result.getDeclarationNodeById(4).getClass());
        assertEquals(OSVRecorderNodeResult.class, result.getOSVRecorderNodeById(5).getClass());
        assertEquals(OSVChallengeTextNodeResult.class, result.getOSVChallengeTextNodeById(6).getClass());
        assertEquals(PIVCNodeResult.class, result.getPIVCNodeById(8).getClass());
        assertEquals(ChallengeTextNodeResult.class, result.getChallengeTextNodeById(3).getClass());
        assertEquals(804, received.get(1));
    }

    @Test
    public void utilities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // genKey yields exactly 40 lowercase hex characters.
        assertTrue(VidusUtility.genKey().matches("[0-9a-f]{40}"));
        VidusUtility.setPreferences(VidusUtility.LICENCE_KEY, "abc", context);
        assertEquals("abc", VidusUtility.getPreferences(VidusUtility.LICENCE_KEY, context));
        // A key that was never written reads back as null, not as an empty string.
        assertNull(VidusUtility.getPreferences("missing", context));

        // Size is an inner class of Camera, so an opened camera instance is needed to construct
        // the candidate sizes.
        Camera camera = Camera.open();
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(640, 480), camera.new Size(1280, 720), camera.new Size(800, 800));
        // For a 1080x1920 target the 1280x720 size is chosen, and for a 1000x1000 target the
        // 800x800 one. Each pick has the target's aspect ratio, with a landscape size for the
        // portrait target.
        assertEquals(1280, CameraHelper.getCustomOptimalPreviewSize(sizes, 1080, 1920).width);
        assertEquals(800, CameraHelper.getCustomOptimalPreviewSize(sizes, 1000, 1000).width);
        camera.release();

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front, so the last opened id tells which default
        // camera was opened.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        CameraHelper.getDefaultFrontFacingCameraInstance().release();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        CameraHelper.getDefaultBackFacingCameraInstance().release();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Robolectric starts with an active network. Clearing it makes the check false, and a null
        // context also yields false rather than throwing.
        assertTrue(VidusNetworkUtils.isNetworkAvailable(context));
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(!VidusNetworkUtils.isNetworkAvailable(context) && !VidusNetworkUtils.isNetworkAvailable(null));

        File image = new File(context.getFilesDir(), "landscape.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 64x48 landscape PNG written to app storage.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // fixImageRotation rewrites the file in place and returns the same path. The file decodes
        // afterwards as 48x64, turned to portrait.
        assertEquals(image.getPath(), VidusWorkflowActivity.fixImageRotation(image.getPath()));
        Bitmap turned = BitmapFactory.decodeFile(image.getPath());
        assertEquals(Arrays.asList(48, 64), Arrays.asList(turned.getWidth(), turned.getHeight()));

        // A string that is not a licence validates to 0.
        assertEquals(0, new VidusCheckValidator().vidusValidate("not a licence", "app", "sdk"));
    }
}
