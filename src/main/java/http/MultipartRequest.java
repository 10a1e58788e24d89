package http;

import com.zennetia.android.sdk.vidus.rest.VidusHttpMultipartUtility;

import java.io.IOException;

/**
 * A multipart/form-data POST to the transaction API, with RequestAuth's authorization and token.
 */
public class MultipartRequest extends VidusHttpMultipartUtility {
    public MultipartRequest(String requestURL, String charset, String authorization, String token) throws IOException {
        super(requestURL, charset, "Authorization", authorization, "Token", token);
    }
}
