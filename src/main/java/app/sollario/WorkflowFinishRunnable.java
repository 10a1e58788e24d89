/*
 * Ends a recorded workflow. A single challenge-code node takes the verification path: the audio
 * track is extracted to a cache file with the code's start time and code, and run returns there.
 * Every other workflow removes the stop fragment, then either uploads results at once or, when
 * preview is enabled, hides the loading overlay on the UI thread, stops recording and shows the
 * video preview.
 */
package app.sollario;

import android.view.View;

import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeCodeNode;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeCodeNodeResult;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

import java.io.File;

public final class WorkflowFinishRunnable implements Runnable {
  public final VidusWorkflowActivity         activity;

  public WorkflowFinishRunnable(final VidusWorkflowActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    if (this.activity.config.getVidusNode().getNodeArray().size() == 1) {
      final BaseNode node = (BaseNode) this.activity.config.getVidusNode().getNodeArray().get(
          this.activity.config.getVidusNode().getNodeIdList().get(0));

      if (node instanceof ChallengeCodeNode) {
        final ChallengeCodeNodeResult result = (ChallengeCodeNodeResult) this.activity
            .nodeResults.get(this.activity.config.getVidusNode()
                .getNodeIdList()
                .get(0));
        // The code's record start is used only when it is more than 1 past the node start: node
        // start 5 with code start 7 gives 7, with code start 6 gives 0.
        final int codeStartTime = result.getCodeRecordStartTime() > (result.getStartTime() + 1)
            ? result.getCodeRecordStartTime() : 0;
        final String videoCode = result.getVideoChallengeCode();

        // Extract audio for code verification
        final File audioFile = new File(this.activity.getFilesDir(),
            String.format("%s/s1.wav", "vidusCache"));

        try {
          this.activity.extractAudioTrack(this.activity.videoPath,
              audioFile, codeStartTime, videoCode);
        } catch (final Exception e) {
          // An extraction failure is only printed; run still returns here.
          e.printStackTrace();
        }

        return;
      }

      // Single nodes of other types follow the same upload-or-preview choice as multi-node
      // workflows.
      if (!this.activity.showPreview) {
        this.activity.removeStopFragment();
        this.activity.uploadResults();
        return;
      } else {
        this.activity.removeStopFragment();
        this.activity.runOnUiThread(new Runnable() {
          public final void run() {
            WorkflowFinishRunnable.this.activity.loadingOverlay.setVisibility(View.GONE);
          }
        });
      }
    } else {
      if (!this.activity.showPreview) {
        this.activity.removeStopFragment();
        this.activity.uploadResults();
        return;
      } else {
        this.activity.removeStopFragment();
        this.activity.runOnUiThread(new Runnable() {
          public final void run() {
            WorkflowFinishRunnable.this.activity.loadingOverlay.setVisibility(View.GONE);
          }
        });
      }
    }

    // Reached only in preview mode; the upload branches return first.
    this.activity.stopRecording();

    this.activity.showPreviewFragment(this.activity.videoPath);
  }
}
