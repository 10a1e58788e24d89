/*
 * Stores a workflow node's place in the run as an immutable value that can pass through a Parcel.
 * The four values are whether the node is first, whether it is last, its zero-based index and the
 * total node count. All four are set once in the constructor and only read afterwards.
 */
package com.zennetia.android.sdk.vidus.pipeline.input;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a node stands in the workflow: first, last, its zero-based position and the node count.
 */
public class NodeOptions implements Parcelable {
    public static final Creator<NodeOptions> CREATOR = new Creator<NodeOptions>() {
        @Override
        public NodeOptions createFromParcel(Parcel source) {
            return new NodeOptions(source);
        }

        @Override
        public NodeOptions[] newArray(int size) {
            return new NodeOptions[size];
        }
    };

    private final boolean initialNode;
    private final boolean finalNode;
    private final int nodePosition;
    private final int nodeListSize;

    public NodeOptions(boolean initialNode, boolean finalNode, int nodePosition, int nodeListSize) {
        this.initialNode = initialNode;
        this.finalNode = finalNode;
        this.nodePosition = nodePosition;
        this.nodeListSize = nodeListSize;
    }

    protected NodeOptions(Parcel source) {
        // Reads the fields in the same order writeToParcel wrote them. Java evaluates arguments
        // left to right, so swapping two arguments would mix up the flags or the ints.
        this(source.readByte() != 0, source.readByte() != 0, source.readInt(), source.readInt());
    }

    public boolean isInitialNode() {
        return initialNode;
    }

    public boolean isFinalNode() {
        return finalNode;
    }

    public int getNodePosition() {
        return nodePosition;
    }

    public int getNodeListSize() {
        return nodeListSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 for true and 0 for false, and read back as true
        // for any nonzero byte.
        dest.writeByte((byte) (initialNode ? 1 : 0));
        dest.writeByte((byte) (finalNode ? 1 : 0));
        dest.writeInt(nodePosition);
        dest.writeInt(nodeListSize);
    }
}
