package app.sollario;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVCNode;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVCNodeResult;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.ui.view.Typewriter;
import com.zennetia.android.sdk.vidus.utils.VidusUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

/**
 * Shows a spoken challenge question with two answer buttons and reports the answer to the host.
 */
public final class ChallengeFragment extends Fragment implements FaceStateListener {
    public TextView questionText;
    public TextView statusText;
    public PIVCNodeResult result;
    public ImageView faceImage;
    public TextView hintText;
    public Button positiveButton;
    public Button negativeButton;
    public PIVCNode node;
    public TextView warningText;
    public RelativeLayout cameraLayout;
    public NodeFragmentHost listener;
    public FrameLayout frame;
    public boolean answersReady = false;
    private static final String ARG_NODE_OPTIONS = "ARG_NODE_OPTIONS";
    private static final String ARG_NODE_OBJECT = "ARG_NODE_OBJECT";
    private static final String ARG_NODE_ID = "ARG_NODE_ID";
    public NodeOptions nodeOptions;
    public boolean promptDone = false;
    public int stage = -3;

    /**
     * Both runnables run on the UI thread in posting order, and both are skipped once the fragment
     * is detached.
     */
    public static void stopAndShowResult(final ChallengeFragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new HideOverlayRunnable(fragment));
        }
        if (fragment.getActivity() != null) {
            fragment.getActivity()
                    .runOnUiThread(new SpeechStateRunnable(fragment));
        }
    }

    /**
     * This runs after the question has been spoken. It stamps the speech end time and unlocks the
     * answers. If both button texts are non-null but empty, there is nothing to choose, so the
     * node finishes at once. Null texts do not trigger this.
     */
    public static void onSpeechFinished(ChallengeFragment fragment) {
        NodeFragmentHost host = fragment.listener;
        if (host != null) {
            fragment.result.setSpeechEndTime(host.getTime());
        }
        fragment.answersReady = true;
        fragment.positiveButton.setEnabled(true);
        fragment.positiveButton.setClickable(true);
        fragment.negativeButton.setEnabled(true);
        fragment.negativeButton.setClickable(true);
        if (fragment.result.getPositiveButtonText() != null
                && fragment.result.getPositiveButtonText().isEmpty()
                && fragment.result.getNegativeButtonText() != null
                && fragment.result.getNegativeButtonText().isEmpty()) {
            fragment.dispatchNodeEvent(2);
        }
    }

    public String findCode(String text) {
        Pattern digitPattern = Pattern.compile("[0-9]");
        if (digitPattern.matcher(text).find()) {
            Pattern codePattern = Pattern.compile("\\d{6}");
            Matcher matcher = codePattern.matcher(text);
            if (matcher.find()) {
                matcher.group();
            }
        }
        return text;
    }

    public ChallengeFragment() {
    }

    /**
     * The argument keys used here must match the ones read back in onCreate. The config key is a literal
     * shared by both places.
     */
    public static ChallengeFragment newInstance(int nodeId, NodeOptions options, PIVCNode node,
                                          VidusConfig config) {
        ChallengeFragment fragment = new ChallengeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NODE_OPTIONS, options);
        args.putParcelable(ARG_NODE_OBJECT, node);
        args.putInt(ARG_NODE_ID, nodeId);
        args.putParcelable("VIDUSCONFIG", config);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 1 announces the node start, using control 3 for an initial node and 1 otherwise, and sends
     * no result. 2 finishes with the result, using control 4 for a final node and 6 otherwise. 3
     * finishes with the result and control 7. Every case does nothing when no host is attached.
     */
    public void dispatchNodeEvent(int type) {
        switch (type) {
            case 2:
                if (listener != null) {
                    Intent intent = IntentFactory.intentWithExtra(
                            "INTENT_EXTRA_NODE_TYPE",
                            11);
                    int control = nodeOptions.isFinalNode()
                            ? 4
                            : 6;
                    listener.finishNode(intent
                            .putExtra("INTENT_EXTRA_RESULT", result)
                            .putExtra("INTENT_EXTRA_NODE_CONTROL",
                                    control));
                }
                break;
            case 3:
                if (listener != null) {
                    Intent intent = IntentFactory.intentWithExtra(
                            "INTENT_EXTRA_NODE_TYPE",
                            11);
                    listener.finishNode(intent
                            .putExtra("INTENT_EXTRA_RESULT", result)
                            .putExtra("INTENT_EXTRA_NODE_CONTROL",
                                    7));
                }
                break;
            case 1:
                if (listener != null) {
                    Intent intent = IntentFactory.intentWithExtra(
                            "INTENT_EXTRA_NODE_TYPE",
                            11);
                    int control = nodeOptions.isInitialNode()
                            ? 3
                            : 1;
                    listener.finishNode(intent.putExtra(
                            "INTENT_EXTRA_NODE_CONTROL", control));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The host's resources are released only after the superclass call, and only while a host is
     * attached.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.stopSpeech();
        }
    }

    /**
     * Speech goes through the host under utterance id "4301". TtsProgressListener receives the
     * progress callbacks.
     */
    public void speak(CharSequence spokenText) {
        if (listener != null) {
            listener.speakText(node.language, spokenText, "4301",
                    VidusUtility.VOICE_TYPE_FEMALE, new TtsProgressListener(this));
        }
    }

    /**
     * The host must be attached here, because getTime() is called without a check. The buttons
     * stay locked until onSpeechFinished runs.
     */
    public void startQuestion() {
        result.setStartTime(listener.getTime());
        dispatchNodeEvent(1);
        questionText.setVisibility(View.VISIBLE);
        // The flag-taking fromHtml overload exists only from API 24. Older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            questionText.setText(Html.fromHtml(node.fallbackText,
                    Html.FROM_HTML_MODE_COMPACT));
            // The layout's button text is replaced only by non-empty node text.
            if (node.positiveButtonText != null
                    && !node.positiveButtonText.isEmpty()) {
                positiveButton.setText(Html.fromHtml(
                        node.positiveButtonText, Html.FROM_HTML_MODE_COMPACT));
            }
            if (node.negativeButtonText != null
                    && !node.negativeButtonText.isEmpty()) {
                negativeButton.setText(Html.fromHtml(
                        node.negativeButtonText, Html.FROM_HTML_MODE_COMPACT));
            }
        } else {
            questionText.setText(Html.fromHtml(node.fallbackText));
            if (node.positiveButtonText != null
                    && !node.positiveButtonText.isEmpty()) {
                positiveButton.setText(Html.fromHtml(node.positiveButtonText));
            }
            if (node.negativeButtonText != null
                    && !node.negativeButtonText.isEmpty()) {
                negativeButton.setText(Html.fromHtml(node.negativeButtonText));
            }
        }
        positiveButton.setEnabled(false);
        positiveButton.setClickable(false);
        negativeButton.setEnabled(false);
        negativeButton.setClickable(false);
        // The challenge text is lower-cased before HTML parsing, so tags and entities are matched
        // in lower case.
        String spokenAnswer = Html.fromHtml(node.videoChallengeText.toLowerCase()).toString();
        spokenAnswer = findCode(spokenAnswer);
        speak(spokenAnswer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout root = view.findViewById(ViewIds.rootLayout);

        questionText = view.findViewById(ViewIds.questionText);
        Typewriter resultView = view.findViewById(ViewIds.typewriter);
        faceImage = view.findViewById(ViewIds.faceImage);
        statusText = view.findViewById(ViewIds.statusText);
        cameraLayout = view.findViewById(ViewIds.cameraLayout);
        hintText = view.findViewById(ViewIds.hintText);
        warningText = view.findViewById(ViewIds.warningText);
        TextView actionText = view.findViewById(ViewIds.actionText);
        frame = view.findViewById(ViewIds.frameLayout);
        positiveButton = view.findViewById(ViewIds.positiveButton);
        negativeButton = view.findViewById(ViewIds.negativeButton);
        TextView indicatorText = view.findViewById(ViewIds.indicatorText);
        ProgressBar progressBar = view.findViewById(ViewIds.progressBar);
        progressBar.setMax(1000);

        questionText.setTypeface(null);
        statusText.setTypeface(null);

        // A button with no text stays INVISIBLE rather than GONE, which keeps its space in the
        // layout.
        if (result != null && result.getPositiveButtonText() != null
                && !result.getPositiveButtonText().isEmpty()) {
            positiveButton.setText(result.getPositiveButtonText());
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.INVISIBLE);
        }
        if (result != null && result.getNegativeButtonText() != null
                && !result.getNegativeButtonText().isEmpty()) {
            negativeButton.setText(result.getNegativeButtonText());
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.INVISIBLE);
        }

        // If the host is not ready, the node is finished with control 7 instead of asking the
        // question.
        if (listener != null && listener.isReady()) {
            // An initial node waits for a tap on the face image. Later nodes ask at once.
            if (nodeOptions.isInitialNode()) {
                hintText.setText("Face Not Visible");
                hintText.setVisibility(View.GONE);
                warningText.setVisibility(View.GONE);
                // Start the challenge only after the user taps the image.
                faceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        faceImage.setVisibility(View.GONE);
                        startQuestion();
                        statusText.setVisibility(View.GONE);
                        cameraLayout.setVisibility(View.VISIBLE);
                    }
                });
                faceImage.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.GONE);
                startQuestion();
                cameraLayout.setVisibility(View.VISIBLE);
            }
        } else {
            dispatchNodeEvent(3);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positiveButton.setBackground(
                        requireContext().getDrawable(DrawableIds.selectedAnswerBackground));
                positiveButton.setTextColor(requireContext().getColor(ColorIds.selectedAnswerText));
                // The first answer starts recording if the host is not already recording.
                if (!listener.isRecording()) {
                    listener.startRecording();
                }
                CharSequence answerText = positiveButton.getText();
                speak(answerText.toString());
                negativeButton.setClickable(false);
                // The stored answer is the button's displayed text after HTML conversion, not the
                // node's raw string.
                result.setVideoChallengeAnswer(positiveButton.getText().toString());
                positiveButton.setEnabled(false);
                positiveButton.setClickable(false);
                negativeButton.setEnabled(false);
                negativeButton.setClickable(false);
                while (listener.getTextToSpeech().isSpeaking()) ;
                stopAndShowResult(ChallengeFragment.this);
                if (listener != null && listener.getTime() != 0) {
                    result.setStopTime(listener.getTime());
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                negativeButton.setBackground(
                        requireContext().getDrawable(DrawableIds.selectedAnswerBackground));
                negativeButton.setTextColor(requireContext().getColor(ColorIds.selectedAnswerText));
                if (!listener.isRecording()) {
                    listener.startRecording();
                }
                CharSequence answerText = negativeButton.getText();
                speak(answerText.toString());
                positiveButton.setClickable(false);
                result.setVideoChallengeAnswer(negativeButton.getText().toString());
                positiveButton.setEnabled(false);
                positiveButton.setClickable(false);
                negativeButton.setEnabled(false);
                negativeButton.setClickable(false);
                while (listener.getTextToSpeech().isSpeaking()) ;
                stopAndShowResult(ChallengeFragment.this);
                result.setStopTime(listener.getTime());
            }
        });
        // If recording is already running, for example when the view is recreated, the
        // tap-to-start image is hidden.
        if (listener.isRecording()) {
            faceImage.setVisibility(View.GONE);
        }
    }

    /**
     * The host activity must implement NodeFragmentHost. Any other context throws on attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NodeFragmentHost) {
            listener = (NodeFragmentHost) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement NodeFragmentHost");
        }
    }

    /**
     * The result is built from the arguments before any view exists, and it is shared by every
     * later step. The cast needs a VidusWorkflowActivity and throws ClassCastException otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            node = getArguments().getParcelable(ARG_NODE_OBJECT);
            nodeOptions = getArguments().getParcelable(ARG_NODE_OPTIONS);
            result = new PIVCNodeResult();
            result.setId(getArguments().getInt(ARG_NODE_ID));
            result.setVideoChallengeQuestion(node.getVideoChallengeText());
            // This stays 0 until onSpeechFinished records the real end time.
            result.setSpeechEndTime(0);
            result.setPositiveButtonText(node.getPositiveButtonText());
            result.setNegativeButtonText(node.getNegativeButtonText());
            result.setDisplayText(node.getFallbackText());
        }
        VidusWorkflowActivity activity = (VidusWorkflowActivity) getActivity();
        activity.setStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.challengeFragment, container, false);
    }

    /**
     * After this the host reference is null. Guarded paths then skip their host calls.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The answers are disabled while recording and re-enabled when it stops. Nothing changes
     * before the question has been spoken (answersReady) or before the buttons are bound.
     */
    @Override
    public void onRecordingStateChanged(boolean isRecording) {
        if (positiveButton == null || negativeButton == null || !answersReady) {
            return;
        }
        positiveButton.setEnabled(!isRecording);
        positiveButton.setClickable(!isRecording);
        negativeButton.setEnabled(!isRecording);
        negativeButton.setClickable(!isRecording);
    }

    /**
     * When stage is 0, the question is spoken once and stage moves to 1, so later face-count
     * changes do not repeat it.
     */
    @Override
    public void onFaceCountChanged(int faceCount) {
        if (stage == 0) {
            stage = 1;
            String code = findCode(questionText.getText().toString().toLowerCase());
            speak(code);
        }
        if (hintText != null) {
            hintText.setVisibility(View.GONE);
        }
        if (listener != null) {
            // The warning is hidden when the host is not recording or sees no face. Nothing here
            // ever shows it.
            if (warningText != null && !listener.isRecording()) {
                warningText.setVisibility(View.GONE);
            }
            if (warningText != null && !listener.isFaceVisible()) {
                warningText.setVisibility(View.GONE);
            }
        }
    }
}
