/*
 * Runs the recorder steps on Robolectric through a WorkflowHarness: the simple timed recorder, the
 * scrolling declaration and the document recorder with its selection sheet. Each test starts one
 * fragment for a one-node workflow. It reports a face with frame(true), presses the step's start
 * control and advances the clock past the step's time. Then it checks the progress bar's end value
 * and the result in the harness's outcomes. The document test also drives the instruction overlay
 * and the bottom sheet that sets the hint text.
 */
package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;
import com.zennetia.android.sdk.vidus.pipeline.node.DeclarationNode;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.DeclarationNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.OSVRecorderNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.SimpleRecorderNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

import app.sollario.DeclarationFragment;
import app.sollario.DocumentSelectionSheet;
import app.sollario.HideOverlayClickListener;
import app.sollario.RecorderFragment;
import app.sollario.SimpleRecorderFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recorder steps. */
@RunWith(RobolectricTestRunner.class)
public class RecorderStepsTest {
    /**
     * Places the node under id 1, the id each result is read back by.
     */
    private static VidusConfig config(BaseNode node) {
        return new VidusConfig.Builder().setLicenseKey("").setVidusNode(new VidusNodeBuilder().addNode(1, node).build()).build();
    }

    /**
     * The options each step here is started with; the tests rely only on the step running as the
     * workflow's one node.
     */
    private static final NodeOptions ONLY = new NodeOptions(true, true, 0, 1);

    @Test
    public void theSimpleRecorderRecordsItsTimeWithTheBarAndEndsWithItsResult() {
        SimpleRecorderNode node = new SimpleRecorderNode().setVideoRecordTime(3);
        WorkflowHarness run = new WorkflowHarness(config(node)).startWith(SimpleRecorderFragment.newInstance(1, ONLY, node));
        SimpleRecorderFragment step = (SimpleRecorderFragment) run.currentFragment();
        run.frame(true);
        // A face is reported first, so the start press begins recording.
        step.startButton.performClick();
        // Robolectric moves its clock along with each animation frame, so only the end is checked.
        WorkflowHarness.advance(3100);
        // 1000 is the value the bar holds once the recording time is over; 3100 ms gives 100 ms
        // beyond the 3-unit time.
        assertEquals(1000, step.progressBar.getProgress());
        SimpleRecorderNodeResult result = ((VidusResult) run.outcomes.get(0)).getSimpleRecorderNodeById(1);
        assertEquals(1, result.getId());
        // Start and stop must lie at least the record time apart.
        assertTrue(result.getStopTime() >= result.getStartTime() + 3);
    }

    @Test
    public void recorderScreensMadeAgainRecordOnce() {
        SimpleRecorderNode node = new SimpleRecorderNode().setVideoRecordTime(2);
        WorkflowHarness run = new WorkflowHarness(config(node)).startWith(SimpleRecorderFragment.newInstance(1, ONLY, node));
        SimpleRecorderFragment step = (SimpleRecorderFragment) run.currentFragment();
        run.frame(true);
        step.startButton.performClick();
        // Its view made again, the step offers its start again, and a press records once more.
        run.makeViewAgain(step);
        step.startButton.performClick();
        WorkflowHarness.advance(2100);
        // Pressing start on the rebuilt view must still give exactly one outcome after the 2-unit
        // time.
        assertEquals(1, run.outcomes.size());

        OSVRecorderNode document = new OSVRecorderNode().setVideoRecordTime(2);
        WorkflowHarness second = new WorkflowHarness(config(document));
        RecorderFragment recorder = RecorderFragment.newInstance(1, ONLY, document);
        // The activity's osvFragment is pointed at the recorder before the start, as in the
        // document test below.
        second.activity.osvFragment = recorder;
        second.startWith(recorder);
        second.makeViewAgain(recorder);
        // After its view is made again, the document recorder shows its start button.
        assertEquals(View.VISIBLE, recorder.startButton.getVisibility());
    }

