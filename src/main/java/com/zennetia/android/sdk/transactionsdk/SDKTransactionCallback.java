/*
 * Reports a transaction's outcome: success without data, or a failure code and message.
 */
package com.zennetia.android.sdk.transactionsdk;

import androidx.annotation.Keep;

/**
 * The outcome of SDKTransactionManager.sendTransactionInfo.
 */
@Keep
public interface SDKTransactionCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
