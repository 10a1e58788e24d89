/*
 * Holds the eight licence fields that VidusCheckValidator decodes, with getters, setters and a
 * pipe-joined text form. The validator fills it through the eight-argument constructor. It then
 * compares type with "APP" or "SDK" and appId with the caller's ids, and parses expiryDate as
 * yyyy-MM-dd.
 */
package com.zennetia.android.sdk.vidus.deck.tools;

import androidx.annotation.Keep;

/**
 * This class helps to determine licence information
 */
@Keep
public class VidusCheckLicence {

    private String sdkName, type, appId, expiryDate, apiBaseURL, apiKey, apiSec;
    /**
     * Read from the licence JSON with getInt and stored as given; nothing here checks its value.
     */
    private int transactional;

    public VidusCheckLicence() {
        //required empty constructor>
    }

    public VidusCheckLicence(String sdkName, String type, String appId, String expiryDate, int transactional, String apiBaseURL, String apiKey, String apiSec) {
        this.sdkName = sdkName;
        this.type = type;
        this.appId = appId;
        this.expiryDate = expiryDate;
        this.transactional = transactional;
        this.apiBaseURL = apiBaseURL;
        this.apiKey = apiKey;
        this.apiSec = apiSec;
    }

    public String getApiBaseURL() {
        return apiBaseURL;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSec() {
        return apiSec;
    }

    public String getAppId() {
        return appId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getSdkName() {
        return sdkName;
    }

    public int getTransactional() {
        return transactional;
    }

    public String getType() {
        return type;
    }

    /**
     * Joins all eight fields with '|' in constructor order and escapes nothing, so a field that
     * contains '|' shifts every later position when the text is split. A transactional of 1 prints
     * as "1" and a null field as "null".
     */
    public String prepareData() {
        return sdkName + "|" + type + "|" + appId + "|" + expiryDate + "|" + transactional + "|" + apiBaseURL + "|" + apiKey + "|" + apiSec;
    }

    public void setApiBaseURL(String apiBaseURL) {
        this.apiBaseURL = apiBaseURL;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSec(String apiSec) {
        this.apiSec = apiSec;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public void setTransactional(int transactional) {
        this.transactional = transactional;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Labels are abbreviated: t is type, aid is appId, ed is expiryDate, tran is
        // transactional, abu is apiBaseURL, and ak and as are apiKey and apiSec.
        return "VidusCheckLicence{" +
                "name='" + sdkName + '\'' +
                ", t='" + type + '\'' +
                ", aid='" + appId + '\'' +
                ", ed='" + expiryDate + '\'' +
                ", tran=" + transactional +
                ", abu='" + apiBaseURL + '\'' +
                ", ak='" + apiKey + '\'' +
                ", as='" + apiSec + '\'' +
                '}';
    }
}
