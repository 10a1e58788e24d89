/*
 * Uploads recorded challenge-code audio for speech-to-text and checks the spoken digits against
 * the expected code. run signs the request with a salted key built from the API credentials and a
 * timestamp. It posts the audio as a multipart form and reads the JSON reply. A success reply sets
 * codeVerified on the first node's result and starts the results upload. A non-success reply ends
 * with error 811 and any exception with 804. The audio file is deleted on each of these paths.
 */
package app.sollario;

import android.provider.Settings;

import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeCodeNodeResult;
import com.zennetia.android.sdk.vidus.rest.VidusHttpMultipartUtility;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.utils.FileUtils;
import com.zennetia.android.sdk.vidus.utils.VidusEncryptionUtilsTypeTwo;

import java.io.File;

import org.json.JSONObject;

public final class SpeechUploadTask implements Runnable {
  public final VidusWorkflowActivity   activity;
  public final String                  audioPath;
  public final String                  challengeCode;

  public SpeechUploadTask(final VidusWorkflowActivity activity,
      final String audioPath, final String challengeCode) {
    this.activity = activity;
    this.audioPath = audioPath;
    this.challengeCode = challengeCode;
  }

  @Override public final void run() {
    try {
      // Unix seconds; the same value goes into the encrypted key, the auth header and the request,
      // so they agree.
      final String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
      final String encodedKey = this.activity.config.getVidusApiCredentials().getApiCredentialId2();

      final byte[] salt = VidusEncryptionUtilsTypeTwo.vidusGetSalt();
      final String key = VidusEncryptionUtilsTypeTwo.vidusGetSha256Key(encodedKey, salt);
      // The plaintext is the first credential, second credential and timestamp joined by bars,
      // passed to the encryption helper with a key derived from the second credential and the
      // helper's salt.
      final String apiKey = VidusEncryptionUtilsTypeTwo.vidusEncrypt(String
          .format("%s|%s|%s",
          this.activity.config.getVidusApiCredentials().getApiCredentialId1(),
          this.activity.config.getVidusApiCredentials().getApiCredentialId2(), timestamp), key, salt);
      // Line breaks are stripped from the assembled header so it stays a single line.
      final String authStr = String.format("key_id=%s,api_key=%s,timestamp=%s",
          this.activity.config.getVidusApiCredentials().getApiCredentialId1(), apiKey, timestamp)
          .replace("\n", "");
      // The device's Android ID is sent as the client code.
      final String clientCode = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
      final VidusHttpMultipartUtility multipart = new VidusHttpMultipartUtility(this.activity.config
          .getVidusApiCredentials().getBaseUrl() + "speech/extract_text", "UTF-8", authStr
          , timestamp, clientCode);
      multipart.addFormField("reference_id", this.activity.config.getVidusApiCredentials().getReferenceId());
      multipart.addFilePart("audio_file", new File(this.audioPath));
      multipart.addFormField("node_type", "VIDEO-CHALLENGE-CODE");
      multipart.addFormField("type", "SPEECH-DATA");

      final String requestStatus = multipart.finish();

      final JSONObject jsonObject = new JSONObject(requestStatus);
      final String status = jsonObject.getString("status");

      if (status.equalsIgnoreCase("success")) {
        final JSONObject jsonData = jsonObject.getJSONObject("data");
        final String extracted = jsonData.getString("extracted_numeric");
        boolean codeVerified = false;

        // Dashes and surrounding space are removed before comparing, so code 12-34 becomes 1234,
        // and an extracted 991234 also passes by containment.
        if (extracted.equals(
            this.challengeCode.replace("-", "").trim()) || extracted.contains(
                this.challengeCode.replace("-", "").trim())) {
          // correct code challenge
          codeVerified = true;
        }

        // The first node ID's result must be a ChallengeCodeNodeResult; a failed cast lands in the
        // catch and ends with 804.
        final ChallengeCodeNodeResult result = (ChallengeCodeNodeResult) this
            .activity.nodeResults.get(this.activity.config.getVidusNode()
                .getNodeIdList().get(0));
        result.setCodeVerified(codeVerified);

        FileUtils.deleteFile(new File(this.audioPath));

        this.activity.uploadResults();
      } else {
        FileUtils.deleteFile(new File(this.audioPath));
        this.activity.finishWithError(811);
      }
    } catch (final Exception e) {
      e.printStackTrace();

      FileUtils.deleteFile(new File(this.audioPath));
      this.activity.finishWithError(804);
    }
  }
}
