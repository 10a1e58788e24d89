/*
 * Records a PIVC step's result: an id, three time values including the end of speech, the
 * challenge question and answer, two button labels, an image reference id and a display text.
 * Setters fill the fields, and the Parcelable methods carry all ten between components, four ints
 * first and six strings after. toString prints nine of the ten, leaving out displayText, and
 * escapes each string through quoted. The image reference id is read and written through
 * getSetImageReferenceId and setSetImageReferenceId.
 */
package com.zennetia.android.sdk.vidus.pipeline.output;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Class to hold PIVC node result
 */
@Keep
public class PIVCNodeResult extends BaseNodeResult implements Parcelable {
    private int id;
    private int startTime;
    private int stopTime;
    /**
     * A third time value beside startTime and stopTime; it is printed and parcelled right after
     * stopTime.
     */
    private int speechEndTime;
    private String videoChallengeQuestion;
    private String videoChallengeAnswer;
    private String positiveButtonText;
    private String negativeButtonText;
    private String imageReferenceId;
    private String displayText;

    public PIVCNodeResult() {
    }

    /**
     * The order must mirror writeToParcel: four ints, then question, answer, positive label,
     * negative label, image id and display text. All six are strings, so swapping two of them
     * raises no error and simply moves text into the wrong field.
     */
    public PIVCNodeResult(Parcel in) {
        id = in.readInt();
        startTime = in.readInt();
        stopTime = in.readInt();
        speechEndTime = in.readInt();
        videoChallengeQuestion = in.readString();
        videoChallengeAnswer = in.readString();
        positiveButtonText = in.readString();
        negativeButtonText = in.readString();
        imageReferenceId = in.readString();
        displayText = in.readString();
    }

    public static final Creator<PIVCNodeResult> CREATOR = new Creator<PIVCNodeResult>() {
        @Override
        public PIVCNodeResult createFromParcel(Parcel in) {
            return new PIVCNodeResult(in);
        }

        @Override
        public PIVCNodeResult[] newArray(int size) {
            return new PIVCNodeResult[size];
        }
    };

    public String getDisplayText() {
        return displayText;
    }

    public int getId() {
        return id;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    /**
     * Returns imageReferenceId under this name; setSetImageReferenceId is the matching setter.
     */
    public String getSetImageReferenceId() {
        return imageReferenceId;
    }

    public int getSpeechEndTime() {
        return speechEndTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public String getVideoChallengeAnswer() {
        return videoChallengeAnswer;
    }

    public String getVideoChallengeQuestion() {
        return videoChallengeQuestion;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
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

    /**
     * Example: question Is this you?, answer Yes, labels Yes and No, and no image id give a tail
     * of videoChallengeQuestion="Is this you?", videoChallengeAnswer="Yes",
     * positiveButtonText="Yes", negativeButtonText="No", imageReferenceId="null"}. displayText
     * never appears here, but it is still parcelled.
     */
    @Override
    public String toString() {
        // Unset strings are printed as "null".
        return "{" +
                "id=" + id +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", speechEndTime=" + speechEndTime +
                ", videoChallengeQuestion=" + quoted(videoChallengeQuestion) +
                ", videoChallengeAnswer=" + quoted(videoChallengeAnswer) +
                ", positiveButtonText=" + quoted(positiveButtonText) +
                ", negativeButtonText=" + quoted(negativeButtonText) +
                ", imageReferenceId=" + quoted(imageReferenceId) +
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
        dest.writeInt(speechEndTime);
        dest.writeString(videoChallengeQuestion);
        dest.writeString(videoChallengeAnswer);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        dest.writeString(imageReferenceId);
        // displayText is written last, so it is also the last value the Parcel constructor reads.
        dest.writeString(displayText);
    }
}
