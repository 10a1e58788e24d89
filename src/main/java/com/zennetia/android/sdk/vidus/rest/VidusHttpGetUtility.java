/*
 * Sends an authenticated GET and returns the response body as a string. The constructor opens the
 * connection and sets the method and the Authorization and Timestamp headers, plus Accept:
 * application/json when asked. finish then sends the request, demands status 200 and reads the
 * whole body. The multipart upload reuses readResponse, so both fail the same way on a non-200
 * answer.
 */
package com.zennetia.android.sdk.vidus.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET to the REST API with its auth header and the request timestamp.
 */
public class VidusHttpGetUtility {
    private final HttpURLConnection connection;
    private final String charset;

    /**
     * @param acceptJson asks for a JSON answer
     */
    public VidusHttpGetUtility(String requestURL, String charset, String authHeader, String timestamp, boolean acceptJson) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        // Caching is turned off so that each request reaches the server.
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Authorization", authHeader);
        connection.setRequestProperty("Timestamp", timestamp);
        if (acceptJson) {
            connection.setRequestProperty("Accept", "application/json");
        }
    }

    /**
     * @throws IOException when the server answers with a status other than 200
     */
    public String finish() throws IOException {
        return readResponse(connection, charset);
    }

    static String readResponse(HttpURLConnection connection, String charset) throws IOException {
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads the body in 4 KB chunks until read returns -1. Decoding happens only after
                // all bytes have arrived, so a multi-byte character split across two chunks stays
                // intact.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString(charset);
        } finally {
            // Runs in finally, so the connection is released whether reading succeeds or throws.
            connection.disconnect();
        }
    }
}
