/*
 * Runs a plain recording node of type 1. It times a recording of node.videoRecordTime milliseconds
 * with a bar animator and a CountDownTimer, stamps start and stop times into the result, and
 * reports each stage to the host through finishNode. onCreate builds the result from the
 * newInstance bundle and registers as the activity's state listener. onViewCreated then either
 * waits for a start press with a face in view on the first node, or starts at once. When the
 * countdown finishes, the result is sent with control 2, or 4 on the last node.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.SimpleRecorderNodeResult;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.utils.AnimationUtilsProgress;
import com.zennetia.android.sdk.vidus.utils.FontUtils;

import res.LayoutIds;
import res.ViewIds;

import java.util.Locale;

public final class SimpleRecorderFragment extends Fragment implements FaceStateListener {
    public SimpleRecorderNode node;
    public SimpleRecorderNodeResult result;
    public NodeFragmentHost listener;
    public ObjectAnimator animator;
    public CountDownTimer timer;
    public NodeOptions nodeOptions;
    public ImageView startButton;
    public TextView instructionText;
    public TextView faceStatusText;
    public ProgressBar progressBar;
    public TextView stepText;

    /**
     * These bundle keys must match the ones onCreate reads back. The node id becomes the result's id.
     */
    public static SimpleRecorderFragment newInstance(int nodeId, NodeOptions nodeOptions, SimpleRecorderNode node) {
        SimpleRecorderFragment fragment = new SimpleRecorderFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_NODE_OPTIONS", nodeOptions);
        args.putParcelable("ARG_NODE_OBJECT", node);
        args.putInt("ARG_NODE_ID", nodeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The start is stamped and reported before timing begins, so the host hears control 1, or 3 on
     * the first node, before any tick or finish.
     */
    public void startRecording() {
        result.setStartTime(listener.getTime());
        sendNodeIntent(1);

        animator = AnimationUtilsProgress.getProgressBarAnimator(progressBar, node.videoRecordTime);
        if (animator != null) {
            animator.addUpdateListener(new SimpleRecorderProgressListener(this));
        }
        // Any earlier countdown is cancelled, so calling this twice never leaves two timers both
        // sending the finish intent.
        if (timer != null) timer.cancel();

        // The countdown lasts node.videoRecordTime and ticks about every 1000 ms.
        timer = new CountDownTimer(node.videoRecordTime, 1000) {
            @Override
            public void onTick(long remaining) {
                // Fires on the first tick at or past the midpoint of the recording. Ticks drift, so
                // one that falls on the midpoint exactly would hardly ever come.
                if (remaining <= node.videoRecordTime / 2 && remaining > node.videoRecordTime / 2 - 1000) {
                    // With a videoRecordTime of 10000, the window is 4001 to 5000 ms remaining, so
                    // a tick reporting 4990 triggers this once; the window is one tick interval
                    // wide.
                    onPause();
                }
            }

            @Override
            public void onFinish() {
                // end() moves the bar to its final value before the stop time is stamped and the
                // result is sent.
                animator.end();
                result.setStopTime(listener.getTime());
                sendNodeIntent(2);
            }
        };

        animator.start();
        timer.start();
    }

    /**
     * Uses the same mapping as the other step screens, with node type 1. Type 1 carries no result
     * and sends control 3 on the first node, 1 otherwise. Type 2 sends the result with control 4
     * on the last node, 2 otherwise. Type 3 sends the result with control 7. Any other value sends
     * nothing.
     */
    public void sendNodeIntent(int dispatchType) {
        Intent emit;
        switch (dispatchType) {
            case 1:
                emit = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 1)
                        .putExtra("INTENT_EXTRA_NODE_CONTROL", !this.nodeOptions.isInitialNode() ? 1 : 3);
                this.listener.finishNode(emit);
                return;
            case 2:
                emit = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 1).putExtra("INTENT_EXTRA_RESULT", this.result).putExtra("INTENT_EXTRA_NODE_CONTROL", this.nodeOptions.isFinalNode() ? 4 : 2);
                this.listener.finishNode(emit);
                return;
            case 3:
                emit = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 1)
                        .putExtra("INTENT_EXTRA_RESULT", this.result)
                        .putExtra("INTENT_EXTRA_NODE_CONTROL", 7);
                this.listener.finishNode(emit);
                return;
            default:
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        instructionText = view.findViewById(ViewIds.recorderInstructionText);
        startButton = view.findViewById(ViewIds.recorderStartButton);
        stepText = view.findViewById(ViewIds.recorderStepText);
        faceStatusText = view.findViewById(ViewIds.faceStatusText);
        // The position is zero-based, so position 1 in a list of 4 reads "Step 2 of 4".
        stepText.setText(String.format(Locale.ENGLISH, "Step %d of %d",
                nodeOptions.getNodePosition() + 1, nodeOptions.getNodeListSize()));

        progressBar = view.findViewById(ViewIds.recorderProgressBar);
        // The bar's range is 0 to 1000, independent of videoRecordTime.
        progressBar.setMax(1000);

        Typeface openSansTypeface = FontUtils.getOpenSansTypeface(this.getContext());
        instructionText.setTypeface(openSansTypeface);
        stepText.setTypeface(openSansTypeface);

        // If the host is missing or not ready, recording is skipped and the node ends with control
        // 7.
        if (listener != null && listener.isReady()) {
            if (nodeOptions.isInitialNode()) {
                startButton.setVisibility(View.VISIBLE);
                instructionText.setText("Press button to start recording");
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // A press with no face in view is ignored, and all three views stay
                        // visible.
                        if (listener.getFaceCount() >= 1) {
                            startRecording();
                            startButton.setVisibility(View.GONE);
                            instructionText.setVisibility(View.GONE);
                            stepText.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                stepText.setVisibility(View.GONE);
                // A node that is not initial starts recording without any press, so
                // sendNodeIntent(1) inside sends control 1.
                startRecording();
            }
        } else {
            sendNodeIntent(3);
        }
    }

    @Override
    public void onFaceCountChanged(int count) {
        // Only a positive count hides the "Face Not Visible" warning.
        if (count > 0) {
            faceStatusText.setVisibility(View.GONE);
        } else {
            faceStatusText.setText("Face Not Visible");
            faceStatusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordingStateChanged(boolean isActive) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement NodeFragmentHost, or attaching throws a RuntimeException.
        if (context instanceof NodeFragmentHost) {
            listener = (NodeFragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NodeFragmentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, node, nodeOptions and result stay null, while onViewCreated and
        // startRecording read them.
        if (getArguments() != null) {
            node = getArguments().getParcelable("ARG_NODE_OBJECT");
            nodeOptions = getArguments().getParcelable("ARG_NODE_OPTIONS");
            result = new SimpleRecorderNodeResult();
            result.setId(getArguments().getInt("ARG_NODE_ID"));
        }
        ((VidusWorkflowActivity) getActivity()).setStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.fragmentSimpleRecorder, viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Cancelling keeps onFinish from stamping a stop time or sending an intent after the host
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
