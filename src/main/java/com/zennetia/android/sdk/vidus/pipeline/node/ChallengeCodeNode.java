/*
 * Parcelable settings for a challenge-code step: the code text, a voice type, a verify flag and a
 * language. Each setter checks its input, stores it and returns this, so calls can be chained
 * before the node is sent on as a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order, because Parcel values are read back by position.
 */
package com.zennetia.android.sdk.vidus.pipeline.node;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.utils.VidusUtility;

public class ChallengeCodeNode extends BaseNode implements Parcelable {

    public String videoChallengeCodeText;
    public int videoChallengeCodeVoiceType;
    public boolean videoVerify;
    public String language;
    /**
     * Android rebuilds instances through CREATOR, which hands each Parcel to the Parcel
     * constructor.
     */
    public static final Creator<ChallengeCodeNode> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ChallengeCodeNode(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ChallengeCodeNode[size];
        }
    };

    public ChallengeCodeNode(){
        super();
        // The empty text is only a starting value: setVideoChallengeCodeText rejects empty input,
        // so the text stays empty only if that setter is never called.
        this.videoChallengeCodeText = "";
        this.videoChallengeCodeVoiceType = VidusUtility.VOICE_TYPE_FEMALE;
        this.videoVerify = false;
        this.language = "en_US";
    }

    public ChallengeCodeNode(Parcel parcel){
        videoChallengeCodeText = parcel.readString();
        videoChallengeCodeVoiceType = parcel.readInt();
        // The boolean travels as an int: 1 reads as true and any other value reads as false.
        videoVerify = parcel.readInt() == 1;
        language = parcel.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getVideoChallengeCodeText() {
        return videoChallengeCodeText;
    }

    @Keep
    public ChallengeCodeNode setLanguage(String language) {
        // An empty language falls back to "en_US", and a null argument throws NullPointerException
        // from isEmpty.
        this.language = language.isEmpty() ? "en_US" : language;
        return this;
    }

    @Keep
    public ChallengeCodeNode setVideoChallengeCodeText(String videoChallengeCodeText) {
        if(videoChallengeCodeText.isEmpty())
            throw new IllegalArgumentException("Invalid Video Settings -> ChallengeCodeNode -> videoChallengeCodeText should not be empty");

        this.videoChallengeCodeText = videoChallengeCodeText;
        return this;
    }

    @Keep
    public ChallengeCodeNode setVideoChallengeCodeVoiceType(int videoChallengeCodeVoiceType) {
        // Only VOICE_TYPE_FEMALE and VOICE_TYPE_MALE are accepted; any other int throws
        // IllegalArgumentException.
        if(videoChallengeCodeVoiceType != VidusUtility.VOICE_TYPE_FEMALE && videoChallengeCodeVoiceType != VidusUtility.VOICE_TYPE_MALE)
            throw new IllegalArgumentException("Invalid Video Settings -> ChallengeCodeNode -> Invalid value for videoChallengeCodeVoiceType");

        this.videoChallengeCodeVoiceType = videoChallengeCodeVoiceType;
        return this;
    }

    @Keep
    public ChallengeCodeNode setVideoVerify(boolean videoVerify) {
        this.videoVerify = videoVerify;
        return this;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(videoChallengeCodeText);
        parcel.writeInt(videoChallengeCodeVoiceType);
        parcel.writeInt(videoVerify ? 1 : 0);
        parcel.writeString(language);
    }
}
