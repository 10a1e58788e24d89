/*
 * Records an OSV challenge-text step's result with the same fields and Parcel layout as
 * ChallengeTextNodeResult: an id, three time values and the challenge text. Setters fill the
 * fields, and toString writes a brace-enclosed name=value list with the text escaped through
 * quoted. The Parcelable methods move the object between components. The Parcel constructor and
 * writeToParcel agree on four ints followed by one string, so a new field has to be added to both
 * at the same position.
 */
package com.zennetia.android.sdk.vidus.pipeline.output;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Class to hold OSV challenge text node result
 */
@Keep
public class OSVChallengeTextNodeResult extends BaseNodeResult implements Parcelable {
    private int id;
    private int startTime;
    private int stopTime;
    private int textRecordStartTime;
    /**
     * Null until setVideoChallengeText is called; writeString and readString carry a null through
     * the Parcel unchanged.
     */
    private String videoChallengeText;

    public OSVChallengeTextNodeResult() {
    }

    public OSVChallengeTextNodeResult(Parcel in) {
        id = in.readInt();
        startTime = in.readInt();
        stopTime = in.readInt();
        textRecordStartTime = in.readInt();
        videoChallengeText = in.readString();
    }

    public static final Creator<OSVChallengeTextNodeResult> CREATOR = new Creator<OSVChallengeTextNodeResult>() {
        @Override
        public OSVChallengeTextNodeResult createFromParcel(Parcel in) {
            return new OSVChallengeTextNodeResult(in);
        }

        @Override
        public OSVChallengeTextNodeResult[] newArray(int size) {
            return new OSVChallengeTextNodeResult[size];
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

    public int getTextRecordStartTime() {
        return textRecordStartTime;
    }

    public String getVideoChallengeText() {
        return videoChallengeText;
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

    public void setTextRecordStartTime(int textRecordStartTime) {
        this.textRecordStartTime = textRecordStartTime;
    }

    public void setVideoChallengeText(String videoChallengeText) {
        this.videoChallengeText = videoChallengeText;
    }

    /**
     * Example: with only id=7 set, the output is {id=7, startTime=0, stopTime=0,
     * textRecordStartTime=0, videoChallengeText="null"}, since unset ints are 0 and quoted turns a
     * null text into the word null inside quotes.
     */
    @Override
    public String toString() {
        // An unset videoChallengeText is printed as "null".
        return "{" +
                "id=" + id +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", textRecordStartTime=" + textRecordStartTime +
                ", videoChallengeText=" + quoted(videoChallengeText) +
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
        dest.writeInt(textRecordStartTime);
        dest.writeString(videoChallengeText);
    }
}
