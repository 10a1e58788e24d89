/*
 * Records an OSV recorder step's result as three ints: an id, a start time and a stop time. The
 * object can be built empty and filled by setters, built in one call from all three values, or
 * rebuilt from a Parcel. toString prints the three values as a brace-enclosed list and has no
 * strings to escape.
 */
package com.zennetia.android.sdk.vidus.pipeline.output;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Class to hold OSV Recorder node result
 */
@Keep
public class OSVRecorderNodeResult extends BaseNodeResult implements Parcelable {
    private int id;
    private int startTime;
    private int stopTime;

    public OSVRecorderNodeResult() {
    }

    /**
     * Sets all three fields at once, in the same id, start, stop order that the Parcel uses.
     */
    public OSVRecorderNodeResult(int id, int startTime, int stopTime) {
        this.id = id;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    /**
     * Reads id, startTime and stopTime in writeToParcel's order; any extra field must be added to
     * both methods at the same place.
     */
    public OSVRecorderNodeResult(Parcel in) {
        id = in.readInt();
        startTime = in.readInt();
        stopTime = in.readInt();
    }

    public static final Creator<OSVRecorderNodeResult> CREATOR = new Creator<OSVRecorderNodeResult>() {
        @Override
        public OSVRecorderNodeResult createFromParcel(Parcel in) {
            return new OSVRecorderNodeResult(in);
        }

        @Override
        public OSVRecorderNodeResult[] newArray(int size) {
            return new OSVRecorderNodeResult[size];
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

    public void setId(int id) {
        this.id = id;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Example: new OSVRecorderNodeResult(3, 100, 2500) prints {id=3, startTime=100,
     * stopTime=2500}.
     */
    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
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
    }
}
