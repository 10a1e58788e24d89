package com.zennetia.android.sdk.vidus.pipeline.output;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * Base nodes result of Vidus
 */
@Keep
public class BaseNodeResult {
    /**
     * The text as an escaped JSON string for toString(), which uploadResults parses as JSON; an
     * unset text is "null".
     */
    static String quoted(String text) {
        return JSONObject.quote(String.valueOf(text));
    }
}
