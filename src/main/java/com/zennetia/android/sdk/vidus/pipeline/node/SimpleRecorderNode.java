/*
 * Holds one recording length in milliseconds for a recorder step; it is set in seconds and carried
 * between components as a Parcelable.
 */
package com.zennetia.android.sdk.vidus.pipeline.node;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Model class for Capturing events
 * Records Video of user, the time of recording can be configured.(Max value is 100 seconds)
 */
public class SimpleRecorderNode extends BaseNode implements Parcelable {
    /**
     * In milliseconds; stays 10000 until setVideoRecordTime is called.
     */
    public int videoRecordTime = 10000;

    public SimpleRecorderNode() {
    }

    public SimpleRecorderNode(Parcel in) {
        videoRecordTime = in.readInt();
    }

    public static final Creator<SimpleRecorderNode> CREATOR = new Creator<SimpleRecorderNode>() {
        @Override
        public SimpleRecorderNode createFromParcel(Parcel in) {
            return new SimpleRecorderNode(in);
        }

        @Override
        public SimpleRecorderNode[] newArray(int size) {
            return new SimpleRecorderNode[size];
        }
    };

    @Keep // To keep this while optimizing
    public SimpleRecorderNode setVideoRecordTime(int videoRecordTime) {
        // Takes seconds and stores milliseconds: 30 becomes 30000, while 0, negatives and anything
        // above 100 become 5000. The cap at 100 keeps the product at no more than 100000, far from
        // int overflow.
        this.videoRecordTime = videoRecordTime <= 0 || videoRecordTime > 100 ? 5 * 1000 : videoRecordTime * 1000;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoRecordTime);
    }
}
