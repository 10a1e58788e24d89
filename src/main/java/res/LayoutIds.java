/*
 * Re-exports the SDK's generated layout resource ids as constants in the res package, so code
 * there can use them without importing the SDK's generated R class; each field copies the id of
 * the same-named R.layout entry.
 */
package res;

import com.zennetia.android.sdk.vidus.R;

/**
 * The SDK's layout resource ids, under the names the code uses.
 */
public final class LayoutIds {
    public static final int activityWorkflow = R.layout.activityWorkflow;
    public static final int challengeFragment = R.layout.challengeFragment;
    public static final int fragmentChallengeCode = R.layout.fragmentChallengeCode;
    public static final int fragmentChallengeText = R.layout.fragmentChallengeText;
    public static final int fragmentCountdown = R.layout.fragmentCountdown;
    public static final int fragmentSelfieVideo = R.layout.fragmentSelfieVideo;
    public static final int fragmentSimpleRecorder = R.layout.fragmentSimpleRecorder;
    public static final int fragmentVideoChallenge = R.layout.fragmentVideoChallenge;
    public static final int fragmentVideoPreview = R.layout.fragmentVideoPreview;
    /**
     * These snake_case constants are separate resources from the camelCase ones above, for example
     * fragment_challenge_text beside fragmentChallengeText, and each holds only its own layout's
     * id.
     */
    public static final int fragment_challenge_text = R.layout.fragment_challenge_text;
    public static final int fragment_recorder = R.layout.fragment_recorder;
    public static final int fragment_vidus_declaration_node = R.layout.fragment_vidus_declaration_node;
    public static final int itemDocument = R.layout.itemDocument;
    public static final int sheetDocumentSelection = R.layout.sheetDocumentSelection;
}
