/*
 * Runs a challenge-code step: it shows a four-digit code for the user to read during a video
 * recording, and reports the step's progress to the hosting NodeFragmentHost. newInstance packs
 * the node, options and id into arguments. onCreate reads them back into node, options and a fresh
 * result, and onViewCreated chooses one of three paths: a start/next/stop button flow, showing the
 * code at once, or reporting that the host is not ready. generateChallengeCode builds the code and
 * puts it into both result and the typewriter's text, and startCodeRecording later re-types that
 * text while a 5000 ms progress animation and a countdown timer run. Timestamps from the host's
 * getTime are stored in result before it is sent with control 2 at stop.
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
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeCodeNode;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeCodeNodeResult;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.ui.view.Typewriter;
import com.zennetia.android.sdk.vidus.utils.AnimationUtilsProgress;
import com.zennetia.android.sdk.vidus.utils.FontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * A fragment extends {@link Fragment} to implement the step generate challenge code.
 * Activities that contain this fragment must implement the
 * {@link NodeFragmentHost} interface
 * to handle interaction events.
 * Use the {@link ChallengeCodeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public final class ChallengeCodeFragment
  extends Fragment
  implements FaceStateListener {

    /**
     * Set in onAttach and cleared in onDetach, so any callback that runs after detach finds it
     * null.
     */
    public NodeFragmentHost listener;
    public NodeOptions options;

    public ChallengeCodeNode node;
    /**
     * Collects the id, start times, stop time and code for this node; it is created in onCreate
     * only when arguments exist, and sent to the host with controls 2 and 3.
     */
    public ChallengeCodeNodeResult result;

    /**
     * Replaced by each startCodeRecording call; onDetach cancels whichever one is stored here.
     */
    public InitialCountdownTimer timer;

    public TextView challengeText;
    public TextView stepLabel;
    public TextView faceWarningText;
    /**
     * Holds the generated code as its text; startCodeRecording reads that text back and types it
     * again character by character.
     */
    public Typewriter codeTypewriter;
    public ProgressBar progressBar;
    public Button startButton;
    public Button nextButton;
    public Button stopButton;
    public TextView statusText;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters
     * and nodeID.
     *
     * @param nodeId  the node ID.
     * @param options the options of current node.
     * @param node    specifies the node information.
     * @return A new instance of fragment ChallengeCodeFragment.
     */
    public static ChallengeCodeFragment newInstance(
      int nodeId,
      NodeOptions options,
      ChallengeCodeNode node)
    {
        // The three values travel in the arguments Bundle, and onCreate reads them back under the
        // same keys.
        ChallengeCodeFragment fragment = new ChallengeCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_NODE_OPTIONS", options);
        args.putParcelable("ARG_NODE_OBJECT", node);
        args.putInt("ARG_NODE_ID", nodeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads result, listener, codeTypewriter and progressBar without null checks, so onCreate and
     * onViewCreated must have run and the host must still be attached.
     */
    public static void startCodeRecording(ChallengeCodeFragment fragment)
    {

        fragment.result.setCodeRecordStartTime(fragment.listener.getTime());
        // display the challenge text
        fragment.codeTypewriter.setVisibility(View.VISIBLE);
        // A ViewPropertyAnimator starts on its own, fading the code in over 2000 ms with a bounce.
        fragment.codeTypewriter
          .animate()
          .alpha(1f)
          .setInterpolator(new BounceInterpolator())
          .setDuration(2000);

        fragment.codeTypewriter.setCharacterDelay(400L);

        // restart the typing animation from the first character
        Typewriter typewriter = fragment.codeTypewriter;
        // Restarts typing by setting the typewriter's fields directly: the text to type becomes
        // whatever generateChallengeCode put there, the index goes back to 0, and the display is
        // emptied. Every pending characterAdder is removed before one is posted, so a single run
        // is left queued on that handler.
        typewriter.typedText = typewriter.getText().toString();
        typewriter.index = 0;
        typewriter.setText("");
        typewriter.handler.removeCallbacks(typewriter.characterAdder);
        typewriter.handler.postDelayed(typewriter.characterAdder, typewriter.delay);

        // The animator is built for progressBar with a 5000 ms duration, and the update listener
        // ties its progress back to this fragment.
        final ObjectAnimator anim =
          AnimationUtilsProgress.getProgressBarAnimator(
            fragment.progressBar,
            5000);

        anim.addUpdateListener(new ProgressUpdateListener(fragment));

        // The timer gets the same animator, and it is stored in the field so onDetach can cancel
        // it.
        fragment.timer = new InitialCountdownTimer(fragment, anim);

        anim.start();
        fragment.timer.start();
    }

    /**
     * Records the start time and reports control 1 before showing and speaking the node's
     * challenge text, then builds a sorted four-digit code joined by dashes.
     */
    public void generateChallengeCode()
    {
        result.setStartTime(listener.getTime());
        sendControl(1);

        challengeText.setVisibility(View.VISIBLE);
        challengeText.setText(node.videoChallengeCodeText);
        listener.speakText(
                node.language, challengeText.getText(), "4301",
          node.videoChallengeCodeVoiceType,
          new ChallengeSpeechListener(this));

        // Generate 4 digits random no
        StringBuilder sb = new StringBuilder("");
        // Draws four distinct digits, because each pick removes its digit from the pool, so the
        // bounds shrink 10, 9, 8, 7. Here list.remove takes a primitive int, so it removes by
        // index, not by value.
        Random rand = new Random();
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add(i);
        }

        ArrayList<Integer> resultList = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            int randomIndex = rand.nextInt(list.size());
            resultList.add(list.get(randomIndex));
            list.remove(randomIndex);
        }

        // Sorted ascending, so picks 7, 2, 9, 0 become "0279".
        Collections.sort(resultList);

        for (int i = 0; i < resultList.size(); i++) {
            sb.append(resultList.get(i));
        }

        String digits = sb.toString();

        // add dash (-) to generated code.
        for (int i = 0; i < digits.length(); i++) {
            // digits.length() stays 4 because digits is a snapshot taken before any insertion.
            // Inserting at 2i+1 into "0279" gives "0-279", then "0-2-79", then "0-2-7-9", and
            // finally "0-2-7-9-", because an insert at 7 equals the length and appends.
            sb.insert(2 * i + 1, '-');
        }

        // remove last dash
        int pos = sb.lastIndexOf("-");
        // For "0-2-7-9-" the last dash sits at index 7, and replacing 7 to 8 with nothing leaves
        // "0-2-7-9". That string is stored in result and set on the typewriter.
        int end = sb.length();
        sb.replace(pos, end, "");

        String codeVideo = sb.toString();
        result.setVideoChallengeCode(codeVideo);

        codeTypewriter.setText(codeVideo);

    }

    // reports this node to the host: 1 when the code is shown,
    // 2 when recording stops, 3 when the host is not ready
    public void sendControl(int control)
    {
        Intent data;
        // Values other than 1, 2 and 3 match no case, so nothing is sent to the host.
        switch (control) {
            case 1:
                // No result is attached yet. The control value is 1 for a non-initial node and 3
                // for the initial one.
                data = IntentFactory.intentWithExtra(
                    "INTENT_EXTRA_NODE_TYPE",
                    2)
                  .putExtra(
                      "INTENT_EXTRA_NODE_CONTROL",
                    (!options.isInitialNode())
                        ? 1
                        : 3);
                listener.finishNode(data);
                break;

            case 2:
                // Attaches the result with the stop time set by the stop button; control 4 marks
                // the final node, and 2 marks any other.
                data = IntentFactory.intentWithExtra(
                    "INTENT_EXTRA_NODE_TYPE",
                    2)
                  .putExtra("INTENT_EXTRA_RESULT", this.result)
                  .putExtra(
                      "INTENT_EXTRA_NODE_CONTROL",
                    options.isFinalNode()
                        ? 4
                        : 2);
                listener.finishNode(data);
                break;

            case 3:
                // Sends the result as it stands with control 7, whatever the node's position.
                data = IntentFactory.intentWithExtra(
                    "INTENT_EXTRA_NODE_TYPE",
                    2)
                  .putExtra("INTENT_EXTRA_RESULT", this.result)
                  .putExtra(
                      "INTENT_EXTRA_NODE_CONTROL",
                    7);
                listener.finishNode(data);
                break;
        }
    }

    @Override
    public void onRecordingStateChanged(boolean isRecording) {

    }

    @Override
    public void onFaceCountChanged(int count)
    {
        // Any positive count enables the start button and hides the warning, while zero or a
        // negative count shows the warning and disables the button.
        if (count > 0) {
            startButton.setClickable(true);
            startButton.setEnabled(true);

            faceWarningText.setVisibility(View.GONE);
        } else {
            faceWarningText.setText("Face Not Visible");
            faceWarningText.setVisibility(View.VISIBLE);

            startButton.setClickable(false);
            startButton.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host context must implement NodeFragmentHost, or attaching fails with a
        // RuntimeException.
        if (context instanceof NodeFragmentHost) {
            listener = (NodeFragmentHost)context;
        }
        else {
            throw new RuntimeException(
              context.toString() + " must implement NodeFragmentHost");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;

        // Cancelling stops the countdown's callbacks from reaching this detached fragment.
        if (this.timer != null) this.timer.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, node, options and result stay null.
        if (this.getArguments() != null) {
            this.node = this.getArguments().getParcelable("ARG_NODE_OBJECT");
            this.options = this.getArguments().getParcelable("ARG_NODE_OPTIONS");
            result = new ChallengeCodeNodeResult();
            result.setId(this.getArguments().getInt("ARG_NODE_ID"));
            result.setVideoChallengeCodeText(node.getVideoChallengeCodeText());
        }

        ((VidusWorkflowActivity)this.getActivity()).setStateListener(this);
    }

    @Override
    public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.fragmentChallengeCode, container, false);
    }

    @Override
    public void onViewCreated(
      View view,
      Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.challengeText = view.findViewById(ViewIds.challengeText);
        this.codeTypewriter = view.findViewById(ViewIds.codeTypewriter);
        final ImageView codeContainer = view.findViewById(ViewIds.codeImage);
        this.stepLabel = view.findViewById(ViewIds.stepLabel);
        this.faceWarningText = view.findViewById(ViewIds.faceWarningText);
        this.startButton = view.findViewById(ViewIds.startButton);
        this.statusText = view.findViewById(ViewIds.statusText);
        this.nextButton = view.findViewById(ViewIds.nextButton);
        this.stopButton = view.findViewById(ViewIds.stopButton);

        this.stepLabel.setText(String.format(
          Locale.ENGLISH, "Step %d of %d",
            this.options.getNodePosition() + 1, this.options.getNodeListSize()));

        this.stepLabel.setText(
            String.format(this.getActivity().getResources().getString(StringIds.stepIntro)));

        // The start button begins clickable; onFaceCountChanged then enables or disables it by
        // face count.
        this.startButton.setClickable(true);

        this.progressBar = view.findViewById(ViewIds.progressBar);
        // Sets the progress range to 0 to 1000 before the animator in startCodeRecording drives
        // the bar.
        this.progressBar.setMax(1000);

        Typeface openSansTypeface = FontUtils.getOpenSansTypeface(this.getContext());
        this.challengeText.setTypeface(openSansTypeface);
        this.stepLabel.setTypeface(openSansTypeface);

        // A ready host with the initial node gets the start, next and stop button flow. A ready
        // host with any other node hides the step label and shows the code at once. A missing or
        // unready host gets control 3.
        if ((this.listener != null) && this.listener.isReady()) {
            if (this.options.isInitialNode()) {
                this.startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping start moves to the ready state, where only the next button is
                        // shown.
                        stepLabel.setText(getResources().getString(StringIds.stepReady));
                        startButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                        statusText.setText(getResources().getString(StringIds.statusReady));

                        challengeText.setText(getResources().getString(StringIds.challengeReady));

                        statusText.setVisibility(View.VISIBLE);
                        challengeText.setVisibility(View.VISIBLE);
                        stepLabel.setVisibility(View.VISIBLE);
                    }
                });

                this.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping next generates the code, which also reports control 1, and then
                        // leaves only the stop button visible.
                        generateChallengeCode();

                        stepLabel.setText(getResources().getString(StringIds.stepRecording));
                        startButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                        challengeText.setText(getResources().getString(StringIds.challengeRecording));

                        statusText.setVisibility(View.VISIBLE);
                        challengeText.setVisibility(View.VISIBLE);
                        stepLabel.setVisibility(View.VISIBLE);

                        statusText.setVisibility(View.GONE);
                    }
                });

                this.stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Hides the code and stores the stop time in result before sendControl(2)
                        // sends it.
                        codeTypewriter.setVisibility(View.GONE);
                        result.setStopTime(listener.getTime());
                        sendControl(2);
                    }
                });

                // Initial state before any tap: only the start button is visible, and the status
                // text is hidden.
                this.stepLabel.setText(this.getResources().getString(StringIds.stepIntro));
                this.startButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.GONE);
                this.stopButton.setVisibility(View.GONE);
                this.challengeText.setText(this.getResources().getString(StringIds.challengeIntro));
                this.stepLabel.setVisibility(View.VISIBLE);
                this.statusText.setVisibility(View.GONE);
            } else {
                this.stepLabel.setVisibility(View.GONE);
                generateChallengeCode();
            }
        } else {
            sendControl(3);
        }

    }
}
