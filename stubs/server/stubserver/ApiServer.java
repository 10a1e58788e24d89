// Stand-in for the SDK's REST API server, which cannot be had here: a small working replacement
// on the JDK's HTTP server, bound to 127.0.0.1 on the port it is given. It checks the auth header
// that the SDK builds (decrypting api_key with the secret of key_id), stores uploaded files, hands
// out reference ids and answers the JSON the SDK reads. Speech recognition is not rebuilt: the
// speech endpoint checks that the upload is a RIFF/WAVE file and answers the digits of the
// transcript the server was started with.
//
// Run it on its own: java stubs/server/stubserver/ApiServer.java PORT KEY_ID SECRET [TRANSCRIPT]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes every request through handle. Once the body has been parsed, handle records the request's
 * path and fields in received, before any auth check, so refused requests appear there too.
 * transaction/save is checked with Basic auth against the secrets given to addKey, and each of its
 * outcomes comes back as HTTP 200 with the result in the JSON. Every other path needs the
 * encrypted api_key header and a matching Timestamp header, or it gets 401. One counter supplies
 * transaction ids, reference ids and stored file-name prefixes. A RuntimeException during handling
 * becomes a 400 reply.
 */
public final class ApiServer {
    private final HttpServer server;
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final File storage;
    private final String transcript;
    private final AtomicInteger ids = new AtomicInteger();
    /** Each request's path and form fields (file parts as their stored path), in arrival order. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    public ApiServer(int port, File storage, String transcript) throws IOException {
        this.storage = storage;
        this.transcript = transcript;
        storage.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Accepts this key id with this secret, for the REST API and for transaction/save. */
    public ApiServer addKey(String keyId, String secret) {
        secrets.put(keyId, secret);
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("path", path);
        try {
            Map<String, byte[]> files = new HashMap<>();
            if ("POST".equals(exchange.getRequestMethod())) {
                parseMultipart(exchange, fields, files);
            }
            received.add(fields);
            if (path.equals("transaction/save")) {
                if (!basicAuthOk(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 200, failed("401", "Unknown API key"));
                } else if (fields.get("app_id") == null || fields.get("transaction_log") == null) {
                    reply(exchange, 200, failed("101", "app_id and transaction_log are required"));
                } else {
                    reply(exchange, 200, success("transaction_id", "T-" + ids.incrementAndGet()));
                }
                return;
            }
            if (!apiAuthOk(exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Timestamp"))) {
                reply(exchange, 401, failed("401", "Authorization refused"));
                return;
            }
            switch (path) {
                case "customer/request/id":
                    reply(exchange, 200, success("reference_id", "REF-" + ids.incrementAndGet()));
                    break;
                case "customer/save/video":
                case "customer/save/image": {
                    String given = fields.get("reference_id");
                    boolean video = path.endsWith("video");
                    String id = video && given != null && !given.isEmpty() && !given.equals("null") ? given : "IMG-" + ids.incrementAndGet();
                    reply(exchange, 200, success("reference_id", id));
                    break;
                }
                case "speech/extract_text": {
                    byte[] audio = files.get("audio_file");
                    if (audio == null || audio.length < 12 || !new String(audio, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
                            || !new String(audio, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE")) {
                        reply(exchange, 200, failed("400", "audio_file is not a RIFF/WAVE file"));
                    } else {
                        reply(exchange, 200, success("extracted_numeric", transcript.replaceAll("[^0-9]", "")));
                    }
                    break;
                }
                default:
                    reply(exchange, 404, failed("404", "No such endpoint"));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, failed("400", String.valueOf(e.getMessage())));
        }
    }

    /** "key_id=K,api_key=B64,timestamp=T": api_key must decrypt to "K|secret|T", T must match. */
    private boolean apiAuthOk(String header, String timestampHeader) {
        if (header == null) {
            return false;
        }
        Map<String, String> parts = new HashMap<>();
        for (String part : header.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                parts.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        String keyId = parts.get("key_id");
        String secret = keyId == null ? null : secrets.get(keyId);
        if (secret == null || parts.get("api_key") == null || parts.get("timestamp") == null) {
            return false;
        }
        try {
            byte[] blob = Base64.getMimeDecoder().decode(parts.get("api_key"));
            byte[] salt = java.util.Arrays.copyOfRange(blob, 0, 16);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(secret.getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest.digest(), "AES"), new IvParameterSpec(salt));
            String plain = new String(cipher.doFinal(blob, 16, blob.length - 16), StandardCharsets.UTF_8);
            String timestamp = parts.get("timestamp");
            return plain.equals(keyId + "|" + secret + "|" + timestamp) && timestamp.equals(timestampHeader);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean basicAuthOk(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon > 0 && pair.substring(colon + 1).equals(secrets.get(pair.substring(0, colon)));
    }

    /** Text parts go into fields; file parts are stored, and their stored path goes into fields. */
    private void parseMultipart(HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalArgumentException("not multipart/form-data");
        }
        String boundary = "--" + type.substring(at + 9);
        // ISO-8859-1 maps bytes to chars one to one, so file bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null) {
                continue;
            }
            if (fileName == null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                File stored = new File(storage, ids.incrementAndGet() + "-" + new File(fileName).getName());
                Files.write(stored.toPath(), bytes);
                files.put(name, bytes);
                fields.put(name, stored.getPath());
            }
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String success(String key, String value) {
        return "{\"status\":\"success\",\"response_timestamp\":\"" + System.currentTimeMillis() / 1000
                + "\",\"data\":{\"" + key + "\":\"" + value + "\"}}";
    }

    private static String failed(String code, String message) {
        return "{\"status\":\"failed\",\"response_timestamp\":\"" + System.currentTimeMillis() / 1000
                + "\",\"error\":{\"code\":\"" + code + "\",\"message\":\"" + message.replace("\"", "'") + "\"}}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: java stubs/server/stubserver/ApiServer.java PORT KEY_ID SECRET [TRANSCRIPT]");
            System.exit(2);
        }
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), new File("api-server-uploads"), args.length > 3 ? args[3] : "");
        server.addKey(args[1], args[2]);
        System.out.println("API server on http://127.0.0.1:" + server.port() + "/");
    }
}
