/*
 * Holds one node's result as an id, three start/stop/speech-end integers and seven text fields,
 * and carries it across Android Parcels. The Parcel constructor and writeToParcel must keep the
 * same field order, and CREATOR lets the framework rebuild instances from that stream. The getters
 * and setters only read and write the fields, with no range or null checks.
 */
package com.zennetia.android.sdk.vidus.pipeline.output;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class PIVNodeResult extends BaseNodeResult implements Parcelable{
    /**
     * Android finds this field by its exact name CREATOR when unparceling. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of the given size whose
     * slots are all null.
     */
    public static final Creator<PIVNodeResult> CREATOR = new Creator<PIVNodeResult>() {
        @Override public PIVNodeResult createFromParcel(Parcel parcel) {
            return new PIVNodeResult(parcel);
        }

        @Override public PIVNodeResult[] newArray(int size) {
            return new PIVNodeResult[size];
        }
    };
    private int id;
    /**
     * startTime, stopTime and speechEndTime are plain ints with no unit or ordering enforced here,
     * and the setters accept any value, including negative ones.
     */
    private int startTime;
    private int stopTime;
    private int speechEndTime;
    private String videoChallengeQuestion;
    private String videoChallengeAnswer;
    private String positiveButtonText;
    private String negativeButtonText;
    private String videoChallengeTextToSpeak;
    private String fallbackVideoChallengeTextToSpeak;
    private String imageReferenceId;

    /**
     * Leaves every int field at 0 and every String field null until the setters fill them.
     */
    public PIVNodeResult() {
    }

    /**
     * Reads four ints, then seven Strings, in exactly the order writeToParcel writes them.
     * Swapping any two reads would silently shift values into the wrong fields; for example,
     * startTime would receive stopTime's value. A null String written by writeString comes back as
     * null.
     */
    public PIVNodeResult(Parcel in) {
       this.id = in.readInt();
       this.startTime = in.readInt();
       this.stopTime = in.readInt();
       this.speechEndTime = in.readInt();
       this.videoChallengeQuestion = in.readString();
       this.videoChallengeAnswer = in.readString();
       this.positiveButtonText = in.readString();
       this.negativeButtonText = in.readString();
       this.videoChallengeTextToSpeak = in.readString();
       this.fallbackVideoChallengeTextToSpeak = in.readString();
       this.imageReferenceId = in.readString();
    }

    public String getFallbackVideoChallengeTextToSpeak() {
        return this.fallbackVideoChallengeTextToSpeak;
    }

    public int getId() {
        return this.id;
    }

    public String getNegativeButtonText() {
        return this.negativeButtonText;
    }

    public String getPositiveButtonText() {
        return this.positiveButtonText;
    }

    /**
     * The getter and setter use the name SetImageReferenceId while the field is imageReferenceId,
     * and toString labels it imageReferenceId.
     */
    public String getSetImageReferenceId() {
        return this.imageReferenceId;
    }

    public int getSpeechEndTime() {
        return this.speechEndTime;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public int getStopTime() {
        return this.stopTime;
    }

    public String getVideoChallengeAnswer() {
        return this.videoChallengeAnswer;
    }

    public String getVideoChallengeQuestion() {
        return this.videoChallengeQuestion;
    }

    public String getVideoChallengeTextToSpeak() {
        return this.videoChallengeTextToSpeak;
    }

    public void setFallbackVideoChallengeTextToSpeak(String fallbackVideoChallengeTextToSpeak) {
        this.fallbackVideoChallengeTextToSpeak = fallbackVideoChallengeTextToSpeak;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setSetImageReferenceId(String imageReferenceId) {
        this.imageReferenceId = imageReferenceId;
    }

    public void setSpeechEndTime(int speechEndTime) {
        this.speechEndTime = speechEndTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public void setVideoChallengeAnswer(String videoChallengeAnswer) {
        this.videoChallengeAnswer = videoChallengeAnswer;
    }

    public void setVideoChallengeQuestion(String videoChallengeQuestion) {
        this.videoChallengeQuestion = videoChallengeQuestion;
    }

    public void setVideoChallengeTextToSpeak(String videoChallengeTextToSpeak) {
        this.videoChallengeTextToSpeak = videoChallengeTextToSpeak;
    }

    /**
     * String fields are JSON-quoted, and a null prints as "null". Example: {id=2,
     * startTime=0, stopTime=5000, speechEndTime=0, videoChallengeQuestion="null", ...}.
     */
    @Override public String toString() {
        return new StringBuilder().append("{id=").append(this.id).append(", startTime=").append(this.startTime).append(", stopTime=").append(this.stopTime).append(", speechEndTime=").append(this.speechEndTime).append(", videoChallengeQuestion=").append(quoted(this.videoChallengeQuestion))
                .append(", videoChallengeAnswer=").append(quoted(this.videoChallengeAnswer)).append(", positiveButtonText=").append(quoted(this.positiveButtonText)).append(", negativeButtonText=").append(quoted(this.negativeButtonText))
                .append(", videoChallengeTextToSpeak=").append(quoted(this.videoChallengeTextToSpeak)).append(", fallbackVideoChallengeTextToSpeak=").append(quoted(this.fallbackVideoChallengeTextToSpeak)).append(", imageReferenceId=")
                .append(quoted(this.imageReferenceId)).append('}').toString();
    }

    /**
     * No field is a file descriptor, so there are no special contents to flag.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes only the eleven fields declared here, ints first and then Strings, matching the
     * Parcel constructor, and ignores the flags argument. A new field must go at the same position
     * in both methods.
     */
    @Override public void writeToParcel(Parcel destParcel, int flags) {
        destParcel.writeInt(this.id);
        destParcel.writeInt(this.startTime);
        destParcel.writeInt(this.stopTime);
        destParcel.writeInt(this.speechEndTime);
        destParcel.writeString(this.videoChallengeQuestion);
        destParcel.writeString(this.videoChallengeAnswer);
        destParcel.writeString(this.positiveButtonText);
        destParcel.writeString(this.negativeButtonText);
        destParcel.writeString(this.videoChallengeTextToSpeak);
        destParcel.writeString(this.fallbackVideoChallengeTextToSpeak);
        destParcel.writeString(this.imageReferenceId);
    }
}
