/*
 * Carries the REST API settings through a Parcel: a base URL, two credential ids and a reference
 * id. The first three are fixed at construction. The reference id starts as null and is set later
 * through setReferenceId. It is parcelled along with the rest, so a copy rebuilt from a Parcel
 * keeps the value it had when written.
 */
package com.zennetia.android.sdk.vidus.settings;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Credentials for the REST API: the base URL (ending with '/'), the key id (id 1), the key
 * secret (id 2), and the reference id that the server hands out for the run.
 */
@Keep
public class VidusApiCredentials implements Parcelable {
    public static final Creator<VidusApiCredentials> CREATOR = new Creator<VidusApiCredentials>() {
        @Override
        public VidusApiCredentials createFromParcel(Parcel source) {
            return new VidusApiCredentials(source);
        }

        @Override
        public VidusApiCredentials[] newArray(int size) {
            return new VidusApiCredentials[size];
        }
    };

    private final String baseUrl;
    private final String apiCredentialId1;
    private final String apiCredentialId2;
    /**
     * The only field that can change after construction, which is why it is not final.
     */
    private String referenceId;

    public VidusApiCredentials(String baseUrl, String apiCredentialId1, String apiCredentialId2) {
        this.baseUrl = baseUrl;
        this.apiCredentialId1 = apiCredentialId1;
        this.apiCredentialId2 = apiCredentialId2;
    }

    protected VidusApiCredentials(Parcel source) {
        // Reads the three fixed strings first and the reference id fourth, matching the write
        // order. writeString and readString both carry null.
        this(source.readString(), source.readString(), source.readString());
        this.referenceId = source.readString();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiCredentialId1() {
        return apiCredentialId1;
    }

    public String getApiCredentialId2() {
        return apiCredentialId2;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseUrl);
        dest.writeString(apiCredentialId1);
        dest.writeString(apiCredentialId2);
        dest.writeString(referenceId);
    }
}
