/*
 * Receives text-to-speech progress for a ChallengeCodeFragment; it acts only on the end of an
 * utterance.
 */
package app.sollario;

import android.app.Activity;
import android.speech.tts.UtteranceProgressListener;

public final class ChallengeSpeechListener extends UtteranceProgressListener
{

    public final ChallengeCodeFragment owner;

    public ChallengeSpeechListener(ChallengeCodeFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onDone(String utteranceId)
    {
        Activity activity = owner.getActivity();
        Runnable task = () -> ChallengeCodeFragment.startCodeRecording(owner);
        // onDone arrives off the main thread, so starting the code recording is posted to the UI
        // thread.
        activity.runOnUiThread(task);
    }

    @Override
    public void onError(String utteranceId)
    {
    }

    @Override
    public void onStart(String utteranceId)
    {
    }

}
