package res;

import com.zennetia.android.sdk.vidus.R;

/**
 * The SDK's drawable resource ids, under the names the code uses.
 */
public final class DrawableIds {
    public static final int alertIcon = R.drawable.alertIcon;
    public static final int pausedIcon = R.drawable.pausedIcon;
    public static final int recordingIcon = R.drawable.recordingIcon;
    public static final int selectedAnswerBackground = R.drawable.selectedAnswerBackground;
}
