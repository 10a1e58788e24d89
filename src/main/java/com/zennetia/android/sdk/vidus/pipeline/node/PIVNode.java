package com.zennetia.android.sdk.vidus.pipeline.node;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.utils.VidusUtility;

/**
 * Model class for 'Say what you see' node, where the user needs to speak out the video challenge text in view
 */
public class PIVNode extends BaseNode implements Parcelable {
    /**
     * video challenge text to display to the user while speaking.
     */
    public String videoChallengeText = "";

    /**
     * video challenge text voice type to read out to the user while speaking.
     * default value is 2
     */
    public int videoChallengeTextVoiceType = VidusUtility.VOICE_TYPE_FEMALE;

    /**
     * positive button text
     */
    public String positiveButtonText = "Yes";

    /**
     * negative button text
     */
    public String negativeButtonText = "No";

    /**
     * default language
     */
    public String language = "en_US";

    /**
     * video challenge text to read out to the user while speaking.
     */
    public String videoChallengeTextToSpeak = "";

    /**
     * fallback text to read out to the user while speaking
     */
    public String fallbackVideoChallengeTextToSpeak;

    public PIVNode() {
    }

    /**
     * Reads one string, then the voice type int, then five strings, matching writeToParcel. Moving
     * the int or a string in only one of the two methods shifts every field read after it.
     */
    public PIVNode(Parcel in) {
        videoChallengeText = in.readString();
        videoChallengeTextVoiceType = in.readInt();
        positiveButtonText = in.readString();
        negativeButtonText = in.readString();
        language = in.readString();
        videoChallengeTextToSpeak = in.readString();
        // fallbackVideoChallengeTextToSpeak has no default and stays null until its setter runs.
        // Parcel string reads and writes carry null through unchanged.
        fallbackVideoChallengeTextToSpeak = in.readString();
    }

    /**
     * Android finds this factory by the field name CREATOR, so the name and the static modifier
     * must stay as they are.
     */
    public static final Creator<PIVNode> CREATOR = new Creator<PIVNode>() {
        @Override
        public PIVNode createFromParcel(Parcel in) {
            return new PIVNode(in);
        }

        @Override
        public PIVNode[] newArray(int size) {
            return new PIVNode[size];
        }
    };

    public String getFallbackVideoChallengeTextToSpeak() {
        return fallbackVideoChallengeTextToSpeak;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getVideoChallengeText() {
        return videoChallengeText;
    }

    public String getVideoChallengeTextToSpeak() {
        return videoChallengeTextToSpeak;
    }

    @Keep
    /**
     * @param fallbackVideoChallengeTextToSpeak fallback text of VideoChallengeTextToSpeak
     */
    public PIVNode setFallbackVideoChallengeTextToSpeak(String fallbackVideoChallengeTextToSpeak) {
        // An empty fallback throws and keeps the earlier value, so after a successful call the
        // field holds a non-empty string. A null argument throws NullPointerException.
        if (fallbackVideoChallengeTextToSpeak.isEmpty()) {
            throw new IllegalArgumentException("Invalid Vidus Settings -> PIVNode -> videoChallengeTextToSpeak/fallbackVideoChallengeTextToSpeak should not be empty");
        } else
            this.fallbackVideoChallengeTextToSpeak = fallbackVideoChallengeTextToSpeak;
        return this;
    }

    @Keep
    /**
     * @param language primary language to display texts
     */
    public PIVNode setLanguage(String language) {
        // An empty language falls back to "en_US", the same as the field default.
        this.language = language.isEmpty() ? "en_US" : language;
        return this;
    }

    @Keep
    /**
     * @param negativeButtonText negative button text
     */
    public PIVNode setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    @Keep
    /**
     * @param positiveButtonText positive button text
     */
    public PIVNode setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    @Keep
    /**
     * @param videoChallengeText text to display
     */
    public PIVNode setVideoChallengeText(String videoChallengeText) {
        // An empty text throws and keeps the earlier value. A null argument throws
        // NullPointerException.
        if (videoChallengeText.isEmpty()) {
            throw new IllegalArgumentException("Invalid Vidus Settings -> PIVNode -> videoChallengeText should not be empty");
        } else
            this.videoChallengeText = videoChallengeText;
        return this;
    }

    @Keep
    /**
     * @param videoChallengeTextToSpeak text to speak out
     */
    public PIVNode setVideoChallengeTextToSpeak(String videoChallengeTextToSpeak) {
        // An empty text throws and keeps the earlier value, so a stored speak text is never empty
        // once set.
        if (videoChallengeTextToSpeak.isEmpty()) {
            throw new IllegalArgumentException("Invalid Vidus Settings -> PIVNode -> videoChallengeTextToSpeak should not be empty");
        } else
            this.videoChallengeTextToSpeak = videoChallengeTextToSpeak;
        return this;
    }

    @Keep
    /**
     * @param videoChallengeTextVoiceType voice type to speak out, 1 or 2
     */
    public PIVNode setVideoChallengeTextVoiceType(int videoChallengeTextVoiceType) {
        // Only 1 and 2 are accepted. Any other value throws, and the field keeps its current
        // value, which starts at 2.
        if (videoChallengeTextVoiceType == VidusUtility.VOICE_TYPE_FEMALE || videoChallengeTextVoiceType == VidusUtility.VOICE_TYPE_MALE)
            this.videoChallengeTextVoiceType = videoChallengeTextVoiceType;
        else
            throw new IllegalArgumentException("Invalid Vidus Settings -> PIVNode -> Invalid value for videoChallengeTextVoiceType");
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoChallengeText);
        // The voice type is the only int and sits second in the stream. Its position must match
        // the read in the Parcel constructor.
        dest.writeInt(videoChallengeTextVoiceType);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        dest.writeString(language);
        dest.writeString(videoChallengeTextToSpeak);
        dest.writeString(fallbackVideoChallengeTextToSpeak);
    }
}
