package com.zennetia.android.sdk.vidus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for application
 */
@Keep
public final class VidusUtility {

    //Voice TypeText.
    public static final int VOICE_TYPE_FEMALE = 2;
    public static final int VOICE_TYPE_MALE = 1;

    // SDK INPUT change values
    public static final String VOICE = "VOICE";
    public static final String LICENCE_KEY = "LICENCE_KEY";
    public static final String VIDEO_SETTINGS = "VIDEO_SETTINGS";
    public static final String NO_OF_CHALLENGES = "NO_OF_CHALLENGES";
    public static final String VIDEO_MODE_ONLINE = "VIDEO_MODE_ONLINE";
    public static final String SHOW_INSTRUCTION = "SHOW_INSTRUCTION";
    public static final String DECLARATION_TXT = "DECLARATION_TEXT";

    //Challenge Code Types
    public static final int CHALLENGE_CODE_MODE_1 = 1;
    public static final int CHALLENGE_CODE_MODE_2 = 2;

    //Intent extras

    public static final String INTENT_EXTRA_STATUS = "INTENT_EXTRA_STATUS";
    public static final String INTENT_EXTRA_RESULT = "VIDEO_SDK_RESULT";


    //Intent extra status - Success / Failed
    public static final int INTENT_EXTRA_STATUS_FAILED = 0;
    public static final int INTENT_EXTRA_STATUS_SUCCESS = 1;

    //Spoken by
    public static final int SPOKEN_BY_USER = 1;
    public static final int SPOKEN_BY_MACHINE = 2;


    /**
     * Generates SHA1 hash of a string
     *
     * @return SHA1 hash
     */
    public static String genKey() {
        String result = "";

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();

        byte[] buffer = null;
        try {
            // The input is a fixed string, so every call returns the same key.
            buffer = ("KEY_SEED_PLACEHOLDER").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        md.update(buffer);

        byte[] digest = md.digest();

        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, which
            // keeps a leading zero. For example, byte 0x0A gives "10a", which becomes "0a".
            // SHA-1's 20 bytes therefore give 40 lowercase hex characters.
            result += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }

        return result;
    }


    /**
     * Saves a value to SharedPreferences
     *
     * @param key     key to save the value with
     * @param value   value to save in SharedPreferences
     * @param context application context
     */
    public static void setPreferences(final String key, final String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks until the value is stored. Values share the
        // app's default preferences file, so keys must not clash with other entries there.
        editor.commit();
    }

    /**
     * Retrieves a value from SharedPreferences
     *
     * @param key     key to retrieve the value with
     * @param context application context
     * @return value corresponding the key passed
     */

    public static String getPreferences(final String key, Context context) {
        // Returns null when no value has been saved for the key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
