/*
 * Follows text-to-speech progress for a ChallengeFragment: start and finish are recorded in its
 * stage field. A finished utterance hands off to onSpeechFinished, and an error retries by
 * speaking the code found in the question text.
 */
package app.sollario;

import android.speech.tts.UtteranceProgressListener;

public final class TtsProgressListener extends UtteranceProgressListener {
  public final ChallengeFragment fragment;

  public TtsProgressListener(final ChallengeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onStart(final String utteranceId) {
    this.fragment.stage = -1; // start
  }

  @Override
  public final void onDone(final String utteranceId) {
    this.fragment.stage = -2; // done
    if(this.fragment.getActivity()!=null){
      // Speech callbacks do not arrive on the UI thread, so the follow-up is posted there, and
      // skipped without an activity.
      this.fragment.getActivity().runOnUiThread(
        new Runnable() {
          @Override
          public final void run() {
            ChallengeFragment.onSpeechFinished(TtsProgressListener.this.fragment);
          }
      });
    }
  }

  @Override
  public final void onError(final String utteranceId) {
    this.fragment.promptDone = true;
    // Only a non-empty language is reset to en_US before the retry.
    if(!this.fragment.node.language.isEmpty()){
      this.fragment.node.setLanguage("en_US");
    }

    final String text = this.fragment.questionText.getText().toString();
    final String code = this.fragment.findCode(text);
    this.fragment.speak(code);
  }
}
