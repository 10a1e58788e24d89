/*
 * Runs workflows through WorkflowHarness to check how the activity moves from step to step and
 * what it hands back at the end. One test runs two recorder steps and watches each fragment view
 * created and each countdown digit shown. It then checks that one VidusResult holds both nodes'
 * results. Another calls showNextNode directly to read the NodeOptions given to later steps. The
 * last drives the recording timer by hand across a pause.
 */
package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

import app.sollario.CountdownFragment;
import app.sollario.RecorderFragment;
import app.sollario.SelfieVideoFragment;
import app.sollario.SimpleRecorderFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Steps in sequence, and the hand-back at the end. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowFlowTest {
    @Test
    public void twoStepsRunWithACountdownBetweenAndHandBackTheirResults() {
        SimpleRecorderNode first = new SimpleRecorderNode().setVideoRecordTime(2);
        VidusConfig config = new VidusConfig.Builder().setLicenseKey("")
                .setVidusNode(new VidusNodeBuilder()
                        .addNode(7, first)
                        .addNode(9, new SimpleRecorderNode().setVideoRecordTime(2)).build())
                .build();
        WorkflowHarness run = new WorkflowHarness(config)
                .startWith(SimpleRecorderFragment.newInstance(7, new NodeOptions(true, false, 0, 2), first));
        run.frame(true);
        ((SimpleRecorderFragment) run.currentFragment()).startButton.performClick();
        // Pressing start after a frame with content sets the activity recording.
        assertTrue(run.activity.isRecording());
        List<String> screens = new ArrayList<>();
        List<String> steps = new ArrayList<>();
        // Each digit of the countdown that is on screen.
        List<String> digits = new ArrayList<>();
        // The callbacks are registered after the first step is on screen, so only the screens that
        // follow are recorded; false limits them to the activity's own fragments.
        run.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                screens.add(f.getClass().getSimpleName());
                if (f instanceof SimpleRecorderFragment) {
                    steps.add(((SimpleRecorderFragment) f).stepText.getText().toString());
                }
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f instanceof CountdownFragment) {
                    TextView digit = ((CountdownFragment) f).countdownText;
                    digit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence text, int start, int before, int count) {
                            // Only text set while the countdown view is visible, and not empty,
                            // counts as a shown digit.
                            if (digit.isShown() && text.length() > 0) {
                                digits.add(text.toString());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable text) {
                        }
                    });
                    // The watcher misses any text set before resume, so a digit already visible
                    // then is recorded here.
                    if (digit.isShown()) {
                        digits.add(digit.getText().toString());
                    }
                }
            }
        }, false);
        // 12 s covers the first step's 2 s recording, the countdown, the second step's 2 s
        // recording and the move to the final screen.
        WorkflowHarness.advance(12000);
        assertEquals(List.of("3", "2", "1"), digits);
        // After the last step the activity shows a SelfieVideoFragment.
        assertEquals(List.of("CountdownFragment", "SimpleRecorderFragment", "SelfieVideoFragment"), screens);
        // Position 1 of 2 is shown counted from one, as "Step 2 of 2".
        assertEquals(List.of("Step 2 of 2"), steps);
        assertTrue(run.currentFragment() instanceof SelfieVideoFragment);
        assertEquals(1, run.outcomes.size());
        VidusResult result = (VidusResult) run.outcomes.get(0);
        // One result for the whole run, holding the activity's video path and both nodes' results,
        // each found by its id.
        assertEquals(run.activity.videoPath, result.getVideoPath());
        assertNotNull(result.getSimpleRecorderNodeById(7));
        assertNotNull(result.getSimpleRecorderNodeById(9));
    }

    @Test
    public void laterStepsGetTheirPositionAndOnlyTheLastIsFinal() {
        VidusNodeBuilder nodes = new VidusNodeBuilder();
        for (int id = 1; id <= 3; id++) {
            nodes.addNode(id, new OSVRecorderNode());
        }
        WorkflowHarness run = new WorkflowHarness(new VidusConfig.Builder().setLicenseKey("").setVidusNode(nodes.build()).build());
        // With nodeIndex 0, each showNextNode shows the node after the current one, so the two
        // calls show positions 1 and 2.
        run.activity.nodeIndex = 0;
        run.activity.showNextNode(false);
        WorkflowHarness.idle();
        NodeOptions middle = ((RecorderFragment) run.currentFragment()).options;
        run.activity.showNextNode(false);
        WorkflowHarness.idle();
        NodeOptions last = ((RecorderFragment) run.currentFragment()).options;

        // Neither later step is initial; only position 2 of 3, the last, is final.
        assertEquals(List.of(false, false, 1, 3), List.of(middle.isInitialNode(), middle.isFinalNode(), middle.getNodePosition(), middle.getNodeListSize()));
        assertEquals(List.of(false, true, 2, 3), List.of(last.isInitialNode(), last.isFinalNode(), last.getNodePosition(), last.getNodeListSize()));
    }

    @Test
    public void theTimerShowsMinutesAndSecondsAndLeavesPausesOut() {
        SimpleRecorderNode node = new SimpleRecorderNode().setVideoRecordTime(100);
        WorkflowHarness run = new WorkflowHarness(new VidusConfig.Builder().setLicenseKey("")
                .setVidusNode(new VidusNodeBuilder().addNode(1, node).build()).build())
                .startWith(SimpleRecorderFragment.newInstance(1, new NodeOptions(true, true, 0, 1), node));
        run.frame(true);
        // The clock moves and the timer ticks by hand here: the tick re-posts itself with no delay.
        ((SimpleRecorderFragment) run.currentFragment()).startButton.performClick();
        // The first tick, at start, reads zero elapsed time; after 65 s the second reads 1 minute
        // 5 seconds.
        run.activity.timerTick.run();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        run.activity.timerTick.run();
        // 65 s splits into 01 minute and 05 seconds.
        assertEquals("01:05", run.activity.timerView.getText().toString());

        run.activity.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        run.activity.startRecording();
        run.activity.timerTick.run();
        // The 15 s spent paused are left out, so the time stays at 01:05 after recording resumes.
        assertEquals("01:05", run.activity.timerView.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        run.activity.timerTick.run();
        // 65 + 5 = 70 s of recording gives 01:10, which is checked on statusText.
        assertEquals("01:10", run.activity.statusText.getText().toString());
    }
}
