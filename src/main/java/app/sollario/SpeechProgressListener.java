/*
 * Tracks the spoken prompt of VideoChallengeFragment. On start, promptState becomes -1; on
 * completion it becomes -2, and onSpeechDone is posted to the UI thread, since speech engine
 * callbacks arrive on another thread. On error, the fallback flag is set, the language switches to
 * en_US for non-empty text, and the spelled-out lower-case text is passed to speak.
 */
package app.sollario;

import android.speech.tts.UtteranceProgressListener;

public final class SpeechProgressListener extends UtteranceProgressListener {
    public final VideoChallengeFragment host;

    public SpeechProgressListener(VideoChallengeFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onDone(String utteranceId) {
        VideoChallengeFragment fragment = host;
        fragment.promptState = -2;
        // If getActivity() is null, no countdown is started.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoChallengeFragment.onSpeechDone(SpeechProgressListener.this.host);
                }
            });
        }
    }

    @Override
    public final void onError(String utteranceId) {
        VideoChallengeFragment fragment = host;
        fragment.useFallbackSpeech = true;

        if (!fragment.node.videoChallengeTextToSpeak.isEmpty()) {
            fragment.node.setLanguage("en_US");
        }

        String utterance = fragment.spellOutCode(fragment.node.videoChallengeTextToSpeak.toLowerCase());
        fragment.speak(utterance);
    }

    @Override
    public final void onStart(String utteranceId) {
        host.promptState = -1;
    }
}
