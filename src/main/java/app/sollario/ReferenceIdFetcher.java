package app.sollario;

import android.text.TextUtils;

import com.zennetia.android.sdk.vidus.rest.VidusHttpGetUtility;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.utils.VidusEncryptionUtilsTypeTwo;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Fetches a reference id from the customer/request/id endpoint and stores it in the workflow's
 * API credentials.
 */
public final class ReferenceIdFetcher implements Runnable {
    public final VidusWorkflowActivity activity;
    public final String timestamp;

    public ReferenceIdFetcher(VidusWorkflowActivity activity, String timestamp) {
        this.activity = activity;
        this.timestamp = timestamp;
    }

    /**
     * This runs off the main thread for the GET. The response is handled on the UI thread, and
     * credentials are updated only there.
     */
    @Override
    public void run() {
        try {
            String secretKey = activity.config.getVidusApiCredentials().getApiCredentialId2();
            // The header is built the same way as in ScreenshotUploader: a fresh salt, a
            // pipe-joined payload and newlines stripped.
            byte[] iv = VidusEncryptionUtilsTypeTwo.vidusGetSalt();
            String aesKey = VidusEncryptionUtilsTypeTwo.vidusGetSha256Key(secretKey, iv);
            String payload = String.format(
                    "%s|%s|%s",
                    activity.config.getVidusApiCredentials().getApiCredentialId1(),
                    activity.config.getVidusApiCredentials().getApiCredentialId2(),
                    timestamp
            );
            String encryptedApiKey = VidusEncryptionUtilsTypeTwo.vidusEncrypt(payload, aesKey, iv);
            String authHeader = String.format(
                    "key_id=%s,api_key=%s,timestamp=%s",
                    activity.config.getVidusApiCredentials().getApiCredentialId1(),
                    encryptedApiKey,
                    timestamp
            ).replace("\n", "");
            try {
                String url = activity.config.getVidusApiCredentials().getBaseUrl() + "customer/request/id";
                VidusHttpGetUtility getRequest = new VidusHttpGetUtility(url, "UTF-8", authHeader, timestamp, true);
                String response = getRequest.finish();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null response is ignored without any logging.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String status = json.getString("status");
                                // The comparison is case-sensitive, so only exactly "success" is
                                // accepted.
                                if (status.equals("success")) {
                                    String responseTimestamp = json.getString("response_timestamp");
                                    JSONObject responseBody = json.getJSONObject("data");
                                    if (responseBody == null) {
                                        return;
                                    }
                                    String referenceId = responseBody.getString("reference_id");
                                    // The reference id is stored only when it is non-empty.
                                    // Otherwise the previously stored id stays in place.
                                    if (activity.config != null
                                            && !TextUtils.isEmpty(referenceId)) {
                                        activity.config.getVidusApiCredentials()
                                                .setReferenceId(referenceId);
                                    }
                                } else {
                                    // A missing error object, code or message throws and is only
                                    // logged.
                                    JSONObject responseBody = json.getJSONObject("error");
                                    String errorCode = responseBody.getString("code");
                                    String errorMessage = responseBody.getString("message");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (IOException e) {
                // When the request fails, nothing is posted to the UI thread and the credentials
                // are left unchanged.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
