/*
 * Carries six strings of step settings: the challenge text, two button labels, a language tag, a
 * fallback text and a font. Callers fill them through chained setters that each return this, and
 * the object moves between components as a Parcelable. The Parcel constructor and writeToParcel
 * must list the strings in the same order, because a Parcel holds values by position only. The
 * defaults apply only to objects built with the no-argument constructor; a parcelled copy takes
 * whatever strings were written, null included.
 */
package com.zennetia.android.sdk.vidus.pipeline.node;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Model class for Capturing video and text verification details
 */
public class PIVCNode extends BaseNode implements Parcelable {
    public String videoChallengeText = "";
    public String positiveButtonText = "";
    public String negativeButtonText = "";
    /**
     * Stays "en_US" unless setLanguage is given a non-empty tag; an empty tag restores this value.
     */
    public String language = "en_US";
    public String fallbackText = "";
    public String font = "";

    public PIVCNode() {
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; swapping two lines
     * would silently put, say, the language tag into a button label.
     */
    public PIVCNode(Parcel in) {
        videoChallengeText = in.readString();
        positiveButtonText = in.readString();
        negativeButtonText = in.readString();
        language = in.readString();
        fallbackText = in.readString();
        font = in.readString();
    }

    /**
     * Android rebuilds instances through CREATOR: createFromParcel hands the Parcel to the reading
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<PIVCNode> CREATOR = new Creator<PIVCNode>() {
        @Override
        public PIVCNode createFromParcel(Parcel in) {
            return new PIVCNode(in);
        }

        @Override
        public PIVCNode[] newArray(int size) {
            return new PIVCNode[size];
        }
    };

    public String getFallbackText() {
        return fallbackText;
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

    @Keep
    /**
     * To set font
     */
    public PIVCNode setFont(String font) {
        this.font = font;
        return this;
    }

    @Keep
    /**
     * To set language
     */
    public PIVCNode setLanguage(String language) {
        // An empty argument falls back to "en_US", so "" never reaches the field; a null argument
        // throws NullPointerException from isEmpty.
        this.language = language.isEmpty() ? "en_US" : language;
        return this;
    }

    @Keep
    /**
     * To set negative button text
     */
    public PIVCNode setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    @Keep
    /**
     * To set positive button text
     */
    public PIVCNode setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    @Keep
    /**
     * To add a display text for the user
     */
    public PIVCNode setVideoChallengeText(String videoChallengeText) {
        // An empty text throws IllegalArgumentException and leaves the previous value in place; a
        // null text throws NullPointerException instead.
        if (videoChallengeText.isEmpty()) {
            throw new IllegalArgumentException("Invalid Vidus Settings -> PIVNode -> videoChallengeText should not be empty");
        } else
            this.videoChallengeText = videoChallengeText;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoChallengeText);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        dest.writeString(language);
        dest.writeString(fallbackText);
        // font is written last, so it must stay the last string read in the Parcel constructor.
        dest.writeString(font);
    }
}
