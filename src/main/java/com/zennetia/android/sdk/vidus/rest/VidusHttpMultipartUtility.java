/*
 * Writes a multipart/form-data POST body one part at a time and returns the server's answer. The
 * constructor sets the headers and opens the output stream. Each call to addFormField or
 * addFilePart then writes one part: text goes through the PrintWriter, and file bytes go straight
 * to the underlying stream. finish writes the closing boundary, closes the writer and reads the
 * response, so no part can be added after it.
 */
package com.zennetia.android.sdk.vidus.rest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * A multipart/form-data POST to the REST API, with its auth header, the request timestamp and
 * the device's ANDROID_ID as the client code.
 */
public class VidusHttpMultipartUtility {
    private static final String LINE_FEED = "\r\n";
    /**
     * The boundary is built from the time of construction. It separates the parts and must not
     * appear inside any part's content.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public VidusHttpMultipartUtility(String requestURL, String charset, String authHeader, String timestamp, String clientCode) throws IOException {
        // Passes the three headers as name/value pairs to the varargs constructor. A null value,
        // such as a null clientCode, leaves that header out.
        this(requestURL, charset, "Authorization", authHeader, "Timestamp", timestamp, "Client-Code", clientCode);
    }

    /**
     * @param headers header names, each followed by its value
     */
    protected VidusHttpMultipartUtility(String requestURL, String charset, String... headers) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Steps through the pairs two at a time. The test i + 1 < length drops a trailing name
        // that has no value; for example, five strings give two headers.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            if (headers[i + 1] != null) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
        }
        // getOutputStream connects, so every request property must be set before this line.
        outputStream = connection.getOutputStream();
        // The writer is created with autoflush. It encodes in the given charset and writes to the
        // same stream that file bytes go to.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // String.valueOf turns a null value into the text "null".
        writer.append(String.valueOf(value)).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The writer is flushed before the raw file bytes, so the part's headers reach the stream
        // ahead of them.
        writer.flush();
        Files.copy(uploadFile.toPath(), outputStream);
        outputStream.flush();
        // This line break ends the file part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and returns the server's answer.
     *
     * @throws IOException when the server answers with a status other than 200
     */
    public String finish() throws IOException {
        // Two trailing hyphens mark the last boundary. Closing the writer also closes the stream,
        // which completes the body before the response is read.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        return VidusHttpGetUtility.readResponse(connection, charset);
    }
}
