/*
 * Drives the yes/no question step and the question-with-picture step on Robolectric through a
 * WorkflowHarness. Each test builds a one-node config and starts the step's fragment. It then
 * feeds face frames with frame(true) or frame(false), taps views and moves the clock. Finally it
 * reads the delivered result from the harness's outcomes list. Spoken text is read back through
 * the shadow of the activity's text-to-speech object, and dialogs through ShadowAlertDialog.
 */
package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVCNode;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVNode;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVCNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

import app.sollario.ChallengeFragment;
import app.sollario.SimpleRecorderFragment;
import app.sollario.VideoChallengeFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The yes/no question and the question with a picture. */
@RunWith(RobolectricTestRunner.class)
public class QuestionStepsTest {
    /**
     * The options every step in this class is started with; the tests do not depend on what the
     * four values mean.
     */
    private static final NodeOptions ONLY = new NodeOptions(true, true, 0, 1);

    /**
     * Places the node under id 1 in a one-node workflow, which is why results are later looked up
     * with getPIVNodeById(1) or getPIVCNodeById(1).
     */
    private static VidusConfig config(BaseNode node) {
        return new VidusConfig.Builder().setLicenseKey("").setVidusNode(new VidusNodeBuilder().addNode(1, node).build()).build();
    }

    /**
     * The shown text carries bold markup and the spoken text does not, so the tests can check that
     * the markup is dropped on screen and that digits are spelled out in speech.
     */
    private static PIVNode question() {
        return new PIVNode().setVideoChallengeText("Is <b>123456</b> your code?").setVideoChallengeTextToSpeak("Is 123456 your code?");
    }

    /**
     * Brings a question up to the moment its answers open: start the fragment, report a face, tap
     * the face image to begin, then run until answersReady is set.
     */
    private static VideoChallengeFragment start(WorkflowHarness run, PIVNode node) {
        run.startWith(VideoChallengeFragment.newInstance(1, ONLY, node, null));
        VideoChallengeFragment step = (VideoChallengeFragment) run.currentFragment();
        // A face must be in view before the tap on the face image starts the question.
        run.frame(true);
        step.faceImage.performClick();
        // Up to the end of the spoken question, before its 5 s answer window runs out.
        WorkflowHarness.runUntil(() -> step.answersReady);
        return step;
    }

    @Test
    public void aYesIsRecordedAndEndsTheQuestionWithItsResult() {
        PIVNode node = question();
        WorkflowHarness run = new WorkflowHarness(config(node));
        VideoChallengeFragment step = start(run, node);
        assertEquals("Is 123456 your code?", step.questionText.getText().toString());
        // The code is spelled digit by digit and the sentence starts lower case; the double space
        // comes from the spelled code beginning with a space, as spellOutCode shows below.
        assertEquals("is  one two three four five six your code?", shadowOf(run.activity.tts).getLastSpokenText());
        assertTrue("answers open once the question is spoken", step.yesButton.isEnabled() && step.noButton.isEnabled());

        step.yesButton.performClick();
        // Once yes is pressed, no stops taking clicks, so a second answer cannot follow.
        assertFalse(step.noButton.isClickable());
        // 200 ms is enough for the result to reach the harness as its first outcome.
        WorkflowHarness.advance(200);
        PIVNodeResult result = ((VidusResult) run.outcomes.get(0)).getPIVNodeById(1);
        assertEquals("YES", result.getVideoChallengeAnswer());
    }

    /** A finger's tap: the click comes from the touch, so a button that takes no clicks ignores it. */
    private static void tap(View button) {
        // Down and up share one timestamp at point (1, 1) inside the button, so the pair counts as
        // a tap and not a long press.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the click that the touch handling posts to the main looper.
        WorkflowHarness.idle();
    }

    @Test
    public void aNoTappedTwiceEndsTheQuestionOnce() {
        PIVNode node = question();
        WorkflowHarness run = new WorkflowHarness(config(node));
        VideoChallengeFragment step = start(run, node);
        tap(step.noButton);
        tap(step.noButton);
        // 1100 ms leaves time for any delayed second ending; exactly one outcome must arrive.
        WorkflowHarness.advance(1100);
        assertEquals(1, run.outcomes.size());
        assertEquals("NO", ((VidusResult) run.outcomes.get(0)).getPIVNodeById(1).getVideoChallengeAnswer());
    }

