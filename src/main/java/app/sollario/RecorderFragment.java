/*
 * Runs one timed video-recording step of a node workflow as a fragment inside a NodeFragmentHost
 * activity. onCreate turns the arguments stored by newInstance into node, options and a result,
 * and registers the fragment for face-count callbacks. onViewCreated shows a start button, and a
 * press calls startRecording. That stamps the start time, reports event 1 and runs a progress
 * animator with an AnswerCountdownTimer over the node's record time. Events reach the host through
 * dispatchNodeEvent as intents with node type 6, and the timer is cancelled when the view is
 * destroyed.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.OSVRecorderNodeResult;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.utils.AnimationUtilsProgress;
import com.zennetia.android.sdk.vidus.utils.FontUtils;

import res.LayoutIds;
import res.ViewIds;

import java.util.Locale;

/**
 * Node that runs a timed recording
 */
public final class RecorderFragment
        extends Fragment
        implements FaceStateListener {

    public ProgressBar progressBar;

    /**
     * Node position, list size and the first and final flags drive the step text and the control
     * values sent to the host.
     */
    public NodeOptions options;

    public TextView stepText, instructionText, labelText, statusText, faceStatusView, hintText;
    public ImageView startButton;

    /**
     * Set in onAttach and cleared to null in onDetach.
     */
    public NodeFragmentHost listener;

    public OSVRecorderNode node;

    /**
     * Holds the node id and the start time; it travels with events 2 and 3.
     */
    public OSVRecorderNodeResult result;

    /**
     * Null until startRecording creates it; onDestroyView cancels it only if it has been set.
     */
    public AnswerCountdownTimer recordingTimer;

    /**
     * Creates an instance of recorder fragment
     * @param nodeId unique node identifier
     * @param options generic node options
     * @param node recorder node properties
     * @return instance of recorder fragment
     */
    public static RecorderFragment newInstance(int nodeId, NodeOptions options, OSVRecorderNode node) {
        RecorderFragment fragment = new RecorderFragment();
        Bundle args = new Bundle();
        // onCreate reads both parcelables and the id back under these same keys.
        args.putParcelable("ARG_NODE_OPTIONS", options);
        args.putParcelable("ARG_NODE_OBJECT", node);
        args.putInt("ARG_NODE_ID", nodeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement NodeFragmentHost; any other context fails the attach
        // with a RuntimeException.
        if (context instanceof NodeFragmentHost)
            listener = (NodeFragmentHost) context;
        else
            throw new RuntimeException(context.toString() + " must implement NodeFragmentHost");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Node, options and result are set only here, from the arguments written by newInstance.
        if (getArguments() != null) {
            node = getArguments().getParcelable("ARG_NODE_OBJECT");
            options = getArguments().getParcelable("ARG_NODE_OPTIONS");
            result = new OSVRecorderNodeResult();
            result.setId(getArguments().getInt("ARG_NODE_ID"));
        }

        ((VidusWorkflowActivity) getActivity()).setStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutIds.fragment_recorder, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        instructionText = view.findViewById(ViewIds.recorder_instruction_text);
        startButton = view.findViewById(ViewIds.recorder_start_button);
        stepText = view.findViewById(ViewIds.recorder_step_text);
        labelText = view.findViewById(ViewIds.recorder_label_text);
        statusText = view.findViewById(ViewIds.recorder_status_text);
        hintText = view.findViewById(ViewIds.recorder_hint_text);
        faceStatusView = view.findViewById(ViewIds.face_status_text);

        // Node position is zero-based, so position 2 in a list of 5 nodes shows "Step 3 of 5".
        stepText.setText(String.format(Locale.ENGLISH,
                "Step %d of %d",
                options.getNodePosition() + 1,
                options.getNodeListSize()));

        progressBar = view.findViewById(ViewIds.recorder_progress_bar);
        // The bar's range is fixed at 0 to 1000 whatever the record time is.
        progressBar.setMax(1000);

        Typeface openSansTypeface = FontUtils.getOpenSansTypeface(getContext());
        // The instruction uses the semi-bold face, and every other label uses the regular one.
        Typeface semiBoldTypeface = FontUtils.getOpenSansSemiBoldTypeface(getContext());

        instructionText.setTypeface(semiBoldTypeface);
        stepText.setTypeface(openSansTypeface);
        labelText.setTypeface(openSansTypeface);
        hintText.setTypeface(openSansTypeface);
        statusText.setTypeface(openSansTypeface);

        // A missing or not-ready host skips recording and reports event 3 instead.
        if (listener != null && listener.isReady()) {

            // On the first node a press is accepted only with a face in frame; later nodes start
            // on any press.
            if (options.isInitialNode()) {
                startButton.setVisibility(View.VISIBLE);
                labelText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
               instructionText.setText("Press button to start recording");
                startButton.setOnClickListener(v -> {
                    // With no face in frame the press is ignored and every view stays as it was.
                    if(listener.getFaceCount() >= 1)
                    {
                        startRecording(this);
                        startButton.setVisibility(View.GONE);
                        labelText.setVisibility(View.GONE);
                        instructionText.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);
                        hintText.setVisibility(View.GONE);
                        // The step text is hidden here only; later nodes hide it as soon as the
                        // view is built.
                        stepText.setVisibility(View.GONE);
                    }
                });
            } else {
                // Later nodes also wait for a press, but the step counter is hidden at once and no
                // face check is made.
                stepText.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                startButton.setOnClickListener(v -> {
                   startRecording(this);
                    startButton.setVisibility(View.GONE);
                    labelText.setVisibility(View.GONE);
                    instructionText.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                });
            }
        } else {
            dispatchNodeEvent(3);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled with the view, so no finish can be reported after the view is
        // destroyed. The listener stays until onDetach, for a view that is created again.
        if (recordingTimer != null)
            recordingTimer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The start time and event 1 come before the animation, so the host learns of the start at the
     * moment of the press. The animator and timer share videoRecordTime so the bar and the
     * countdown end together. The timer is stored before it starts so that onDestroyView can
     * cancel it.
     */
    public static void startRecording(RecorderFragment owner) {
        owner.result.setStartTime(owner.listener.getTime());
        owner.dispatchNodeEvent(1);
        ObjectAnimator animator = AnimationUtilsProgress.getProgressBarAnimator(owner.progressBar, owner.node.videoRecordTime);
        animator.addUpdateListener(new ProgressAnimatorListener(owner));
        owner.recordingTimer = new AnswerCountdownTimer(owner, owner.node.videoRecordTime, animator);
        animator.start();
        owner.recordingTimer.start();
    }

    /**
     * Callback method triggered when face count is changed
     *
     * @param faceCount number of detected faces in frame
     */
    @Override
    public void onFaceCountChanged(int faceCount) {
        // Any positive count hides the warning; a count of zero shows "Face Not Visible".
        if (faceCount > 0) {
            faceStatusView.setVisibility(View.GONE);
        } else {
            faceStatusView.setText("Face Not Visible");
            faceStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback method triggered when recording state is changed
     *
     * @param state new state {@code true} if recording is started, {@code false} otherwise
     */
    @Override
    public void onRecordingStateChanged(boolean state) {

    }

    /**
     * Reports the node state to the host: 1 when recording starts,
     * 2 when it has finished, 3 when the node cannot run
     */
    public void dispatchNodeEvent(int eventType) {
        switch (eventType) {
            case 1:
                // The first node sends control 3 and any other node control 1; no result is
                // attached at this point.
                listener.finishNode(
                        IntentFactory.intentWithExtra(
                                "INTENT_EXTRA_NODE_TYPE", 6)
                                .putExtra("INTENT_EXTRA_NODE_CONTROL", options.isInitialNode()
                                        ? 3
                                        : 1)
                );
                break;
            case 2:
                // The result goes with the finish; a final node sends control 4, any other node
                // control 2.
                listener.finishNode(
                        IntentFactory.intentWithExtra(
                                "INTENT_EXTRA_NODE_TYPE", 6)
                                .putExtra("INTENT_EXTRA_RESULT", result)
                                .putExtra("INTENT_EXTRA_NODE_CONTROL", options.isFinalNode()
                                        ? 4
                                        : 2)
                );
                break;
            case 3:
                // Control 7 is sent whatever the node's position, together with the result holding
                // only what was stamped so far.
                listener.finishNode(
                        IntentFactory.intentWithExtra(
                                "INTENT_EXTRA_NODE_TYPE", 6)
                                .putExtra("INTENT_EXTRA_RESULT", result)
                                .putExtra("INTENT_EXTRA_NODE_CONTROL", 7)
                );
                break;
            // Any other event value sends nothing to the host.
            default:
        }
    }

}
