/*
 * Runs recorded steps against a local stub of the REST API (ApiServer) and checks what the stub
 * received as well as what the workflow delivered. Each test gets a fresh stub on a free port with
 * key "key" and secret "secret". The reference id is fetched with ReferenceIdFetcher, then one
 * step records and its video is uploaded. The outcome is either a VidusResult or an integer code.
 * Other tests swap in HttpServer instances that give one fixed answer to every request, for
 * failing uploads, failing transaction reports and the wave file sent for speech checking.
 */
package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zennetia.android.sdk.transactionsdk.SDKTransactionCallback;
import com.zennetia.android.sdk.transactionsdk.SDKTransactionManager;
import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeCodeNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.settings.VidusApiCredentials;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.sollario.ChallengeCodeFragment;
import app.sollario.ChallengeTextFragment2;
import app.sollario.ReferenceIdFetcher;
import app.sollario.SimpleRecorderFragment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import stubserver.ApiServer;

/** The round trip to the REST API (its replacement in stubs/server) and the transaction reports. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports.
        server = new ApiServer(0, Files.createTempDirectory("uploads").toFile(), "").addKey("key", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String baseUrl() {
        // The base URL ends in a slash because request paths such as "customer/save/video" are
        // given without a leading one.
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /**
     * A null referenceId leaves the id for the server to hand out.
     */
    private static VidusConfig config(String url, String secret, String referenceId, BaseNode node) {
        VidusApiCredentials credentials = new VidusApiCredentials(url, "key", secret);
        credentials.setReferenceId(referenceId);
        return new VidusConfig.Builder().setLicenseKey("")
                .setApiCredentials(credentials)
                .setVidusNode(new VidusNodeBuilder().addNode(1, node).build()).build();
    }

    private WorkflowHarness recordOneStep(String secret, String referenceId, int transactional) throws Exception {
        return recordOneStep(baseUrl(), secret, referenceId, transactional);
    }

    /**
     * The credentials point uploads at url, while the licence's API base always points at the
     * stub, so the tests below can give uploads a different server. transactional switches on the
     * transaction reports. The camera and audio permissions are passed to the harness.
     */
    private WorkflowHarness recordOneStep(String url, String secret, String referenceId, int transactional) throws Exception {
        SimpleRecorderNode node = new SimpleRecorderNode().setVideoRecordTime(1);
        WorkflowHarness run = new WorkflowHarness(config(url, secret, referenceId, node), transactional,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        run.activity.licence.setApiBaseURL(baseUrl());
        // As onCreate does for a licensed run with credentials and a network.
        Thread fetch = new Thread(new ReferenceIdFetcher(run.activity, String.valueOf(System.currentTimeMillis())));
        fetch.start();
        fetch.join();
        WorkflowHarness.idle();
        run.startWith(SimpleRecorderFragment.newInstance(1, new NodeOptions(true, true, 0, 1), node));
        run.frame(true);
        ((SimpleRecorderFragment) run.currentFragment()).startButton.performClick();
        // The 1-unit recording ends within 1100 ms, but the upload runs off the main thread, so
        // waitFor polls until an outcome lands.
        WorkflowHarness.advance(1100);
        WorkflowHarness.waitFor(() -> !run.outcomes.isEmpty());
        return run;
    }

    private Map<String, String> request(String path) {
        // Takes the first request the stub received on that path; get() throws if there was none.
        return server.received.stream().filter(r -> r.get("path").equals(path)).findFirst().get();
    }

    @Test
    public void theReferenceIdIsFetchedTheVideoUploadedAndTheServersIdHandedBack() throws Exception {
        WorkflowHarness run = recordOneStep("secret", null, 0);
        VidusResult result = (VidusResult) run.outcomes.get(0);
        // The stub hands out REF-1 as the reference id, and it reaches both the result and the
        // upload.
        assertEquals("REF-1", result.getReferenceId());

        Map<String, String> upload = request("customer/save/video");
        assertEquals("REF-1", upload.get("reference_id"));
        assertEquals("SIMPLERECORDER", upload.get("node_type"));
        assertEquals("VIDEO-FACE", upload.get("type"));
        // reference_data is a JSON array whose first object carries the node id.
        assertEquals(1, new JSONArray(upload.get("reference_data")).getJSONObject(0).getInt("id"));
        // The stub stores the uploaded video as a file and records that file's path.
        assertTrue(new File(upload.get("video")).exists());
    }

    @Test
    public void credentialsTheServerRefusesEndWith811() throws Exception {
        // The host's own reference id stays when the server refuses to hand out one.
        WorkflowHarness run = recordOneStep("not the secret", "HOST-REF", 0);
        // With the secret refused, the reference id given by the host stays, and the run ends with
        // the integer 811 in place of a result.
        assertEquals("HOST-REF", run.activity.config.getVidusApiCredentials().getReferenceId());
        assertEquals(List.of(811), run.outcomes);
    }

    /** A server that gives every request the same answer. */
    private static HttpServer answering(String answer) throws Exception {
        // Binds to port 0 for a free port.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before the answer is sent.
            exchange.getRequestBody().readAllBytes();
            // The status is always 200, so failure can only be seen in the body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        return broken;
    }

    @Test
    public void anUploadWithNoSuccessOrNoNetworkEndsWith811() throws Exception {
        // A JSON answer whose status is not a success, and a body that is not JSON at all.
        String[] answers = {"{\"status\":\"failed\",\"error\":{\"code\":\"507\",\"message\":\"Storage full\"}}", "<html>502 Bad Gateway</html>"};
        for (String answer : answers) {
            HttpServer broken = answering(answer);
            try {
                WorkflowHarness run = recordOneStep("http://127.0.0.1:" + broken.getAddress().getPort() + "/", "secret", "HOST-REF", 0);
                assertEquals(answer, List.of(811), run.outcomes);
            } finally {
                broken.stop(0);
            }
        }
        // With no active network reported, the run ends with 811 even against the working stub.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("no network", List.of(811), recordOneStep("secret", "HOST-REF", 0).outcomes);
    }

    @Test
    public void textsWithQuotesUploadIntact() throws Exception {
        // An apostrophe and double quotes must survive the JSON of reference_data unchanged.
        String text = "Say: I'm opening this \"account\" myself";
        ChallengeTextNode node = new ChallengeTextNode().setVideoChallengeText(text).setVideoChallengeTextTime(1);
        WorkflowHarness run = new WorkflowHarness(config(baseUrl(), "secret", "HOST-REF", node))
                .startWith(ChallengeTextFragment2.newInstance(1, new NodeOptions(true, true, 0, 1), node));
        run.frame(true);
        ((ChallengeTextFragment2) run.currentFragment()).startButton.performClick();
        WorkflowHarness.advance(1100);
        WorkflowHarness.waitFor(() -> !run.outcomes.isEmpty());
        assertTrue(run.outcomes.get(0) instanceof VidusResult);
        JSONObject uploaded = new JSONArray(request("customer/save/video").get("reference_data")).getJSONObject(0);
        assertEquals(text, uploaded.getString("videoChallengeText"));
    }

    @Test
    public void aTransactionalRunReportsItsNodesBeforeTheResult() throws Exception {
        WorkflowHarness run = recordOneStep("secret", null, 1);
        assertTrue(run.outcomes.get(0) instanceof VidusResult);
        Map<String, String> report = request("transaction/save");
        assertEquals("app", report.get("app_id"));
        assertEquals("VIDUS", report.get("transaction_type"));
        // The log is expected to hold the version, the node name and two two-digit fields
        // separated by a colon, joined by bars.
        assertTrue(report.get("transaction_log"), report.get("transaction_log").matches("1\\.0\\.0\\|SIMPLE_RECORDER_NODE\\|\\d\\d:\\d\\d"));
    }

    @Test
    public void aFailedReportEndsWith808AndErrorsAreReportedAsFailedOrInterrupted() throws Exception {
        server.stop();
        server = new ApiServer(0, Files.createTempDirectory("uploads").toFile(), "").addKey("key", "secret");
        WorkflowHarness run = recordOneStep("secret", null, 1);
        // A wrong secret makes the transaction report fail, so sendResult delivers 808 and not the
        // result.
        run.activity.licence.setApiSec("wrong");
        run.outcomes.clear();
        run.activity.sendResult(new VidusResult("", "", "", null));
        WorkflowHarness.waitFor(() -> !run.outcomes.isEmpty());
        assertEquals(List.of(808), run.outcomes);

        // With the right secret again, both errors are reported, and each arrives as its own
        // outcome in the order raised.
        run.activity.licence.setApiSec("secret");
        run.outcomes.clear();
        run.activity.finishWithError(804);
        WorkflowHarness.waitFor(() -> !run.outcomes.isEmpty());
        run.activity.finishWithError(803);
        WorkflowHarness.waitFor(() -> run.outcomes.size() == 2);
        assertEquals(List.of(804, 803), run.outcomes);
        List<String> logs = new ArrayList<>();
        server.received.stream().filter(r -> r.get("path").equals("transaction/save")).forEach(r -> logs.add(r.get("transaction_log")));
        // The reports for the two errors carry the Failed and Interrupted logs.
        assertTrue(logs.toString(), logs.containsAll(List.of("1.0.0|Interrupted", "1.0.0|Failed")));
    }

    @Test
    public void theTransactionManagerCallsBackWithTheServersAnswer() throws Exception {
        List<String> answers = new ArrayList<>();
        SDKTransactionCallback callback = new SDKTransactionCallback() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure delivered off the main looper would carry a suffix and fail the final
                // check, so every callback is expected on the main thread.
                answers.add(code + " " + message + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        };
        new SDKTransactionManager(baseUrl(), "key", "secret").sendTransactionInfo("app", "VIDUS", "log", callback);
        WorkflowHarness.waitFor(() -> answers.size() == 1);
        new SDKTransactionManager(baseUrl(), "key", "wrong").sendTransactionInfo("app", "VIDUS", "log", callback);
        WorkflowHarness.waitFor(() -> answers.size() == 2);
        // Port 1 on the loopback refuses the connection, which yields 108.
        new SDKTransactionManager("http://127.0.0.1:1/", "key", "secret").sendTransactionInfo("app", "VIDUS", "log", callback);
        WorkflowHarness.waitFor(() -> answers.size() == 3);
        // A 200 answer whose status is "pending" is not a success and is expected to report the
        // same 108 as an unreachable host.
        HttpServer pending = answering("{\"status\":\"pending\"}");
        try {
            new SDKTransactionManager("http://127.0.0.1:" + pending.getAddress().getPort() + "/", "key", "secret").sendTransactionInfo("app", "VIDUS", "log", callback);
            WorkflowHarness.waitFor(() -> answers.size() == 4);
        } finally {
            pending.stop(0);
        }
        assertEquals(List.of("success", "401 Unknown API key", "108 Network Error", "108 Network Error"), answers);
    }

    @Test
    public void theSpokenCodeIsCutFromTheVideoSentAsWaveAndChecked() throws Exception {
        ChallengeCodeNode node = new ChallengeCodeNode();
        WorkflowHarness run = new WorkflowHarness(config(baseUrl(), "secret", null, node));
        // The fetch is not joined here; waitFor polls until the reference id is set.
        new Thread(new ReferenceIdFetcher(run.activity, String.valueOf(System.currentTimeMillis()))).start();
        WorkflowHarness.waitFor(() -> run.activity.config.getVidusApiCredentials().getReferenceId() != null);
        run.startWith(ChallengeCodeFragment.newInstance(1, new NodeOptions(true, true, 0, 1), node));
        ChallengeCodeFragment step = (ChallengeCodeFragment) run.currentFragment();
        run.frame(true);
        step.startButton.performClick();
        // The code to be read out is taken from the step's result once next is pressed.
        step.nextButton.performClick();
        String code = step.result.getVideoChallengeCode();

        // The recording: a video track, then 16 kHz mono PCM audio that the decoder passes through.
        byte[] pcm = new byte[32000];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i + 1] = (byte) (Math.sin(i / 20.0) * 60);
        }
        DataSource recording = DataSource.toDataSource(run.activity.videoPath);
        ShadowMediaExtractor.addTrack(recording, MediaFormat.createVideoFormat("video/avc", 640, 480), new byte[64]);
        ShadowMediaExtractor.addTrack(recording, MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), pcm);
        // The fake decoder copies each input buffer to its output, so the extracted audio is the
        // PCM above.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // The speech service hears the code read out.
        int port = server.port();
        server.stop();
        // The new stub takes the old port, because the step already holds that URL. Its transcript
        // reads the code with hyphens turned into spaces, so the check finds the code.
        server = new ApiServer(port, Files.createTempDirectory("uploads").toFile(), "I read " + code.replace("-", " ")).addKey("key", "secret");

        // 5100 ms lets the step's recording end, which starts the cut, the upload and the speech
        // check.
        WorkflowHarness.advance(5100);
        WorkflowHarness.waitFor(() -> !run.outcomes.isEmpty());
        VidusResult result = (VidusResult) run.outcomes.get(0);
        assertTrue(result.getChallengeCodeNodeById(1).isCodeVerified());
        byte[] wave = Files.readAllBytes(new File(request("speech/extract_text").get("audio_file")).toPath());
        assertEquals("RIFF", new String(wave, 0, 4, StandardCharsets.US_ASCII));
        // In the RIFF header the size field at byte 4 counts every byte after the first 8.
        assertEquals("RIFF size", wave.length - 8, ByteBuffer.wrap(wave, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // Byte 24 holds the sample rate, and byte 22 holds the low byte of the channel count.
        assertEquals(16000, ByteBuffer.wrap(wave, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals(1, wave[22]);
        // The data chunk size sits at byte 40 after a 44-byte header. It is positive and no larger
        // than the PCM that was fed in, and the header plus the data make up the whole file.
        int dataSize = ByteBuffer.wrap(wave, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertTrue(dataSize > 0 && dataSize <= pcm.length);
        assertEquals(44 + dataSize, wave.length);
        assertEquals("VIDEO-CHALLENGE-CODE", request("customer/save/video").get("node_type"));
    }
}
