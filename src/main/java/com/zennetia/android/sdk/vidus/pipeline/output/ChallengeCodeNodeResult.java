/*
 * Stores the outcome of a challenge-code step: an id, three time values, the code's display text
 * and the code itself, and a verified flag. Plain setters fill the fields, and toString renders
 * them as a brace-enclosed list of name=value pairs with each string escaped through quoted. The
 * Parcelable methods carry the object between components, and the Parcel constructor and
 * writeToParcel must agree on every position.
 */
package com.zennetia.android.sdk.vidus.pipeline.output;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Class to hold Challenge Code Node result
 */
@Keep
public class ChallengeCodeNodeResult extends BaseNodeResult implements Parcelable {
    private int id;
    private int startTime;
    private int stopTime;
    private int codeRecordStartTime;
    private String videoChallengeCodeText;
    private String videoChallengeCode;
    /**
     * Stays false until setCodeVerified is called; its getter is isCodeVerified().
     */
    private boolean isCodeVerified;

    public ChallengeCodeNodeResult() {
    }

    /**
     * Reads four ints, two strings, then the verified flag as an int, in the order writeToParcel
     * writes them. Both methods must change together.
     */
    public ChallengeCodeNodeResult(Parcel in) {
        id = in.readInt();
        startTime = in.readInt();
        stopTime = in.readInt();
        codeRecordStartTime = in.readInt();
        videoChallengeCodeText = in.readString();
        videoChallengeCode = in.readString();
        // Any nonzero int reads as true, so only an exact 0 gives false.
        isCodeVerified = in.readInt() != 0;
    }

    public static final Creator<ChallengeCodeNodeResult> CREATOR = new Creator<ChallengeCodeNodeResult>() {
        @Override
        public ChallengeCodeNodeResult createFromParcel(Parcel in) {
            return new ChallengeCodeNodeResult(in);
        }

        @Override
        public ChallengeCodeNodeResult[] newArray(int size) {
            return new ChallengeCodeNodeResult[size];
        }
    };

    public int getCodeRecordStartTime() {
        return codeRecordStartTime;
    }

    public int getId() {
        return id;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public String getVideoChallengeCode() {
        return videoChallengeCode;
    }

    public String getVideoChallengeCodeText() {
        return videoChallengeCodeText;
    }

    public boolean isCodeVerified() {
        return isCodeVerified;
    }

    public void setCodeRecordStartTime(int codeRecordStartTime) {
        this.codeRecordStartTime = codeRecordStartTime;
    }

    public void setCodeVerified(boolean codeVerified) {
        isCodeVerified = codeVerified;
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

    public void setVideoChallengeCode(String videoChallengeCode) {
        this.videoChallengeCode = videoChallengeCode;
    }

    public void setVideoChallengeCodeText(String videoChallengeCodeText) {
        this.videoChallengeCodeText = videoChallengeCodeText;
    }

    /**
     * Example: id=2, startTime=0, stopTime=5, codeRecordStartTime=1, text Say the code, code 4711
     * and verified true give {id=2, startTime=0, stopTime=5, codeRecordStartTime=1,
     * videoChallengeCodeText="Say the code", videoChallengeCode="4711", isCodeVerified='true'};
     * only the flag is wrapped in single quotes.
     */
    @Override
    public String toString() {
        // Strings are JSON-quoted in the output, and unset ones appear as "null".
        return "{" +
                "id=" + id +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", codeRecordStartTime=" + codeRecordStartTime +
                ", videoChallengeCodeText=" + quoted(videoChallengeCodeText) +
                ", videoChallengeCode=" + quoted(videoChallengeCode) +
                ", isCodeVerified='" + isCodeVerified + '\'' +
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
        dest.writeInt(codeRecordStartTime);
        dest.writeString(videoChallengeCodeText);
        dest.writeString(videoChallengeCode);
        // Writes 1 or 0, so the constructor's != 0 test restores the same flag.
        dest.writeInt(isCodeVerified ? 1 : 0);
    }
}
