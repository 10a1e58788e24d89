/*
 * Runs one yes/no video-challenge step: it speaks a question through the host activity, waits for
 * a button answer and hands a PIVNodeResult back through the host. onAttach binds the host and
 * finish listener, onCreate unpacks the node and seeds the result, and onViewCreated speaks at
 * once or, for the initial node, waits for a face-image tap while a face is counted. onSpeechDone
 * starts the countdown and enables the buttons; a click records the answer, cancels the countdown
 * and later notifies the finish listener. Face-count callbacks start or pause recording, toggle
 * hints and may repeat the prompt.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.zennetia.android.sdk.vidus.pipeline.node.PIVNode;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVNodeResult;
import com.zennetia.android.sdk.vidus.rest.VidusNetworkUtils;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.ui.view.Typewriter;
import com.zennetia.android.sdk.vidus.utils.AnimationUtilsProgress;
import com.zennetia.android.sdk.vidus.utils.FontUtils;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoChallengeFragment extends Fragment implements FaceStateListener {
    private static final String ARG_NODE_OPTIONS = "ARG_NODE_OPTIONS";
    private static final String ARG_NODE_OBJECT = "ARG_NODE_OBJECT";
    private static final String ARG_NODE_ID = "ARG_NODE_ID";
    /**
     * The config travels in the arguments so uploadRecording can read the API credentials'
     * reference id from it.
     */
    private static final String VIDUSCONFIG = "VIDUSCONFIG";
    /**
     * Source of the question, button labels, spoken text, language and voice type.
     */
    public PIVNode node;
    public VidusConfig config;
    /**
     * Filled over the node's life: question texts and a 0 speech end in onCreate, start time in
     * speakQuestion, speech end in onSpeechDone, answer and stop time on a click; sendNodeControl
     * states 2 and 3 put it into the host intent.
     */
    public PIVNodeResult result;
    public TextView questionText, instructionText, hintText, retryText, speechStatusText;
    public ImageView faceImage;
    public RelativeLayout answerLayout;
    /**
     * Created in onSpeechDone and cancelled by stopAnimations and onDetach, so it is null until
     * the countdown has begun.
     */
    public ConfirmationTimer speechTimer;
    public NodeFragmentHost nodeHost;
    public Button yesButton, noButton;
    public NodeOptions nodeOptions;
    /**
     * Stays false until onSpeechDone, so onRecordingStateChanged cannot enable the buttons while
     * the question is still being spoken.
     */
    public boolean answersReady = false;
    public AlertDialog.Builder dialogBuilder;
    public FrameLayout loadingLayout;
    public ProgressBar progressBar;
    public ObjectAnimator progressAnimator;
    public NodeFinishListener finishListener;
    // 0 after the face was lost; a returning face then repeats the prompt and sets 1
    public int promptState = -3;
    /**
     * Chooses the fallback spoken text over the main one, both in speakQuestion and when the
     * prompt is repeated after a face returns.
     */
    public boolean useFallbackSpeech = false;
    public TextView faceStatusText;

    public static PIVNodeResult getResult(VideoChallengeFragment fragment) {
        return fragment.result;
    }

    /**
     * Packs the arguments under the same keys that onCreate reads back, so the two must stay in step.
     */
    public static VideoChallengeFragment newInstance(int nodeId, NodeOptions options, PIVNode pivNode, VidusConfig vidusConfig){
        VideoChallengeFragment fragment = new VideoChallengeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NODE_OPTIONS, options);
        args.putParcelable(ARG_NODE_OBJECT, pivNode);
        // onCreate reads this back as the result id; Bundle.getInt yields 0 if the key were
        // absent.
        args.putInt(ARG_NODE_ID, nodeId);
        args.putParcelable(VIDUSCONFIG, vidusConfig);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ends the node with its result, then hides the loading view: two separate posts to the UI
     * thread. Each post is skipped if getActivity() returns null at that moment.
     */
    public static void showResultViews(VideoChallengeFragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new NodeStateRunnable(fragment));
        }
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new HideViewRunnable(fragment));
        }
    }

    /**
     * Same two-post pattern as showResultViews, used when the upload's answer cannot be read: the
     * node ends through state 3 and the loading view is hidden.
     */
    public static void resetViews(VideoChallengeFragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new StateAdvanceRunnable(fragment));
        }
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new HideRecordViewRunnable(fragment));
        }
    }

    // starts the answer countdown once the question has been spoken
    public static void onSpeechDone(VideoChallengeFragment fragment) {
        NodeFragmentHost host = fragment.nodeHost;
        if (host != null) {
            // Without a host, the speech end time keeps the 0 set in onCreate.
            fragment.result.setSpeechEndTime(host.getTime());
        }
        // The animator is rebuilt on each call and its frames feed CountdownAnimatorListener;
        // animator and timer are stored in fields before starting so stopAnimations can cancel
        // both later.
        fragment.progressAnimator = AnimationUtilsProgress.getProgressBarAnimator(fragment.progressBar, 5000);
        fragment.progressAnimator.addUpdateListener(new CountdownAnimatorListener(fragment));
        fragment.speechTimer = new ConfirmationTimer(fragment);
        fragment.progressAnimator.start();
        fragment.speechTimer.start();
        // Set before the buttons are enabled so that later recording-state changes are allowed to
        // toggle them.
        fragment.answersReady = true;
        fragment.setButtonsEnabled(true, true, fragment.yesButton, fragment.noButton);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance){
        super.onViewCreated(view, savedInstance);
        ConstraintLayout parentLayout = view.findViewById(ViewIds.rootLayout);
        questionText = view.findViewById(ViewIds.questionText);
        Typewriter typewriter = view.findViewById(ViewIds.typewriter);
        faceImage = view.findViewById(ViewIds.faceImage);
        instructionText = view.findViewById(ViewIds.instructionText);
        answerLayout = view.findViewById(ViewIds.answerLayout);
        hintText = view.findViewById(ViewIds.hintText);
        retryText = view.findViewById(ViewIds.retryText);
        faceStatusText = view.findViewById(ViewIds.faceStatusText);
        loadingLayout = view.findViewById(ViewIds.loadingLayout);
        yesButton = view.findViewById(ViewIds.yesButton);
        noButton = view.findViewById(ViewIds.noButton);
        speechStatusText = view.findViewById(ViewIds.speechStatusText);
        progressBar = view.findViewById(ViewIds.progressBar);
        // Progress values are read against this max: a setProgress of 500 fills half the bar.
        progressBar.setMax(1000);
        Typeface openSansRegular = FontUtils.getOpenSansTypeface(getContext());
        Typeface openSansSemiBold = FontUtils.getOpenSansSemiBoldTypeface(getContext());
        questionText.setTypeface(openSansSemiBold);
        instructionText.setTypeface(openSansRegular);
        // With no host, or a host that is not ready, the question is never asked and the node ends
        // through state 3; if nodeHost is null even that call returns without doing anything.
        if (nodeHost != null && nodeHost.isReady()) {
            // The initial node waits for the user: the hint and retry text stay up until a tap on
            // the face image finds a face.
            if (nodeOptions.isInitialNode()) {
                hintText.setText("Face Not Visible");
                hintText.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.VISIBLE);
                faceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With zero faces counted the tap is ignored and the face image stays;
                        // with one or more the question is spoken and the answer area replaces the
                        // image and instructions.
                        if (nodeHost.getFaceCount() >= 1) {
                            speakQuestion();
                            faceImage.setVisibility(View.GONE);
                            instructionText.setVisibility(View.GONE);
                            answerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                faceImage.setVisibility(View.VISIBLE);
            } else {
                instructionText.setVisibility(View.GONE);
                speakQuestion();
                answerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            sendNodeControl(3);
        }
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressed colours are applied first; the delayed disable below passes colorChange
                // false, so these colours remain.
                yesButton.setBackgroundColor(getResources().getColor(ColorIds.yesPressedBackground));
                yesButton.setTextColor(getResources().getColor(ColorIds.pressedText));
                // Recording is started only if the host is not already recording, so the answer
                // falls within a recording.
                if (!nodeHost.isRecording()) {
                    nodeHost.startRecording();
                }
                // Both buttons stop taking clicks, so only one answer is recorded and handed over.
                noButton.setClickable(false);
                yesButton.setClickable(false);
                result.setVideoChallengeAnswer("YES");
                // Cancels the countdown animator and timer, so the time limit stops running once
                // an answer is chosen.
                stopAnimations(VideoChallengeFragment.this);
                // hand the answer over to the host after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is bound to the looper of the clicking thread; after 100 ms
                        // the finish listener is told, the buttons are disabled without a colour
                        // change, and the stop time is read from the host clock.
                        finishListener.onNodeFinished();
                        setButtonsEnabled(false, false, yesButton, noButton);
                        result.setStopTime(nodeHost.getTime());
                    }
                }, 100);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the Yes handler with the No colours and answer; its hand-over waits 1000
                // ms instead of 100 ms.
                noButton.setBackgroundColor(getResources().getColor(ColorIds.noPressedBackground));
                noButton.setTextColor(getResources().getColor(ColorIds.pressedText));
                if (!nodeHost.isRecording()) {
                    nodeHost.startRecording();
                }
                yesButton.setClickable(false);
                noButton.setClickable(false);
                result.setVideoChallengeAnswer("NO");
                stopAnimations(VideoChallengeFragment.this);
                // hand the answer over to the host after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishListener.onNodeFinished();
                        setButtonsEnabled(false, false, yesButton, noButton);
                        result.setStopTime(nodeHost.getTime());
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onRecordingStateChanged(boolean isRecording) {
        // While the host records, the buttons are disabled and greyed; when recording stops they
        // are enabled again. Nothing happens before the views are bound or before answersReady is
        // set.
        if (isRecording) {
            if (yesButton == null || noButton == null || !answersReady) {
                return;
            }
            setButtonsEnabled(false, true, yesButton, noButton);
        } else {
            if (yesButton == null || noButton == null || !answersReady) {
                return;
            }
            setButtonsEnabled(true, true, yesButton, noButton);
        }
    }

    /**
     * Sets enabled and clickable together on both buttons; colorChange false leaves the current
     * colours, for example the pressed colour after an answer. The parameters shadow the fields of
     * the same names.
     */
    public void setButtonsEnabled(boolean enabled, boolean colorChange, Button yesButton, Button noButton) {
        yesButton.setEnabled(enabled);
        yesButton.setClickable(enabled);
        noButton.setEnabled(enabled);
        noButton.setClickable(enabled);
        if (!colorChange) {
            return;
        }
        if (enabled) {
            yesButton.setBackgroundColor(getResources().getColor(ColorIds.enabledBackground));
            yesButton.setTextColor(getResources().getColor(ColorIds.enabledText));
            noButton.setBackgroundColor(getResources().getColor(ColorIds.enabledBackground));
            noButton.setTextColor(getResources().getColor(ColorIds.enabledText));
        } else {
            yesButton.setBackgroundColor(getResources().getColor(ColorIds.disabledBackground));
            yesButton.setTextColor(getResources().getColor(ColorIds.disabledText));
            noButton.setBackgroundColor(getResources().getColor(ColorIds.disabledBackground));
            noButton.setTextColor(getResources().getColor(ColorIds.disabledText));
        }
    }

    public void speakQuestion() {
        // The start time is stamped first, then sendNodeControl(1) reports the question start to
        // the host without a result.
        result.setStartTime(nodeHost.getTime());
        CharSequence textToSpeak;
        sendNodeControl(1);
        questionText.setVisibility(View.VISIBLE);
        // On API 24 and above the HTML in the node texts is rendered compactly; older devices get
        // the raw strings, so any markup shows as literal tags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            questionText.setText(Html.fromHtml(node.videoChallengeText, Html.FROM_HTML_MODE_COMPACT));
            yesButton.setText(Html.fromHtml(node.positiveButtonText, Html.FROM_HTML_MODE_COMPACT));
            noButton.setText(Html.fromHtml(node.negativeButtonText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            questionText.setText(node.videoChallengeText);
            yesButton.setText(node.positiveButtonText);
            noButton.setText(node.negativeButtonText);
        }
        // The buttons stay disabled and greyed while the question is spoken; onSpeechDone enables
        // them.
        setButtonsEnabled(false, true, yesButton, noButton);
        if (useFallbackSpeech) {
            textToSpeak = node.fallbackVideoChallengeTextToSpeak;
        } else {
            textToSpeak = node.videoChallengeTextToSpeak;
        }
        // Lowercasing happens before spellOutCode; toLowerCase uses the default locale.
        textToSpeak = textToSpeak.toString().toLowerCase();
        textToSpeak = spellOutCode((String) textToSpeak);
        speak(textToSpeak);
    }

    @Override
    public void onStop() {
        super.onStop();
        // pause is forwarded only while a host is attached; onDetach clears it.
        if (nodeHost != null) {
            nodeHost.pause();
        }
    }

    public void speak(CharSequence textToSpeak) {
        // Without an attached host nothing is spoken and no SpeechProgressListener is registered.
        if (nodeHost == null) {
            return;
        }
        // Utterance id 4301, the node's language and its voice type go to the host, with a new
        // SpeechProgressListener wrapping this fragment on each call.
        nodeHost.speakText(node.language, textToSpeak, "4301", node.videoChallengeTextVoiceType, new SpeechProgressListener(this));
    }

    /**
     * Replaces the first six-digit run with spaced digit words. Trace: "code 123456 now" matches
     * "123456" and splits into "code " and " now", giving "code  one two three four five six now".
     * A trailing code splits into one part, so "say 123456" gives "say  one two three four five
     * six". Text with digits but no six-digit run, with two such runs, or made only of the six
     * digits (which splits to an empty array) is returned unchanged.
     */
    public String spellOutCode(String text) {
        String modifiedTxt = text;
        boolean containsDigit = Pattern.compile("[0-9]").matcher(text).find();

        if (containsDigit) {
            String voiceCode = "";
            StringBuilder stringBuilder = new StringBuilder();
            Pattern pattern = Pattern.compile("\\d{6}");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                voiceCode = matcher.group();
            }

            // split drops trailing empty strings but keeps a leading one, so "123456 go" yields ""
            // and " go" and takes the two-part branch.
            String[] split = text.split("\\d{6}");

            if (split.length == 2) {
                stringBuilder.append(split[0]);
                try {
                    // An exception from digitToWord ends the loop and keeps the words appended so
                    // far; the text after the code is still added.
                    for (int i = 0; i < voiceCode.length(); ++i) {
                        char c = voiceCode.charAt(i);
                        String word = digitToWord(String.valueOf(c));
                        stringBuilder.append(" ").append(word);
                    }
                } catch (Exception ignored) {
                }
                stringBuilder.append(split[1]);
                modifiedTxt = stringBuilder.toString();
            } else if (split.length == 1) {
                stringBuilder.append(split[0]);
                try {
                    for (int i = 0; i < voiceCode.length(); ++i) {
                        char c = voiceCode.charAt(i);
                        String word = digitToWord(String.valueOf(c));
                        stringBuilder.append(" ").append(word);
                    }
                } catch (Exception ignored) {
                }
                modifiedTxt = stringBuilder.toString();
            }
        }
        return modifiedTxt;
    }

    /**
     * This method refactors digit into corresponding word e.g. digit: 9 -> nine
     *
     * @param digit digit as a String
     */
    public String digitToWord(String digit) {
        // Matches one-character strings: hi_IN, compared ignoring case, selects the Hindi word,
        // any other language the English one, and a non-digit gives an empty string.
        switch (digit) {
            case "1":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "एक";
                }
                return "one";

            case "2":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "दो";
                }
                return "two";

            case "3":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "तीन";
                }
                return "three";

            case "4":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "चार";
                }
                return "four";

            case "5":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "पांच";
                }
                return "five";

            case "6":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "छह";
                }
                return "six";

            case "7":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "सात";
                }
                return "seven";

            case "8":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "आठ";
                }
                return "eight";

            case "9":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "नौ";
                }
                return "nine";

            case "0":
                if (node.language.equalsIgnoreCase("hi_IN")) {
                    return "शून्य";
                }
                return "zero";

            default:
                return "";
        }
    }

    public static void stopAnimations(VideoChallengeFragment fragment) {
        // The null checks cover the time before onSpeechDone has created the animator and timer.
        if (fragment.progressAnimator != null) fragment.progressAnimator.cancel();
        if (fragment.speechTimer != null) fragment.speechTimer.cancel();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host interface is checked first; a context lacking either interface makes attachment
        // fail with a RuntimeException.
        if (context instanceof NodeFragmentHost) {
            nodeHost = (NodeFragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NodeFragmentHost");
        }
        if (context instanceof NodeFinishListener) {
            finishListener = (NodeFinishListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NodeFinishListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // retrieve node object
            node = getArguments().getParcelable(ARG_NODE_OBJECT);
            // retrieve nodeOptions
            nodeOptions = getArguments().getParcelable(ARG_NODE_OPTIONS);
            config = getArguments().getParcelable(VIDUSCONFIG);
            // instantiate result object & set values from node
            result = new PIVNodeResult();
            // The result id comes from the arguments, not from the node.
            result.setId(getArguments().getInt(ARG_NODE_ID));
            result.setVideoChallengeQuestion(node.getVideoChallengeText());
            result.setSpeechEndTime(0);
            result.setPositiveButtonText(node.getPositiveButtonText());
            result.setNegativeButtonText(node.getNegativeButtonText());
            result.setVideoChallengeTextToSpeak(node.getVideoChallengeTextToSpeak());
            result.setFallbackVideoChallengeTextToSpeak(node.getFallbackVideoChallengeTextToSpeak());
            dialogBuilder = new AlertDialog.Builder(getActivity());
        }
        ((VidusWorkflowActivity) getActivity()).setStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragmentVideoChallenge, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host makes speak, sendNodeControl and the other null-checked paths return
        // early after detachment; the speech timer is cancelled so it cannot fire into a detached
        // fragment.
        nodeHost = null;
        if (speechTimer != null) speechTimer.cancel();
    }

    public void sendNodeControl(int nodeState) {
        // Every intent carries node type 9. State 1 sends only a control value, 3 for the initial
        // node and 1 otherwise; state 2 adds the result with control 4 for the final node or 6
        // otherwise; state 3 adds the result with control 7. Other states, and any state without a
        // host, send nothing.
        switch (nodeState) {
            case 1 -> {
                if (nodeHost == null) {
                    return;
                }
                nodeHost.finishNode(IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 9).putExtra("INTENT_EXTRA_NODE_CONTROL", nodeOptions.isInitialNode() ? 3 : 1));
            }
            case 2 -> {
                if (nodeHost == null) {
                    return;
                }
                Intent intent = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 9).putExtra("INTENT_EXTRA_RESULT", result);
                if (nodeOptions.isFinalNode()) {
                    nodeHost.finishNode(intent.putExtra("INTENT_EXTRA_NODE_CONTROL", 4));
                    return;
                }
                nodeHost.finishNode(intent.putExtra("INTENT_EXTRA_NODE_CONTROL", 6));
            }
            case 3 -> {
                if (nodeHost == null) {
                    return;
                }
                nodeHost.finishNode(IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 9).putExtra("INTENT_EXTRA_RESULT", result).putExtra("INTENT_EXTRA_NODE_CONTROL", 7));
            }
            default -> {
            }
        }
    }

    /**
     * Returns silently when there is no network. The loading view is shown on the UI thread and
     * the upload runs on a new thread, with the current time in milliseconds as the timestamp.
     */
    public static void uploadRecording(VideoChallengeFragment fragment, String imagePath) {
        // The network check comes first, so without a network neither the loading view nor the
        // upload starts.
        if (!VidusNetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            return;
        }
        // The reference id is read on the calling thread before the upload thread begins.
        String referenceId = fragment.config.getVidusApiCredentials().getReferenceId();

        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ShowLoadingRunnable(fragment));
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        // ScreenshotUploader receives the fragment, timestamp, image path and reference id and
        // runs on its own thread.
        new Thread(new ScreenshotUploader(fragment, timestamp, imagePath, referenceId)).start();
    }

    @Override
    public void onFaceCountChanged(int count) {
        // Handles a count change in three passes: status text, recording control, then prompt and
        // hint views. With one or more faces the status text is hidden only when not recording;
        // with none it shows Face Not Visible.
        if (count > 0) {
            if (nodeHost != null && !nodeHost.isRecording()) {
                if (faceStatusText != null) {
                    faceStatusText.setVisibility(View.GONE);
                }
            }
        } else {
            if (faceStatusText != null) {
                faceStatusText.setText("Face Not Visible");
                faceStatusText.setVisibility(View.VISIBLE);
            }
        }
        // A returning face starts recording unless the host is already recording or paused; a lost
        // face pauses an active, unpaused recording. Example: count 0 while recording and not
        // paused calls pause.
        if (count > 0) {
            if (nodeHost != null && !nodeHost.isRecording() && !nodeHost.isPaused()) {
                nodeHost.startRecording();
            }

        } else {
            if (nodeHost != null && nodeHost.isRecording() && !nodeHost.isPaused()) {
                nodeHost.pause();
            }
        }
        if (count >= 1) {
            // Only state 0 is moved to 1 on face return, and only 1 or -1 to 0 on face loss; the
            // initial -3 matches neither. The repeat lowercases and spells out the text like
            // speakQuestion but stamps no start time and sends no node control.
            if (promptState == 0) {
                promptState = 1;
                final CharSequence textToSpeak = spellOutCode((useFallbackSpeech ? node.fallbackVideoChallengeTextToSpeak : node.videoChallengeTextToSpeak).toLowerCase());
                speak(textToSpeak);
            }
            if (hintText != null) {
                hintText.setVisibility(View.GONE);
            }
            if (nodeHost == null) {
                return;
            }
            // Together these two checks hide the retry text when not recording or when the host
            // reports no visible face, so it stays up only while recording with a face visible.
            if (retryText != null && !nodeHost.isRecording()) {
                retryText.setVisibility(View.GONE);
            }
            if (retryText == null || nodeHost.isFaceVisible()) {
                return;
            }
            retryText.setVisibility(View.GONE);
            return;
        }
        // Losing the face while the prompt is active marks it for repetition and asks the host to
        // stop.
        if (promptState == 1 || promptState == -1) {
            promptState = 0;
            if (nodeHost != null) {
                nodeHost.onStopRequested();
            }
        }
        if (hintText != null) {
            hintText.setVisibility(View.GONE);
        }
        if (nodeHost == null) {
            return;
        }
        // With no face the retry text is shown when not recording but hidden again if the host
        // reports no visible face, so it stays shown only when not recording and the host still
        // reports a visible face.
        if (retryText != null && !nodeHost.isRecording()) {
            retryText.setVisibility(View.VISIBLE);
        }
        if (retryText == null || nodeHost.isFaceVisible()) {
            return;
        }
        retryText.setVisibility(View.GONE);
    }

    /**
     * Activities that contain this fragment must implement this interface
     * in order to be able to initiate
     * action in the host activity.
     */
    public interface NodeFinishListener {
        /**
         * Called from a button's delayed hand-over; onAttach requires the host context to
         * implement it.
         */
        void onNodeFinished();
    }

}
