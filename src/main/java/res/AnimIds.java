package res;

import com.zennetia.android.sdk.vidus.R;

/**
 * The SDK's animation resource ids, under the names the code uses.
 */
public final class AnimIds {
    public static final int pulse = R.anim.pulse;
}
