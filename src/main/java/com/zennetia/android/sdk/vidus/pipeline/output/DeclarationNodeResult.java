/*
 * Records a declaration step's result: an id, start and stop times, the declaration text and an
 * int code for how it was spoken. Setters fill the fields, toString prints them as a
 * brace-enclosed name=value list, and the Parcelable methods carry the object between components.
 * The Parcel order is three ints, then the text, then the spoken-method int. Because the string
 * sits between ints, both methods must keep that exact sequence.
 */
package com.zennetia.android.sdk.vidus.pipeline.output;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Class to hold Declaration Node Result
 */
@Keep
public class DeclarationNodeResult extends BaseNodeResult implements Parcelable {
    private int id;
    private int startTime;
    private int stopTime;
    private String videoDeclarationText;
    /**
     * Stored and printed as a plain int with no range check; it is 0 when never set.
     */
    private int videoDeclarationSpokenMethod;

    public DeclarationNodeResult() {
    }

    /**
     * Reading in any order other than writeToParcel's would, for instance, try to read the text
     * from where stopTime was written.
     */
    public DeclarationNodeResult(Parcel in) {
        id = in.readInt();
        startTime = in.readInt();
        stopTime = in.readInt();
        videoDeclarationText = in.readString();
        videoDeclarationSpokenMethod = in.readInt();
    }

    public static final Creator<DeclarationNodeResult> CREATOR = new Creator<DeclarationNodeResult>() {
        @Override
        public DeclarationNodeResult createFromParcel(Parcel in) {
            return new DeclarationNodeResult(in);
        }

        @Override
        public DeclarationNodeResult[] newArray(int size) {
            return new DeclarationNodeResult[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public int getVideoDeclarationSpokenMethod() {
        return videoDeclarationSpokenMethod;
    }

    public String getVideoDeclarationText() {
        return videoDeclarationText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public void setVideoDeclarationSpokenMethod(int videoDeclarationSpokenMethod) {
        this.videoDeclarationSpokenMethod = videoDeclarationSpokenMethod;
    }

    public void setVideoDeclarationText(String videoDeclarationText) {
        this.videoDeclarationText = videoDeclarationText;
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", videoDeclarationText=" + quoted(videoDeclarationText) +
                ", videoDeclarationSpokenMethod=" + videoDeclarationSpokenMethod +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(startTime);
        dest.writeInt(stopTime);
        dest.writeString(videoDeclarationText);
        dest.writeInt(videoDeclarationSpokenMethod);
    }
}
