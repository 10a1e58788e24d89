/*
 * Runs one text-challenge step of a node workflow as a fragment inside a NodeFragmentHost
 * activity. newInstance stores the node id, options and node in the arguments. onCreate turns
 * these into a result and registers the fragment for face-count callbacks. onViewCreated then
 * either waits for a start press (first node) or starts at once. Starting shows and speaks the
 * challenge text and reports event 1, and startRecording runs a progress animator with an
 * AnswerTimer of the same length. Each state change reaches the host through dispatchNodeEvent as
 * an intent with node type 3.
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
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeTextNodeResult;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.utils.AnimationUtilsProgress;
import com.zennetia.android.sdk.vidus.utils.FontUtils;

import res.LayoutIds;
import res.ViewIds;

import java.util.Locale;

public final class ChallengeTextFragment2
        extends Fragment
        implements FaceStateListener {

    public ProgressBar progressBar;

    public NodeOptions options;

    public TextView instructionText, faceStatusView, stepText;

    public ImageView startButton;

    /**
     * Set in onAttach and cleared to null in onDetach.
     */
    public NodeFragmentHost listener;

    public ChallengeTextNode node;

    /**
     * Built in onCreate with the node id and challenge text; start and text-record start times are
     * stamped into it as the step runs, and it travels with events 2 and 3.
     */
    public ChallengeTextNodeResult result;

    /**
     * Null until startRecording creates it; onDestroyView cancels it only if it has been set.
     */
    public AnswerTimer timer;

    public static ChallengeTextFragment2 newInstance(int nodeId, NodeOptions options, ChallengeTextNode node) {
        ChallengeTextFragment2 fragment = new ChallengeTextFragment2();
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
            result = new ChallengeTextNodeResult();
            result.setId(getArguments().getInt("ARG_NODE_ID"));
            result.setVideoChallengeText(node.getVideoChallengeText());
        }

        ((VidusWorkflowActivity) getActivity()).setStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutIds.fragment_challenge_text, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        instructionText = view.findViewById(ViewIds.challenge_text_instruction);
        startButton = view.findViewById(ViewIds.challenge_text_start_button);
        stepText = view.findViewById(ViewIds.challenge_text_step);
        faceStatusView = view.findViewById(ViewIds.face_status_text);

        // Node position is zero-based, so position 0 in a list of 3 nodes shows "Step 1 of 3".
        stepText.setText(String.format(Locale.ENGLISH,
                "Step %d of %d",
                options.getNodePosition() + 1,
                options.getNodeListSize()));

        progressBar = view.findViewById(ViewIds.challenge_text_progress_bar);
        // The bar's range is fixed at 0 to 1000 whatever the challenge time is.
        progressBar.setMax(1000);

        Typeface openSansTypeface = FontUtils.getOpenSansTypeface(getContext());

        instructionText.setTypeface(openSansTypeface);
        stepText.setTypeface(openSansTypeface);

        // A missing or not-ready host skips the challenge and reports event 3 instead.
        if (listener != null && listener.isReady()) {

            if (options.isInitialNode()) {
                // Only the first node waits for a press; later nodes take the same steps as soon
                // as the view exists.
                startButton.setOnClickListener(v -> {
                    // A press with no face in frame does nothing, and the button stays visible for
                    // another try.
                    if (listener.getFaceCount() >= 1) {
                        instructionText.setVisibility(View.VISIBLE);
                        instructionText.setText(node.videoChallengeText);
                        // The prompt is spoken with utterance id 4303 and a SpeechListener bound
                        // to this fragment.
                        listener.speakText(node.language,
                                instructionText.getText(),
                                "4303",
                                node.videoChallengeTextVoiceType,
                                new SpeechListener(this));
                        // The start time comes from the host's clock when speech is requested,
                        // before event 1 is reported.
                        result.setStartTime(listener.getTime());
                        dispatchNodeEvent(1);
                        startButton.setVisibility(View.GONE);
                        stepText.setVisibility(View.GONE);
                    }
                });
                startButton.setVisibility(View.VISIBLE);
                instructionText.setText("Press button to start recording");
            } else {
                // Later nodes hide the step counter and go straight to the spoken challenge,
                // repeating the button path's steps without the face check.
                stepText.setVisibility(View.GONE);
                instructionText.setVisibility(View.VISIBLE);
                instructionText.setText(node.videoChallengeText);
                listener.speakText(node.language, instructionText.getText(),
                        "4303", node.videoChallengeTextVoiceType, new SpeechListener(this));
                result.setStartTime(listener.getTime());
                dispatchNodeEvent(1);
            }
        } else {
            dispatchNodeEvent(3);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled with the view, so the answer cannot be reported after the view is
        // destroyed. The listener stays until onDetach, for a view that is created again.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Static, called with the fragment it drives. The animator and the AnswerTimer both get
     * videoChallengeTextTime, so the bar and the answer window end together. The timer is stored
     * before it starts so that onDestroyView can cancel it.
     */
    public static void startRecording(ChallengeTextFragment2 owner) {
        ObjectAnimator animator = AnimationUtilsProgress.getProgressBarAnimator(owner.progressBar, owner.node.videoChallengeTextTime);
        animator.addUpdateListener(new StatusProgressListener(owner));
        owner.result.setTextRecordStartTime(owner.listener.getTime());
        owner.timer = new AnswerTimer(owner, owner.node.videoChallengeTextTime, animator);
        animator.start();
        owner.timer.start();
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
     * Reports the node state to the host: 1 when the challenge starts,
     * 2 when it has finished, 3 when the node cannot run
     */
    public void dispatchNodeEvent(int eventType) {
        switch (eventType) {
            case 1:
                // The first node sends control 3 and any other node control 1; no result is
                // attached at this point.
                listener.finishNode(
                        IntentFactory.intentWithExtra(
                                "INTENT_EXTRA_NODE_TYPE", 3)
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
                                "INTENT_EXTRA_NODE_TYPE", 3)
                                .putExtra("INTENT_EXTRA_RESULT", result)
                                .putExtra("INTENT_EXTRA_NODE_CONTROL", options.isFinalNode()
                                        ? 4
                                        : 2)
                );
                break;
            case 3:
                // Control 7 is sent whatever the node's position, together with the result as
                // built so far.
                listener.finishNode(
                        IntentFactory.intentWithExtra(
                                "INTENT_EXTRA_NODE_TYPE", 3)
                                .putExtra("INTENT_EXTRA_RESULT", result)
                                .putExtra("INTENT_EXTRA_NODE_CONTROL", 7)
                );
                break;
            // Any other event value sends nothing to the host.
            default:
        }
    }

}
