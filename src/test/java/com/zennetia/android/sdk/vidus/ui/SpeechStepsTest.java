/*
 * Drives single-step workflows through WorkflowHarness to check that each speaking step has its
 * prompt spoken by the activity's TextToSpeech engine. The checks cover the challenge code step,
 * the challenge text step and the OSV challenge text step, and that each times its recording and
 * hands a VidusResult back to the host callback. Robolectric's ShadowTextToSpeech records what was
 * spoken and with which voice and language. The voices and languages it offers are registered
 * through offer() before a harness is built. The last two tests cover a step whose view is
 * recreated or that is removed mid-prompt, and the voice choice made by the activity's speakText.
 */
package com.zennetia.android.sdk.vidus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNodeBuilder;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeCodeNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeCodeNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeTextNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.OSVChallengeTextNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;

import app.sollario.ChallengeCodeFragment;
import app.sollario.ChallengeTextFragment;
import app.sollario.ChallengeTextFragment2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The steps that speak, and speaking itself. */
@RunWith(RobolectricTestRunner.class)
public class SpeechStepsTest {
    /**
     * Options for a workflow of one step, both initial and final, at position 0 of a list of size
     * 1. Because it is final, finishing the step hands the result straight to the host callback.
     */
    private static final NodeOptions ONLY = new NodeOptions(true, true, 0, 1);

    /**
     * Builds a config holding just the given node under id 1. Every test then fetches that node's
     * result by id 1.
     */
    private static VidusConfig config(BaseNode node) {
        return new VidusConfig.Builder().setLicenseKey("").setVidusNode(new VidusNodeBuilder().addNode(1, node).build()).build();
    }

    @Test
    public void theChallengeCodeIsSpokenForTypedOutAndTimed() {
        ChallengeCodeNode node = new ChallengeCodeNode().setVideoChallengeCodeText("Read out the code");
        // The harness shows the fragment as the activity's first screen; the frame with content
        // then lets the detector report a face before the start button is pressed.
        WorkflowHarness run = new WorkflowHarness(config(node)).startWith(ChallengeCodeFragment.newInstance(1, ONLY, node));
        ChallengeCodeFragment step = (ChallengeCodeFragment) run.currentFragment();
        run.frame(true);
        step.startButton.performClick();
        assertEquals(View.VISIBLE, step.nextButton.getVisibility());
        step.nextButton.performClick();
        WorkflowHarness.idle();
        assertEquals(View.VISIBLE, step.stopButton.getVisibility());
        // The prompt is checked only after next is pressed and the looper has idled, so speaking
        // starts on that click and not on start.
        assertEquals("Read out the code", shadowOf(run.activity.tts).getLastSpokenText());
        String code = step.result.getVideoChallengeCode();
        // The code is four single digits joined by dashes, in strictly rising order; "1-4-6-9"
        // passes both checks, "3-3-5-8" fails the second.
        assertTrue(code, code.matches("\\d-\\d-\\d-\\d"));
        assertTrue(code.charAt(0) < code.charAt(2) && code.charAt(2) < code.charAt(4) && code.charAt(4) < code.charAt(6));

        // Speech ended at once (Robolectric's engine), so the code is being typed: 400 ms a character.
        assertEquals(400L, step.codeTypewriter.delay);
        WorkflowHarness.advance(5100);
        assertEquals(code, step.codeTypewriter.getText().toString());
        // Being the only and final step, it has handed back one VidusResult by now, and the
        // outcome at index 0 is that result.
        ChallengeCodeNodeResult result = ((VidusResult) run.outcomes.get(0)).getChallengeCodeNodeById(1);
        assertEquals(code, result.getVideoChallengeCode());
        // The stop time falls at least 5 past the code recording's start, in step with the 5100 ms
        // the clock was moved.
        assertTrue(result.getStopTime() >= result.getCodeRecordStartTime() + 5);
    }

    private static final Locale HINDI = new Locale("hi", "IN");

