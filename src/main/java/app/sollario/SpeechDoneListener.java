package app.sollario;

import android.app.Activity;
import android.speech.tts.UtteranceProgressListener;

/**
 * Starts the answer progress once the spoken prompt has finished. Errors and start events are
 * ignored.
 */
public final class SpeechDoneListener extends UtteranceProgressListener
{

    public final ChallengeTextFragment owner;

    public SpeechDoneListener(ChallengeTextFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onDone(String utteranceId)
    {
        // onDone arrives off the main thread, so the progress start is posted to the UI thread.
        // A step that has been left has no activity, and its prompt's end is ignored.
        Activity activity = owner.getActivity();
        Runnable task = () -> ChallengeTextFragment.startProgress(owner);
        if (activity != null)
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
