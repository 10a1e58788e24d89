/*
 * Restarts a VideoChallengeFragment's spoken challenge from a dialog button and resets its
 * progress display.
 */
package app.sollario;

import android.content.DialogInterface;

public final class ResetClickListener implements DialogInterface.OnClickListener
{

    public final VideoChallengeFragment fragment;

    public ResetClickListener(VideoChallengeFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String text;
        // The fallback text is used when the fragment's flag is set; either text is lowercased and
        // passed through spellOutCode before it is spoken.
        if (fragment.useFallbackSpeech)
            text = fragment.node.fallbackVideoChallengeTextToSpeak;
        else
            text = fragment.node.videoChallengeTextToSpeak;
        text = fragment.spellOutCode(text.toLowerCase());
        fragment.speak(text);

        fragment.progressBar.setProgress(0);
        fragment.speechStatusText.setText("");
        fragment.nodeHost.onRecordingStateChanged(false);
        dialog.cancel();
    }

}
