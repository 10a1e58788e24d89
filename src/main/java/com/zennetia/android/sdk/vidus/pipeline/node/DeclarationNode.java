/*
 * Parcelable settings for a declaration step: the text, a spoken method, a voice type, a language,
 * a text speed and a face overlay flag. Each setter checks or adjusts its argument and returns
 * this for chaining. writeToParcel and the Parcel constructor handle the six fields in the same
 * order, and the flag is carried as a single byte.
 */
package com.zennetia.android.sdk.vidus.pipeline.node;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.utils.VidusUtility;

public class DeclarationNode extends BaseNode implements Parcelable {

    public String videoDeclarationText;
    /**
     * Its setter limits this to 1 or 2, and 1 is the default.
     */
    public int videoDeclarationSpokenMethod;
    public int videoDeclarationVoiceType;
    public String language;
    /**
     * Defaults to 35.0, and the setter also turns a zero back into 35.0.
     */
    public float videoTextSpeed;
    public boolean showFaceOverlay;
    /**
     * Android rebuilds instances through CREATOR, which passes each Parcel to the Parcel
     * constructor.
     */
    public static final Creator<DeclarationNode> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new DeclarationNode(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new DeclarationNode[size];
        }
    };

    public DeclarationNode() {
        super();
        // The empty default lasts only until setVideoDeclarationText, which refuses empty strings.
        this.videoDeclarationText = "";
        this.videoDeclarationSpokenMethod = 1;
        this.videoDeclarationVoiceType = VidusUtility.VOICE_TYPE_FEMALE;
        this.language = "en_US";
        this.videoTextSpeed = 35.0F;
        this.showFaceOverlay = true;
    }

    public DeclarationNode(Parcel parcel) {
        videoDeclarationText = parcel.readString();
        videoDeclarationSpokenMethod = parcel.readInt();
        videoDeclarationVoiceType = parcel.readInt();
        language = parcel.readString();
        videoTextSpeed = parcel.readFloat();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        showFaceOverlay = parcel.readByte() != 0;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final int getVideoDeclarationSpokenMethod() {
        return videoDeclarationSpokenMethod;
    }

    public final String getVideoDeclarationText() {
        return videoDeclarationText;
    }

    @Keep
    public DeclarationNode setLanguage(String language) {
        // An empty language becomes "en_US", and null throws from isEmpty.
        this.language = language.isEmpty() ? "en_US" : language;
        return this;
    }

    @Keep
    public DeclarationNode setShowFaceOverlay(boolean showFaceOverlay) {
        this.showFaceOverlay = showFaceOverlay;
        return this;
    }

    @Keep
    public DeclarationNode setVideoDeclarationSpokenMethod(int videoDeclarationSpokenMethod) {
        // Any value other than 1 or 2 throws IllegalArgumentException.
        if(videoDeclarationSpokenMethod != 1 && videoDeclarationSpokenMethod != 2)
            throw new IllegalArgumentException("Invalid Video Settings -> DeclarationNode -> Invalid value for videoDeclarationSpokenMethod");

        this.videoDeclarationSpokenMethod = videoDeclarationSpokenMethod;
        return this;
    }

    @Keep
    public DeclarationNode setVideoDeclarationText(String videoDeclarationText) {
        if(videoDeclarationText.isEmpty())
            throw new IllegalArgumentException("Invalid Video Settings -> DeclarationNode -> videoDeclarationText should not be empty");

        this.videoDeclarationText = videoDeclarationText;
        return this;
    }

    @Keep
    public DeclarationNode setVideoDeclarationVoiceType(int videoDeclarationVoiceType) {
        // Only the two VidusUtility voice constants are accepted.
        if(videoDeclarationVoiceType != VidusUtility.VOICE_TYPE_FEMALE && videoDeclarationVoiceType != VidusUtility.VOICE_TYPE_MALE)
            throw new IllegalArgumentException("Invalid Video Settings -> DeclarationNode -> Invalid value for videoDeclarationVoiceType");

        this.videoDeclarationVoiceType = videoDeclarationVoiceType;
        return this;
    }

    @Keep
    public DeclarationNode setVideoTextSpeed(Float videoTextSpeed) {
        // Takes a boxed Float: null throws on floatValue, and exactly 0 becomes 35.0. Any other
        // value, negatives included, is stored as given, so 50.5 stays 50.5.
        this.videoTextSpeed = videoTextSpeed.floatValue() == 0.0F ? 35.0F : videoTextSpeed;
        return this;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(videoDeclarationText);
        parcel.writeInt(videoDeclarationSpokenMethod);
        parcel.writeInt(videoDeclarationVoiceType);
        parcel.writeString(language);
        parcel.writeFloat(videoTextSpeed);
        // The flag is written as one byte so the Parcel constructor can read it back with readByte
        // in the same position.
        parcel.writeByte((byte) (showFaceOverlay ? 1 : 0));
    }
}
