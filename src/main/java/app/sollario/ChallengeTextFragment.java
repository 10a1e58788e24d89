/*
 * Runs a text-challenge step. The node's text is shown and spoken, a bar animator and a
 * FinishCountdownTimer time the recording, and each stage is reported to the host activity through
 * NodeFragmentHost.finishNode. Lifecycle order matters: onAttach captures the host, onCreate
 * rebuilds node, options and result from the newInstance bundle, and onViewCreated binds the views
 * and starts the flow. The result collects the node id, the challenge text, and the start and
 * record-start times before it is sent. onDetach drops the host and stops the countdown.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.output.OSVChallengeTextNodeResult;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.utils.AnimationUtilsProgress;
import com.zennetia.android.sdk.vidus.utils.FontUtils;

import res.LayoutIds;
import res.ViewIds;

import java.util.Locale;

/**
 * Screen for a node of type 7 that shows the challenge text, speaks it and times a recording of
 * node.videoChallengeTextTime. In onCreate it registers itself for face count updates.
 */
public final class ChallengeTextFragment extends Fragment implements FaceStateListener {
    public OSVChallengeTextNode node;
    /**
     * Built in onCreate and filled in as the step runs; it is attached to the intents for dispatch
     * types 2 and 3, but not type 1.
     */
    public OSVChallengeTextNodeResult result;
    public FinishCountdownTimer timer;
    public NodeOptions nodeOptions;
    /**
     * Set in onAttach, which runs before onCreate and onViewCreated, and set back to null in
     * onDetach; it is null whenever the fragment is detached.
     */
    public NodeFragmentHost listener;
    public TextView challengeText;
    public ImageView startButton;
    public TextView stepText;
    public TextView labelText;
    public TextView detailText;
    public ProgressBar progressBar;
    public TextView faceStatusText;

