/*
 * Maps short names to the SDK's colour resource ids. Each field copies the matching R.color
 * constant.
 */
package res;

import com.zennetia.android.sdk.vidus.R;

/**
 * The SDK's colour resource ids, under the names the code uses.
 */
public final class ColorIds {
    /**
     * These values are resource ids, not colours, and must be resolved through Resources before
     * drawing.
     */
    public static final int colorSecondaryLighting = R.color.colorSecondaryLighting;
    public static final int disabledBackground = R.color.disabledBackground;
    public static final int disabledText = R.color.disabledText;
    public static final int enabledBackground = R.color.enabledBackground;
    public static final int enabledText = R.color.enabledText;
    public static final int noPressedBackground = R.color.noPressedBackground;
    public static final int pressedText = R.color.pressedText;
    public static final int selectedAnswerText = R.color.selectedAnswerText;
    public static final int yesPressedBackground = R.color.yesPressedBackground;
}