    /** An engine voice, offered with its language. */
    private static Voice offer(String name, Locale locale) {
        // Each voice is registered with the shadow engine along with its locale's availability;
        // without the availability the activity would fall back to US English, as the last test
        // shows.
        Voice voice = new Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>());
        ShadowTextToSpeech.addVoice(voice);
        ShadowTextToSpeech.addLanguageAvailability(locale);
        return voice;
    }

    @Test
    public void theChallengeTextIsSpokenInItsVoiceThenAnswered() {
        // The node asks for voice type 1 with language "hi_IN"; the last test shows type 1 picks
        // the male voice and type 2 the female one.
        Voice male = offer("hi-in-x#male", HINDI);
        ChallengeTextNode node = new ChallengeTextNode().setVideoChallengeText("Say your name").setVideoChallengeTextTime(3)
                .setVideoChallengeTextVoiceType(1).setLanguage("hi_IN");
        WorkflowHarness run = new WorkflowHarness(config(node)).startWith(ChallengeTextFragment2.newInstance(1, ONLY, node));
        ChallengeTextFragment2 step = (ChallengeTextFragment2) run.currentFragment();
        run.frame(true);
        step.startButton.performClick();
        assertEquals("Say your name", shadowOf(run.activity.tts).getLastSpokenText());
        assertEquals(male, shadowOf(run.activity.tts).getCurrentVoice());
        assertEquals(HINDI, shadowOf(run.activity.tts).getCurrentLanguage());
        // The node's time is 3, so moving the clock 3100 ms lets the step stop on its own, and the
        // stop time is checked to be at least 3 past the start.
        WorkflowHarness.advance(3100);
        ChallengeTextNodeResult result = ((VidusResult) run.outcomes.get(0)).getChallengeTextNodeById(1);
        assertTrue(result.getStopTime() >= result.getTextRecordStartTime() + 3);
    }

    @Test
    public void theOsvChallengeTextRunsThroughItsOwnScreen() {
        // The OSV node is shown by ChallengeTextFragment, not ChallengeTextFragment2; its time of
        // 2 is covered by the 2100 ms advance below.
        OSVChallengeTextNode node = new OSVChallengeTextNode().setVideoChallengeText("Show your card").setVideoChallengeTextTime(2);
        WorkflowHarness run = new WorkflowHarness(config(node)).startWith(ChallengeTextFragment.newInstance(1, ONLY, node));
        ChallengeTextFragment step = (ChallengeTextFragment) run.currentFragment();
        run.frame(true);
        step.startButton.performClick();
        assertEquals("Show your card", shadowOf(run.activity.tts).getLastSpokenText());
        WorkflowHarness.advance(2100);
        OSVChallengeTextNodeResult result = ((VidusResult) run.outcomes.get(0)).getOSVChallengeTextNodeById(1);
        assertTrue(result.getStopTime() >= result.getTextRecordStartTime() + 2);
    }

    @Test
    public void aSpeakingStepMadeAgainOrLeftBeforeItsPromptEndsCarriesOnOrStops() {
        ChallengeTextNode node = new ChallengeTextNode().setVideoChallengeText("Say your name").setVideoChallengeTextTime(3);
        WorkflowHarness run = new WorkflowHarness(config(node)).startWith(ChallengeTextFragment2.newInstance(1, ONLY, node));
        ChallengeTextFragment2 step = (ChallengeTextFragment2) run.currentFragment();
        // Its view made again, the step still waits for its start.
        run.makeViewAgain(step);
        // The step has not started, so recreating its view must bring back the start button and
        // not the recording state.
        assertEquals(View.VISIBLE, step.startButton.getVisibility());

        // Left while the prompt is spoken: the engine's end of speech comes after.
        run.frame(true);
        step.startButton.performClick();
        FragmentManager fragments = run.activity.getSupportFragmentManager();
        // commitNow removes the step before the engine's end-of-speech callback runs in the
        // following idle, so that late callback must not start a timer.
        fragments.beginTransaction().remove(step).commitNow();
        WorkflowHarness.idle();
        // timer stays null: the end of speech after removal left the removed step without a timer.
        assertNull(step.timer);
        // The same late end of speech is checked for the OSV screen, added by hand to the same
        // content frame.
        ChallengeTextFragment osv = ChallengeTextFragment.newInstance(1, ONLY, new OSVChallengeTextNode().setVideoChallengeText("Show your card"));
        fragments.beginTransaction().add(run.activity.contentFrame.getId(), osv).commitNow();
        run.frame(true);
        osv.startButton.performClick();
        fragments.beginTransaction().remove(osv).commitNow();
        WorkflowHarness.idle();
        assertNull(osv.timer);
    }

    @Test
    public void speakingPicksTheVoiceByGenderAndLocaleAndFallsBackToUsEnglish() {
        offer("hi-in-x#female", HINDI);
        Voice male = offer("hi-in-x#male", HINDI);
        Voice female = offer("en-us-x#female", Locale.US);
        offer("en-us-x#male", Locale.US);
        WorkflowHarness run = new WorkflowHarness(config(new ChallengeCodeNode()));
        List<String> heard = new ArrayList<>();
        UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                heard.add("start " + utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                heard.add("done " + utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                heard.add("error " + utteranceId);
            }
        };
        ShadowTextToSpeech tts = shadowOf(run.activity.tts);

        // speakText takes the language as "ll_CC", the text, an utterance id and the voice type (1
        // male, 2 female, per the voices asserted below).
        run.activity.speakText("hi_IN", "namaste", "4301", 1, listener);
        WorkflowHarness.idle();
        assertEquals(male, tts.getCurrentVoice());
        assertEquals(HINDI, tts.getCurrentLanguage());
        // A language the engine does not offer, or none, is spoken in US English.
        run.activity.speakText("fr_FR", "bonjour", "4302", 2, listener);
        WorkflowHarness.idle();
        assertEquals(Locale.US, tts.getCurrentLanguage());
        // Hindi is set again before the empty language, so the US English that follows comes from
        // the fallback and not from the previous call.
        run.activity.speakText("hi_IN", "namaste", "4303", 1, listener);
        WorkflowHarness.idle();
        run.activity.speakText("", "hello", "4304", 2, listener);
        WorkflowHarness.idle();
        assertEquals(Locale.US, tts.getCurrentLanguage());
        // With two US voices offered, type 2 selects the female one.
        run.activity.speakText("en_US", "hello", "4305", 2, listener);
        WorkflowHarness.idle();
        assertEquals(female, tts.getCurrentVoice());
        // Each utterance flushes the queue instead of waiting behind earlier ones.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        // Each utterance id gets a start and a done in call order and none gets an error; this
        // includes the fallback ones.
        assertEquals(List.of("start 4301", "done 4301", "start 4302", "done 4302", "start 4303", "done 4303",
                "start 4304", "done 4304", "start 4305", "done 4305"), heard);
    }
}