    @Test
    public void aSpokenDeclarationScrollsAtItsSpeedIsSpokenAndEndsWhenScrollingEnds() {
        // Spoken method 2 with the face overlay off: the countdown view is GONE here, while the
        // default method below leaves it VISIBLE.
        DeclarationNode node = new DeclarationNode().setVideoDeclarationText("I agree to the terms").setVideoTextSpeed(10f)
                .setVideoDeclarationSpokenMethod(2).setShowFaceOverlay(false);
        WorkflowHarness run = new WorkflowHarness(config(node)).startWith(DeclarationFragment.newInstance(1, ONLY, node));
        DeclarationFragment step = (DeclarationFragment) run.currentFragment();
        assertEquals(View.GONE, step.getView().findViewById(res.ViewIds.hc_countDown).getVisibility());
        run.frame(true);
        step.iconView.performClick();
        WorkflowHarness.idle();
        // The whole declaration is handed to text-to-speech.
        assertEquals("I agree to the terms", shadowOf(run.activity.tts).getLastSpokenText());
        // 2000 ms matches the 20-character text at speed 10, and the 1100 ms run in the next test
        // matches 7 characters at speed 7.
        assertEquals(2000, step.scrollingText.getScrollDurationMillis());

        // Ending the scroll ends the step: the bar is full and the result spans at least 2 units.
        WorkflowHarness.advance(2100);
        assertEquals(1000, step.progressBar.getProgress());
        DeclarationNodeResult result = ((VidusResult) run.outcomes.get(0)).getDeclarationNodeById(1);
        assertTrue(result.getStopTime() >= result.getStartTime() + 2);
    }

    @Test
    public void aReadDeclarationBuildsTheBarWhenScrollingStarts() {
        DeclarationNode node = new DeclarationNode().setVideoDeclarationText("I agree").setVideoTextSpeed(7f);
        WorkflowHarness run = new WorkflowHarness(config(node)).startWith(DeclarationFragment.newInstance(1, ONLY, node));
        DeclarationFragment step = (DeclarationFragment) run.currentFragment();
        assertEquals(View.VISIBLE, step.getView().findViewById(res.ViewIds.hc_countDown).getVisibility());
        step.iconView.performClick();
        // Without a face the tap does not start the scroll, although text-to-speech already
        // exists.
        assertTrue("no face, no start", run.activity.tts != null && step.scrollingText.getVisibility() != View.VISIBLE);
        run.frame(true);
        step.iconView.performClick();
        // Once a face is in view, the second tap starts the roughly one-second scroll, and it ends
        // with exactly one outcome.
        WorkflowHarness.advance(1100);
        assertEquals(1000, step.progressBar.getProgress());
        assertEquals(1, run.outcomes.size());
    }

    @Test
    public void theDocumentSheetSetsTheHintAndTheTimedRecordingEndsTheStep() {
        OSVRecorderNode node = new OSVRecorderNode().setVideoRecordTime(2);
        WorkflowHarness run = new WorkflowHarness(config(node));
        RecorderFragment step = RecorderFragment.newInstance(1, ONLY, node);
        // The activity's osvFragment is set to this step before it starts; the sheet's choice is
        // expected to reach this step's hint.
        run.activity.osvFragment = step;
        run.startWith(step);
        // With instructions on, onCreate shows the overlay whose confirm button closes it.
        FrameLayout overlay = run.activity.findViewById(res.ViewIds.instructionOverlay);
        FloatingActionButton confirm = run.activity.findViewById(res.ViewIds.instructionConfirm);
        // The overlay is shown and wired by hand here, as the comment above describes for
        // onCreate.
        overlay.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new HideOverlayClickListener(run.activity, overlay, confirm));
        confirm.performClick();
        // 500 ms lets the hide run before the overlay is checked for GONE.
        WorkflowHarness.advance(500);
        assertEquals(View.GONE, overlay.getVisibility());

        // The sheet is found among the activity's fragments; get() throws if it was never added.
        DocumentSelectionSheet sheet = (DocumentSelectionSheet) run.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DocumentSelectionSheet).findFirst().get();
        RecyclerView list = sheet.documentList;
        assertEquals(7, list.getAdapter().getItemCount());
        // A RecyclerView creates its child views only when laid out, so it is measured and laid
        // out at 480 by 2000 before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals("PAN Card", ((TextView) list.getChildAt(0)).getText().toString());
        // Picking the first document writes "Align " and its name into the hint, and the sheet is
        // no longer added.
        list.getChildAt(0).performClick();
        WorkflowHarness.idle();
        assertEquals("Align PAN Card", step.hintText.getText().toString());
        assertFalse(sheet.isAdded());

        run.frame(true);
        step.startButton.performClick();
        WorkflowHarness.advance(2100);
        OSVRecorderNodeResult result = ((VidusResult) run.outcomes.get(0)).getOSVRecorderNodeById(1);
        assertTrue(result.getStopTime() >= result.getStartTime() + 2);
    }
}