    /**
     * These bundle keys must match the ones onCreate reads back. The node id becomes the result's id.
     */
    public static ChallengeTextFragment newInstance(int nodeId, NodeOptions nodeOptions, OSVChallengeTextNode node) {
        ChallengeTextFragment fragment = new ChallengeTextFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_NODE_OPTIONS", nodeOptions);
        args.putParcelable("ARG_NODE_OBJECT", node);
        args.putInt("ARG_NODE_ID", nodeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The record start time is stamped before the animator and timer start. The timer is kept in
     * the field so onDetach can cancel it. Both run for the same videoChallengeTextTime, so the bar
     * should fill as the countdown ends.
     */
    public static void startProgress(ChallengeTextFragment fragment) {
        // For a videoChallengeTextTime of 5000, the bar animator and the countdown both last 5000,
        // and the animator is passed to the timer as well.
        ObjectAnimator objectAnimator = AnimationUtilsProgress.getProgressBarAnimator(fragment.progressBar, fragment.node.videoChallengeTextTime);
        objectAnimator.addUpdateListener(new ChallengeProgressListener(fragment));

        fragment.result.setTextRecordStartTime(fragment.listener.getTime());
        fragment.timer = new FinishCountdownTimer(fragment, fragment.node.videoChallengeTextTime, objectAnimator);
        objectAnimator.start();
        fragment.timer.start();
    }

    /**
     * Turns a dispatch type into a finishNode intent of node type 7. Type 1 reports the start with
     * control 3 on the first node or 1 otherwise, and carries no result. Type 2 sends the result
     * with control 4 on the last node or 2 otherwise. Type 3 sends the result with control 7. Any
     * other value sends nothing.
     */
    public void sendNodeIntent(int dispatchType) {
        Intent emit;
        switch (dispatchType) {
            case 1:
                emit = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 7)
                        .putExtra("INTENT_EXTRA_NODE_CONTROL", !this.nodeOptions.isInitialNode() ? 1 : 3);
                this.listener.finishNode(emit);
                return;
            case 2:
                emit = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 7)
                        .putExtra("INTENT_EXTRA_RESULT", this.result)
                        .putExtra("INTENT_EXTRA_NODE_CONTROL", this.nodeOptions.isFinalNode() ? 4 : 2);
                this.listener.finishNode(emit);
                return;
            case 3:
                emit = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 7)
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

        challengeText = view.findViewById(ViewIds.challengeText);
        startButton = view.findViewById(ViewIds.challengeStartButton);
        stepText = view.findViewById(ViewIds.challengeStepText);
        labelText = view.findViewById(ViewIds.challengeLabelText);
        detailText = view.findViewById(ViewIds.challengeDetailText);
        faceStatusText = view.findViewById(ViewIds.faceStatusText);

        // The position is zero-based, so position 0 in a list of 3 reads "Step 1 of 3";
        // Locale.ENGLISH keeps the digits Western.
        stepText.setText(String.format(Locale.ENGLISH, "Step %d of %d",
                nodeOptions.getNodePosition() + 1, nodeOptions.getNodeListSize()));
        // Shown until the challenge starts, as on the other step screens.
        stepText.setVisibility(View.VISIBLE);

        progressBar = view.findViewById(ViewIds.challengeProgressBar);
        // Progress uses a 0 to 1000 scale whatever the recording length.
        progressBar.setMax(1000);

        Typeface openSansTypeface = FontUtils.getOpenSansTypeface(this.getContext());
        Typeface semiBoldTypeface = FontUtils.getOpenSansSemiBoldTypeface(this.getContext());

        challengeText.setTypeface(semiBoldTypeface);
        stepText.setTypeface(openSansTypeface);
        detailText.setTypeface(openSansTypeface);
        labelText.setTypeface(openSansTypeface);

        // If the host is missing or not ready, the challenge is skipped and the node ends at once
        // with control 7 and a result that holds only its id and text.
        if (listener != null && listener.isReady()) {
            // The first node waits for a button press; every later node starts as soon as its view
            // exists.
            if (nodeOptions.isInitialNode()) {
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // A press with no face in view does nothing, and the button stays visible
                        // for another try.
                        if (listener.getFaceCount() >= 1) {
                            challengeText.setVisibility(View.VISIBLE);
                            challengeText.setText(node.videoChallengeText);
                            // The start time is stamped right after the speech is requested.
                            // Because this branch runs only for the first node, sendNodeIntent(1)
                            // here always sends control 3.
                            listener.speakText(node.language, challengeText.getText(), "4303", node.videoChallengeTextVoiceType, new SpeechDoneListener(ChallengeTextFragment.this));
                            result.setStartTime(listener.getTime());
                            sendNodeIntent(1);
                            startButton.setVisibility(View.GONE);
                            stepText.setVisibility(View.GONE);
                        }
                    }
                });
                startButton.setVisibility(View.VISIBLE);
                challengeText.setText("Press button to start recording");
            } else {
                stepText.setVisibility(View.GONE);
                challengeText.setVisibility(View.VISIBLE);
                challengeText.setText(node.videoChallengeText);
                // This is the same start sequence as the button handler, but the node is not
                // initial, so sendNodeIntent(1) sends control 1.
                listener.speakText(node.language, challengeText.getText(), "4303", node.videoChallengeTextVoiceType, new SpeechDoneListener(ChallengeTextFragment.this));
                result.setStartTime(listener.getTime());
                sendNodeIntent(1);
            }
        } else {
            sendNodeIntent(3);
        }
    }

    @Override
    public void onFaceCountChanged(int count) {
        // A count of zero, or any negative count, shows the warning; any positive count hides it.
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
        // The host activity must implement NodeFragmentHost; any other host fails at attach time
        // with a RuntimeException.
        if (context instanceof NodeFragmentHost) {
            listener = (NodeFragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NodeFragmentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, node, nodeOptions and result stay null, yet onViewCreated reads all
        // three, so the fragment must be built through newInstance.
        if (getArguments() != null) {
            node = getArguments().getParcelable("ARG_NODE_OBJECT");
            nodeOptions = getArguments().getParcelable("ARG_NODE_OPTIONS");
            result = new OSVChallengeTextNodeResult();
            result.setId(getArguments().getInt("ARG_NODE_ID"));
            // The challenge text is copied into the result now, so it is present even if the node
            // ends early with control 7.
            result.setVideoChallengeText(node.getVideoChallengeText());
        }
        ((VidusWorkflowActivity) getActivity()).setStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is not attached to the parent here, because the fragment manager adds it
        // itself.
        return layoutInflater.inflate(LayoutIds.fragmentChallengeText, viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // The timer is null when startProgress never ran. Cancelling it keeps the countdown from
        // finishing after the host is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
