/*
 * Checks a licence code by undoing a hybrid encryption and comparing the decoded fields with the
 * running app. vidusValidate Base64-decodes the input and splits it on '|'. It uses an embedded
 * RSA public key to recover an AES key and IV, decrypts the payload with AES-GCM and parses the
 * result as JSON. The parsed fields are kept for getVidusCheck, and the int result reports whether
 * the app ids match and whether the licence has expired.
 */
package com.zennetia.android.sdk.vidus.deck.tools;

import android.util.Base64;

import androidx.annotation.Keep;

import app.sollario.AesGcmDecryptor;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * This class helps to validate license key
 */
@Keep
public class VidusCheckValidator {

    private static final String TAG = "VidusCheckValidator";
    /**
     * Set on any call that gets as far as parsing the JSON, before the id check, so it can hold a
     * licence that did not match. A call that fails earlier leaves the previous value in place.
     */
    private VidusCheckLicence vidusCheck;

    public VidusCheckValidator() {
        //required empty constructor
    }

    public VidusCheckLicence getVidusCheck() {
        return vidusCheck;
    }

    /**
     * Returns 0 when any step fails or the ids do not match, 1 for a matching licence that has not
     * expired, and 2 for a matching licence that has expired.
     */
    public int vidusValidate(String qr, String BuildAppId, String sdkAppId) {
        int result = 0;
        try {
            // Embedded X.509-encoded RSA public key, used to unwrap the AES key and the IV.
            byte[] ekey = Base64.decode("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANjR5giAm8c4w/P7XQzfwS3w4XYHTJdqSucD0lpZVP7SSKaCjNs+gAMjqeRxYmLTmRd/ulrIvpd9Fjd4HkjcndcCAwEAAQ==".getBytes("UTF-8"), Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec ekeySpec = new X509EncodedKeySpec(ekey);
            PublicKey ePublicKey = keyFactory.generatePublic(ekeySpec);
            //decrypt key
            byte[] qrvals = Base64.decode(qr, Base64.DEFAULT);
            String qrDataArray = new String(qrvals);
            // Expected parts are the Base64 ciphertext, the RSA-wrapped key and the RSA-wrapped
            // IV. With fewer than two parts the indexing throws and the result is 0. With exactly
            // two, decryptedData stays null and the result is also 0.
            String[] valuesSep = qrDataArray.split("\\|");
            byte[] data = Base64.decode(valuesSep[0], Base64.DEFAULT);
            byte[] key = Base64.decode(valuesSep[1].getBytes("UTF-8"), Base64.DEFAULT);
            byte[] iv = null;
            byte[] decryptedKey = null;
            String decryptedData = null;
            try {
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.DECRYPT_MODE, ePublicKey);
                decryptedKey = cipher.doFinal(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (valuesSep.length >= 3) {
                byte[] iv1 = Base64.decode(valuesSep[2], Base64.DEFAULT);
                try {
                    Cipher cipher = Cipher.getInstance("RSA");
                    cipher.init(Cipher.DECRYPT_MODE, ePublicKey);
                    iv = cipher.doFinal(iv1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The RSA plaintexts are themselves Base64 text, so both are decoded once more to
                // get the raw IV and key bytes.
                iv = Base64.decode(iv, Base64.DEFAULT);
                decryptedKey = Base64.decode(decryptedKey, Base64.DEFAULT);

                SecretKeySpec originalKey = new SecretKeySpec(decryptedKey, "AES");
                decryptedData = AesGcmDecryptor.decryptAesGcm(data, originalKey, iv);
            }

            if (decryptedData != null) {
                // A missing key, or a transactional value that is not an integer, throws here and
                // leaves the result at 0.
                JSONObject json = new JSONObject(decryptedData);
                String sdkName = json.getString("sdkName");
                String type = json.getString("type");
                String appId = json.getString("appId");
                String expiryDate = json.getString("expiryDate");
                int transactional = json.getInt("transactional");
                String apiBaseURL = json.getString("apiBaseURL");
                String apiKey = json.getString("apiKey");
                String apiSec = json.getString("apiSec");
                vidusCheck = new VidusCheckLicence(sdkName, type, appId, expiryDate, transactional, apiBaseURL, apiKey, apiSec);
                boolean isValid = false;

                // An APP licence must match the build app id. An SDK licence must match sdkAppId,
                // and a null sdkAppId never matches.
                if ((type.equals("APP") && appId.equals(BuildAppId))
                        || (type.equals("SDK") && sdkAppId != null && appId.equals(sdkAppId))) {
                    isValid = true;
                }

                if (isValid) {
                    // The expiry parses to the start of that day in the default time zone. On the
                    // expiry day itself the current time is already past that moment, so the
                    // result is 2.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date dt = dateFormat.parse(expiryDate);
                    Date cdt = new Date();
                    if (cdt.before(dt)) {
                        result = 1;
                    } else {
                        result = 2;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
