package auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Header values for the transaction API.
 */
public final class RequestAuth {
    /**
     * @return "Basic " and Base64 of "apiKeyId:apiSecret"
     */
    public static String buildAuthorization(String apiKeyId, String apiSecret) {
        return "Basic " + Base64.encodeToString((apiKeyId + ":" + apiSecret).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * @return the request time in seconds
     */
    public static String buildToken() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
