package app.sollario;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * Contract the hosting context must fulfil; VideoChallengeFragment checks it when attaching.
 * getTime supplies the start, speech end and stop timestamps stored in the result.
 */
public interface NodeFragmentHost {
    boolean isFaceVisible();

    void onRecordingStateChanged(boolean isRecording);

    void startRecording();

    void onStopRequested();

    boolean isRecording();

    int getFaceCount();

    int getTime();

    boolean isReady();

    void startScreenCapture();

    void stopSpeech();

    void pause();

    boolean isPaused();

    void finishNode(Intent resultData);

    TextToSpeech getTextToSpeech();

    /**
     * Speaks the given text with the device's Text-To-Speech engine.
     *
     * @param language    language tag, e.g. hi_IN
     * @param textToSpeak The text that should be spoken.
     * @param utteranceId ID associated with the utterance.
     * @param ttsVoice    The voice type for TTS.
     * @param listener    UtteranceProgressListener to be registered.
     */
    void speakText(String language, final CharSequence textToSpeak, String utteranceId,
                   int ttsVoice, UtteranceProgressListener listener);
}
