/*
 * Re-exports the SDK's generated string resource ids as constants in the res package; each field
 * holds the id of the same-named R.string entry, read when the class loads.
 */
package res;

import com.zennetia.android.sdk.vidus.R;

/**
 * The SDK's string resource ids, under the names the code uses.
 */
public final class StringIds {
    public static final int challengeIntro = R.string.challengeIntro;
    public static final int challengeReady = R.string.challengeReady;
    public static final int challengeRecording = R.string.challengeRecording;
    public static final int sdkVersion = R.string.sdkVersion;
    public static final int statusReady = R.string.statusReady;
    public static final int stepIntro = R.string.stepIntro;
    public static final int stepReady = R.string.stepReady;
    public static final int stepRecording = R.string.stepRecording;
}
