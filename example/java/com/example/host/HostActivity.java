/*
 * Configures and launches a three-step video verification workflow, then prints how it ended.
 * onCreate builds a VidusConfig that shows instructions and holds a VidusNode with a recorder
 * node, a challenge-code node and a PIV node under ids 1, 2 and 3. It then passes that config to
 * Vidus.start, together with this activity and a PrintingCallback. The callback prints either the
 * failure code or the result's video path, reference id and number of node results.
 */
package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeCodeNode;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVNode;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.response.VidusResultCallback;
import com.zennetia.android.sdk.vidus.settings.Vidus;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

/**
 * A host app's screen: it builds a workflow of three steps and starts it.
 */
public class HostActivity extends Activity {
    /** The host's licence key; this example has none. */
    static final String LICENCE_KEY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VidusConfig config = new VidusConfig.Builder()
                .setLicenseKey(LICENCE_KEY)
                .setShowInstruction(true)
                .setVidusNode(new VidusNodeBuilder()
                        .addNode(1, new SimpleRecorderNode())
                        .addNode(2, new ChallengeCodeNode())
                        .addNode(3, new PIVNode().setVideoChallengeText("Is this your account?"))
                        .build())
                .build();
        new Vidus(config).start(this, new PrintingCallback());
    }

    static class PrintingCallback implements VidusResultCallback {
        @Override
        public void onVidusFailure(int errorCode) {
            System.out.println("onVidusFailure(" + errorCode + ")");
        }

        @Override
        public void onVidusSuccess(VidusResult result) {
            System.out.println("onVidusSuccess(video " + result.getVideoPath() + ", reference "
                    + result.getReferenceId() + ", " + result.getNodeResultArray().size() + " node results)");
        }
    }
}
