/*
 * Loads the SDK's Open Sans faces from the app's assets. Each call reads the font file again,
 * because nothing caches the Typeface.
 */
package com.zennetia.android.sdk.vidus.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The SDK's Open Sans faces, from assets/fonts.
 */
public final class FontUtils {
    public static Typeface getOpenSansTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/opensans_regular.ttf");
    }

    public static Typeface getOpenSansSemiBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/opensans_semibold.ttf");
    }
}
