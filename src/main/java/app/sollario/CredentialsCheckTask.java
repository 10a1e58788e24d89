package app.sollario;

import com.zennetia.android.sdk.vidus.settings.VidusConfig;

/**
 * Starts the upload with the given key only when the config, its credentials and credential id 1
 * are all present. Otherwise it returns, and nothing here runs it again.
 */
public final class CredentialsCheckTask implements Runnable {
    public final VideoChallengeFragment host;
    public final String credentialKey;

    public CredentialsCheckTask(VideoChallengeFragment fragment, String apiKey) {
        this.host = fragment;
        this.credentialKey = apiKey;
    }

    @Override
    public final void run() {
        VideoChallengeFragment targetFragment = host;
        VidusConfig config = targetFragment.config;
        // Checked outer to inner so that no step dereferences null.
        if (config == null || config.getVidusApiCredentials() == null
                || targetFragment.config.getVidusApiCredentials().getApiCredentialId1() == null) {
            return;
        }
        VideoChallengeFragment.uploadRecording(targetFragment, credentialKey);
    }
}
