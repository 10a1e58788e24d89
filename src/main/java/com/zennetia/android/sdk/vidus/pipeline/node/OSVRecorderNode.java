/*
 * Parcelable holder for a single recording duration in milliseconds. The duration defaults to
 * 10000, which is 10 seconds, and is written to and read from a Parcel as one int.
 */
package com.zennetia.android.sdk.vidus.pipeline.node;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

public class OSVRecorderNode extends BaseNode implements Parcelable {

    public int videoRecordTime;
    /**
     * Android rebuilds instances through CREATOR, which passes each Parcel to the Parcel
     * constructor.
     */
    public static final Creator<OSVRecorderNode> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new OSVRecorderNode(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new OSVRecorderNode[size];
        }
    };

    public OSVRecorderNode() {
        super();
        this.videoRecordTime = 10000;
    }

    public OSVRecorderNode(Parcel parcel) {
        videoRecordTime = parcel.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Keep
    public OSVRecorderNode setVideoRecordTime(int videoRecordTime) {
        // Accepts whole seconds from 1 to 100 and stores milliseconds, so 30 becomes 30000.
        // Anything outside that range throws IllegalArgumentException.
        if(videoRecordTime <= 0 || videoRecordTime > 100)
            throw new IllegalArgumentException("Invalid Video Settings -> SimpleRecorderNode -> videoRecordTime should be a positive integer between 1 and 100");

        this.videoRecordTime = videoRecordTime * 1000;
        return this;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(videoRecordTime);
    }
}
