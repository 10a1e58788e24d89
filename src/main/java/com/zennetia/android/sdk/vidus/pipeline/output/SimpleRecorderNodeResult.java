/*
 * Holds a node result as an id plus start and stop integers and moves it through Android Parcels.
 * writeToParcel and the Parcel constructor share the order id, startTime, stopTime, and CREATOR
 * rebuilds instances from that stream.
 */
package com.zennetia.android.sdk.vidus.pipeline.output;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class SimpleRecorderNodeResult extends BaseNodeResult implements Parcelable {
    public static final Creator<SimpleRecorderNodeResult> CREATOR = new Creator<SimpleRecorderNodeResult>() {
        @Override
        public SimpleRecorderNodeResult createFromParcel(Parcel in) {
            return new SimpleRecorderNodeResult(in);
        }

        @Override
        public SimpleRecorderNodeResult[] newArray(int size) {
            return new SimpleRecorderNodeResult[size];
        }
    };
    private int id;
    private int startTime;
    private int stopTime;

    public SimpleRecorderNodeResult() {
    }

    /**
     * Stores the values as given; nothing checks that stopTime is not below startTime.
     */
    public SimpleRecorderNodeResult(int id, int startTime, int stopTime) {
        this.id = id;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    /**
     * Must read in the same order writeToParcel writes. Reading stopTime before startTime would
     * swap the two values, so 0 and 5000 would come back reversed.
     */
    public SimpleRecorderNodeResult(Parcel in) {
        id = in.readInt();
        startTime = in.readInt();
        stopTime = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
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

    /**
     * Prints, for example, {id=1, startTime=0, stopTime=5000} for the field values 1, 0 and 5000.
     */
    @Override public String toString() {
        return new StringBuilder().append("{id=").append(this.id).append(", startTime=").append(this.startTime).append(", stopTime=").append(this.stopTime).append('}').toString();
    }
}
