/*
 * Parcelable settings for a challenge-text step: the text, a display time, a voice type and a
 * language. The chainable setters check their input and return this. The time is accepted in
 * seconds and stored in milliseconds. The Parcel constructor reads text, time, voice type and
 * language in exactly the order writeToParcel writes them.
 */
package com.zennetia.android.sdk.vidus.pipeline.node;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.utils.VidusUtility;

public class ChallengeTextNode extends BaseNode implements Parcelable {

    public String videoChallengeText;
    /**
     * Held in milliseconds. The default 10000 is 10 seconds, and the setter keeps the value
     * between 1000 and 100000.
     */
    public int videoChallengeTextTime;
    public int videoChallengeTextVoiceType;
    public String language;
    /**
     * Android rebuilds instances through CREATOR, which passes each Parcel to the Parcel
     * constructor.
     */
    public static final Creator<ChallengeTextNode> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ChallengeTextNode(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ChallengeTextNode[size];
        }
    };

    public ChallengeTextNode() {
        super();
        // The empty text remains only if setVideoChallengeText is never called, since that setter
        // refuses empty strings.
        this.videoChallengeText = "";
        this.videoChallengeTextTime = 10000;
        this.videoChallengeTextVoiceType = VidusUtility.VOICE_TYPE_FEMALE;
        this.language = "en_US";
    }

    public ChallengeTextNode(Parcel parcel) {
        videoChallengeText = parcel.readString();
        videoChallengeTextTime = parcel.readInt();
        videoChallengeTextVoiceType = parcel.readInt();
        language = parcel.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getVideoChallengeText() {
        return videoChallengeText;
    }

    @Keep
    public ChallengeTextNode setLanguage(String language) {
        // An empty language becomes "en_US", and null throws from isEmpty.
        this.language = language.isEmpty() ? "en_US" : language;
        return this;
    }

    @Keep
    public ChallengeTextNode setVideoChallengeText(String videoChallengeText) {
        if(videoChallengeText.isEmpty())
            throw new IllegalArgumentException("Invalid Video Settings -> ChallengeTextNode -> videoChallengeText should not be empty");

        this.videoChallengeText = videoChallengeText;
        return this;
    }

    @Keep
    public ChallengeTextNode setVideoChallengeTextTime(int videoChallengeTextTime) {
        // Takes whole seconds from 1 to 100 and multiplies by 1000, so 15 stores 15000. Zero,
        // negative values and 101 throw.
        if(videoChallengeTextTime <= 0 || videoChallengeTextTime > 100)
            throw new IllegalArgumentException("Invalid Video Settings -> ChallengeTextNode -> videoChallengeTextTime should be a positive integer between 1 and 100");

        this.videoChallengeTextTime = videoChallengeTextTime * 1000;
        return this;
    }

    @Keep
    public ChallengeTextNode setVideoChallengeTextVoiceType(int videoChallengeTextVoiceType) {
        // Only the two VidusUtility voice constants pass; any other value throws.
        if(videoChallengeTextVoiceType != VidusUtility.VOICE_TYPE_FEMALE && videoChallengeTextVoiceType != VidusUtility.VOICE_TYPE_MALE)
            throw new IllegalArgumentException("Invalid Video Settings -> ChallengeTextNode -> Invalid value for videoChallengeTextVoiceType");

        this.videoChallengeTextVoiceType = videoChallengeTextVoiceType;
        return this;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(videoChallengeText);
        parcel.writeInt(videoChallengeTextTime);
        parcel.writeInt(videoChallengeTextVoiceType);
        parcel.writeString(language);
    }
}
