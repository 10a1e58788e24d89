package app.sollario;

import android.speech.tts.UtteranceProgressListener;

/**
 * Notifies the owning fragment on the UI thread once an utterance has finished.
 */
public final class SpeechListener extends UtteranceProgressListener {
    public final ChallengeTextFragment2 owner;

    public SpeechListener(ChallengeTextFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    /**
     * Errors are ignored, so a failed utterance never starts recording.
     */
    @Override
    public void onError(String utteranceId) {
    }

    /**
     * The TTS engine calls this on its own thread, so the fragment is updated on the UI thread. A
     * fragment that has been left has no activity, and the end is ignored.
     */
    @Override
    public void onDone(String utteranceId) {
        if (owner.getActivity() == null) {
            return;
        }
        owner.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChallengeTextFragment2.startRecording(owner);
            }
        });
    }
}
