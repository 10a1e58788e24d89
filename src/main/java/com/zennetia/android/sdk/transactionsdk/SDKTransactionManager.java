/*
 * Uploads one transaction record to a remote endpoint and reports the outcome through a callback.
 * sendTransactionInfo starts a new thread that builds an authorized multipart request to baseUrl
 * plus saveTransactionMethod, adds the app id, type and log as form fields, and parses the JSON
 * reply. Each outcome the code handles is posted through handler, so the callback methods run on
 * the main thread rather than the worker thread.
 */
package com.zennetia.android.sdk.transactionsdk;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import auth.RequestAuth;
import http.MultipartRequest;

import java.io.IOException;

import org.json.JSONObject;

@Keep
public class SDKTransactionManager {

    public static final String TAG = SDKTransactionManager.class.getCanonicalName();

    public int DEFAULT_CODE = 0;
    public String DEFAULT_MESSAGE = "";
    public int STATUS_FAILURE = 0;
    public int STATUS_SUCCESS = 1;
    /**
     * Only the three-argument constructor binds this to the main looper, and sendTransactionInfo
     * posts every result through it, so with the no-argument constructor it stays null until
     * assigned.
     */
    public Handler handler;
    public String baseUrl = "";
    /**
     * Appended to baseUrl with no separator, so baseUrl needs a trailing slash; a base ending in
     * "/api/" yields ".../api/transaction/save".
     */
    public String saveTransactionMethod = "transaction/save";
    public String apiKeyId = "";
    public String apiSecret = "";

    public SDKTransactionManager() {

    }

    public SDKTransactionManager(String baseUrl, String apiKeyId, String apiSecret) {
        this.baseUrl = baseUrl;
        this.apiKeyId = apiKeyId;
        this.apiSecret = apiSecret;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Keep
    public void sendTransactionInfo(String appId, String transactionType, String transactionLog, SDKTransactionCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Authorization and token values are built again for each request from the
                    // stored key id and secret, and the string returned by finish is the reply
                    // parsed below.
                    MultipartRequest multipart = new MultipartRequest(baseUrl + saveTransactionMethod, "UTF-8", RequestAuth.buildAuthorization(apiKeyId, apiSecret), RequestAuth.buildToken());
                    multipart.addFormField("app_id", appId);
                    multipart.addFormField("transaction_type", transactionType);
                    multipart.addFormField("transaction_log", transactionLog);
                    String response = multipart.finish();

                    try {
                        JSONObject data = new JSONObject(response);
                        // getString throws when "status" is absent, which lands in the catch below
                        // and reports code 108.
                        String status = data.getString("status");

                        // The comparison ignores case, so "SUCCESS" also counts; the return skips
                        // the fallback failure post.
                        if (status != null && status.equalsIgnoreCase("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                            return;
                        }

                        if (status != null && status.equalsIgnoreCase("failed")) {
                            // A "failed" reply must carry an error object holding code and
                            // message, or the lookup throws into the catch and becomes 108. The
                            // code arrives as a string and is parsed on the main thread, so "401"
                            // gives onFailure(401, message).
                            JSONObject statusMessage = data.getJSONObject("error");
                            final String code = statusMessage.getString("code");
                            final String message = statusMessage.getString("message");

                            if (code != null && !code.isEmpty() && message != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(Integer.parseInt(code), message);
                                    }
                                });
                                return;
                            }
                        }

                        // Reached for any other status, or for a failed reply whose code is empty,
                        // and reported the same way as a network error.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(108, "Network Error");
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(108, "Network Error");
                            }
                        });
                    }
                } catch (IOException e) {
                    // Errors raised while building or sending the request land here, apart from
                    // the parsing errors caught above, but they report the same code 108.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(108, "Network Error");
                        }
                    });
                }
            }
        });

        thread.start();
    }
}
