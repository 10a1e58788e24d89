package app.sollario;

import android.provider.Settings;

import com.zennetia.android.sdk.vidus.rest.VidusHttpMultipartUtility;
import com.zennetia.android.sdk.vidus.utils.VidusEncryptionUtilsTypeTwo;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Uploads the captured screenshot to the customer/save/image endpoint.
 */
public final class ScreenshotUploader implements Runnable {
    public final VideoChallengeFragment owner;
    public final String timestamp;
    public final String imagePath;
    public final String referenceId;

    public ScreenshotUploader(VideoChallengeFragment owner, String timestamp, String imagePath,
                              String referenceId) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.imagePath = imagePath;
        this.referenceId = referenceId;
    }

    /**
     * This must run off the main thread because it makes a blocking network call. It reports back
     * only through the static VideoChallengeFragment helpers.
     */
    @Override
    public void run() {
        try {
            String secretKey = owner.config.getVidusApiCredentials().getApiCredentialId2();
            byte[] iv = VidusEncryptionUtilsTypeTwo.vidusGetSalt();
            // A fresh salt is drawn for each upload, and the same bytes serve as both the key salt
            // and the cipher IV.
            String aesKey = VidusEncryptionUtilsTypeTwo.vidusGetSha256Key(secretKey, iv);
            // The signed payload is id1, id2 and the timestamp joined by pipes, for example
            // "a|b|t".
            String payload = String.format(
                    "%s|%s|%s",
                    owner.config.getVidusApiCredentials().getApiCredentialId1(),
                    owner.config.getVidusApiCredentials().getApiCredentialId2(),
                    timestamp
            );
            String encryptedApiKey = VidusEncryptionUtilsTypeTwo.vidusEncrypt(payload, aesKey, iv);
            // Newlines are removed so the encrypted value cannot split the single-line header.
            String authHeader = String.format(
                    "key_id=%s,api_key=%s,timestamp=%s",
                    owner.config.getVidusApiCredentials().getApiCredentialId1(),
                    encryptedApiKey,
                    timestamp
            ).replace("\n", "");
            String response;
            try {
                String androidId;
                if (owner.getActivity() != null) {
                    androidId = Settings.Secure.getString(owner.getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    androidId = "1234";
                }
                String url = owner.config.getVidusApiCredentials().getBaseUrl() + "customer/save/image";
                VidusHttpMultipartUtility multipart =
                        new VidusHttpMultipartUtility(url, "UTF-8", authHeader, timestamp, androidId);
                multipart.addFilePart("image", new File(imagePath));
                multipart.addFormField("type", "VIDEO-SCREENSHOTS");
                multipart.addFormField("reference_id", referenceId);
                multipart.addFormField("node_type", "PIVC");
                multipart.addFormField("reference_data", "SCREEN_SHOT");
                response = multipart.finish();
                // The capture is deleted only after finish() returns. If the upload throws
                // IOException, the file is kept and the views are left as they are.
                File capture = new File(imagePath);
                if (capture.exists()) {
                    capture.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                // On a status other than success, nothing changes on screen. A parse failure
                // resets the views instead.
                if (status.equalsIgnoreCase("success")) {
                    JSONObject responseBody = json.getJSONObject("data");
                    if (responseBody != null) {
                        String refId = responseBody.getString("reference_id");
                        VideoChallengeFragment.getResult(owner).setSetImageReferenceId(refId);
                    }
                    VideoChallengeFragment.showResultViews(owner);
                }
            } catch (Exception e) {
                e.printStackTrace();
                VideoChallengeFragment.resetViews(owner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
