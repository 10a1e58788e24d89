/*
 * Holds string constants only: JSON field names, slash-separated request paths and result keys.
 * Nothing here has behavior.
 */
package com.zennetia.android.sdk.vidus.utils;

import androidx.annotation.Keep;

/**
 * This class contains constants required for entire application.
 */
@Keep
public class Utility {
    public static final String DATA = "data";
    public static final String STATUS = "status";

    /**
     * These path values have no leading or trailing slash.
     */
    public static final String REFERENCE_ID_METHOD = "customer/request/id";
    public static final String VIDEO_UPLOAD_METHOD = "customer/save/video";
    public static final String IMAGE_UPLOAD_METHOD = "customer/save/image";
    public static final String VERIFY_CHALLENGE_CODE = "speech/extract_text";

    public static final String REFERENCE_ID = "reference_id";
    public static final String VIDUS_ERROR_CODE = "ERROR_CODE";
    public static final String VIDUS_RESULT_DATA = "VIDUS_DATA";

}
