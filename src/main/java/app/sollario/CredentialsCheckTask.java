package app.sollario;

import com.zennetia.android.sdk.vidus.settings.VidusConfig;

/**
 * Starts the upload of the given image only when the config, its credentials and credential id 1
 * are all present. Otherwise it returns, and nothing here runs it again.
 */
public final class CredentialsCheckTask implements Runnable {
    public final VideoChallengeFragment host;
    public final String imagePath;

    public CredentialsCheckTask(VideoChallengeFragment fragment, String imagePath) {
        this.host = fragment;
        this.imagePath = imagePath;
    }

    @Override
    public final void run() {
        VidusConfig config = host.config;
        // Checked outer to inner so that no step dereferences null.
        if (config == null || config.getVidusApiCredentials() == null
                || host.config.getVidusApiCredentials().getApiCredentialId1() == null) {
            return;
        }
        VideoChallengeFragment.uploadRecording(host, imagePath);
    }
}
