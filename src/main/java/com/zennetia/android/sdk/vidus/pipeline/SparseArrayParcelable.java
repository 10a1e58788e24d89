package com.zennetia.android.sdk.vidus.pipeline;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * A SparseArray that goes through a Parcel: each key with its value (a node or a node result,
 * written with Parcel.writeValue, so each keeps its own class).
 */
public class SparseArrayParcelable<T> extends SparseArray<T> implements Parcelable {
    public static final Creator<SparseArrayParcelable> CREATOR = new Creator<SparseArrayParcelable>() {
        @Override
        public SparseArrayParcelable createFromParcel(Parcel source) {
            return new SparseArrayParcelable(source);
        }

        @Override
        public SparseArrayParcelable[] newArray(int size) {
            return new SparseArrayParcelable[size];
        }
    };

    public SparseArrayParcelable() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected SparseArrayParcelable(Parcel source) {
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            int key = source.readInt();
            put(key, (T) source.readValue(SparseArrayParcelable.class.getClassLoader()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (int i = 0; i < size(); i++) {
            dest.writeInt(keyAt(i));
            dest.writeValue(valueAt(i));
        }
    }
}
