/*
 * Receives either an integer error code on failure or a VidusResult on success, and is
 * Serializable.
 */
package com.zennetia.android.sdk.vidus.response;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;

import java.io.Serializable;

@Keep
public interface VidusResultCallback extends Serializable {
    void onVidusFailure(int errorCode);
    void onVidusSuccess(VidusResult result);
}
