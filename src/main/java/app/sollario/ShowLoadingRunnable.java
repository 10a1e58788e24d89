/*
 * Makes the video-challenge fragment's loading view visible; uploadRecording posts it to the UI
 * thread before starting the upload.
 */
package app.sollario;

import android.view.View;

public final class ShowLoadingRunnable implements Runnable {
    public final VideoChallengeFragment fragment;

    public ShowLoadingRunnable(VideoChallengeFragment videoChallengeFragment) {
        this.fragment = videoChallengeFragment;
    }

    @Override
    public final void run() {
        this.fragment.loadingLayout.setVisibility(View.VISIBLE);
    }
}