    @Test
    public void noAnswerInFiveSecondsPausesAndAsksForConfirmation() {
        PIVNode node = question();
        WorkflowHarness run = new WorkflowHarness(config(node));
        VideoChallengeFragment step = start(run, node);
        // Cleared so that the later check proves the question is spoken again after the
        // confirmation.
        shadowOf(run.activity.tts).clearLastSpokenText();
        // Once idle, the answer window has closed: the buttons are off and the confirmation dialog
        // is up.
        WorkflowHarness.idle();

        assertFalse(step.yesButton.isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your confirmation is required to proceed further.\n", shadowOf(dialog).getMessage().toString());
        // The recording stays paused under the dialog, a face in view or not.
        assertFalse(run.activity.isRecording());
        run.frame(true);
        assertFalse(run.activity.isRecording());
        // Confirming asks the question again, and the next face frame resumes the recording.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WorkflowHarness.runUntil(() -> step.answersReady);
        assertEquals("is  one two three four five six your code?", shadowOf(run.activity.tts).getLastSpokenText());
        run.frame(true);
        assertTrue(run.activity.isRecording());
    }

    @Test
    public void losingTheFacePausesWithAHintAndAFaceResumes() {
        PIVNode node = question();
        WorkflowHarness run = new WorkflowHarness(config(node));
        VideoChallengeFragment step = start(run, node);
        run.frame(false);
        assertFalse(run.activity.isRecording());
        assertEquals(View.VISIBLE, step.faceStatusText.getVisibility());
        assertEquals("Face Not Visible", step.faceStatusText.getText().toString());
        run.frame(true);
        assertTrue(run.activity.isRecording());
    }

    @Test
    public void codesAreSpelledOutWordByWordInTheNodesLanguage() {
        // A bare fragment that is never started; setting the node lets spellOutCode and
        // digitToWord read its language.
        VideoChallengeFragment step = new VideoChallengeFragment();
        step.node = new PIVNode();
        // A single six-digit run is replaced by its digits as words, anywhere in the text.
        assertEquals("code  one two three four five six now", step.spellOutCode("code 123456 now"));
        assertEquals("ends  nine eight seven six five four", step.spellOutCode("ends 987654"));
        // Two six-digit runs leave the text untouched, and so does a run of only four digits.
        assertEquals("a 123456 b 654321 c", step.spellOutCode("a 123456 b 654321 c"));
        assertEquals("only 1234", step.spellOutCode("only 1234"));
        // The node's language chooses the word list; a non-digit maps to an empty string.
        step.node.setLanguage("hi_IN");
        assertEquals("शून्य", step.digitToWord("0"));
        assertEquals("", step.digitToWord("x"));
    }

    @Test
    public void theQuestionWithAPictureTakesOneStillAndHandsItsPathBack() {
        // The empty negative text should leave the negative button INVISIBLE, which keeps its
        // space in the layout, while the positive button shows.
        PIVCNode node = new PIVCNode().setVideoChallengeText("Is this your loan?").setPositiveButtonText("Yes").setNegativeButtonText("");
        node.fallbackText = "Is this your loan?";
        WorkflowHarness run = new WorkflowHarness(config(node));
        run.startWith(ChallengeFragment.newInstance(1, ONLY, node, null));
        ChallengeFragment step = (ChallengeFragment) run.currentFragment();
        assertEquals(View.VISIBLE, step.positiveButton.getVisibility());
        assertEquals(View.INVISIBLE, step.negativeButton.getVisibility());

        // The still needs a face: one frame without a face leaves referenceInfo empty. The first
        // face frame writes a file under the app's vidusCache folder, and later frames keep that
        // same path.
        run.frame(false);
        assertEquals("no face, no picture", "", run.activity.referenceInfo);
        run.frame(true);
        String picture = run.activity.referenceInfo;
        assertTrue(picture, picture.startsWith(new File(run.activity.getFilesDir(), "vidusCache").getPath()));
        assertTrue(new File(picture).exists());
        run.frame(true);
        assertEquals("one picture only", picture, run.activity.referenceInfo);

        step.faceImage.performClick();
        WorkflowHarness.idle();
        assertEquals("Is this your loan?", step.questionText.getText().toString());
        step.positiveButton.performClick();
        WorkflowHarness.idle();
        // The result carries the still's path next to the answer given by the positive button's
        // text.
        VidusResult result = (VidusResult) run.outcomes.get(0);
        assertEquals(picture, result.getImagePath());
        PIVCNodeResult answer = result.getPIVCNodeById(1);
        assertEquals("Yes", answer.getVideoChallengeAnswer());
    }

    @Test
    public void aQuestionWithAPictureAfterAnotherStepTakesItsStillToo() {
        // A one-unit recorder as node 1 runs first, so the picture question, node 2, is reached
        // through the flow and not started directly.
        SimpleRecorderNode first = new SimpleRecorderNode().setVideoRecordTime(1);
        PIVCNode node = new PIVCNode().setVideoChallengeText("Is this your loan?").setPositiveButtonText("Yes");
        WorkflowHarness run = new WorkflowHarness(new VidusConfig.Builder().setLicenseKey("")
                .setVidusNode(new VidusNodeBuilder().addNode(1, first).addNode(2, node).build()).build())
                .startWith(SimpleRecorderFragment.newInstance(1, new NodeOptions(true, false, 0, 2), first));
        run.frame(true);
        ((SimpleRecorderFragment) run.currentFragment()).startButton.performClick();
        // 8000 ms covers the recording and the move to the next step, after which the current
        // fragment is the picture question.
        WorkflowHarness.advance(8000);
        ChallengeFragment step = (ChallengeFragment) run.currentFragment();

        run.frame(true);
        String picture = run.activity.referenceInfo;
        assertTrue(picture, new File(picture).exists());
        step.faceImage.performClick();
        WorkflowHarness.idle();
        step.positiveButton.performClick();
        WorkflowHarness.idle();
        assertEquals(picture, ((VidusResult) run.outcomes.get(0)).getImagePath());
    }
}
