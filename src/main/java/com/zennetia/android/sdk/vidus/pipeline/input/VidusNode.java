/*
 * Keeps a workflow's nodes in two structures that addNode updates together. One is a list of ids
 * in the order they were added; the other is a sparse array that maps each id to its node. When
 * parcelled, the id list is written first and then the array. The array writes each node with
 * writeValue, so every node comes back as its own class.
 */
package com.zennetia.android.sdk.vidus.pipeline.input;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.pipeline.SparseArrayParcelable;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;

import java.util.ArrayList;

/**
 * The workflow's nodes: their ids in the order they run, and each node under its id.
 */
@Keep
public class VidusNode implements Parcelable {
    public static final Creator<VidusNode> CREATOR = new Creator<VidusNode>() {
        @Override
        public VidusNode createFromParcel(Parcel source) {
            return new VidusNode(source);
        }

        @Override
        public VidusNode[] newArray(int size) {
            return new VidusNode[size];
        }
    };

    private final ArrayList<Integer> nodeIdList;
    private final SparseArrayParcelable<BaseNode> nodeArray;

    public VidusNode() {
        this(new VidusNodeBuilder());
    }

    public VidusNode(VidusNodeBuilder builder) {
        // The builder's own list and array are taken, not copies, so changes made through either
        // object show in both.
        this.nodeIdList = builder.nodeIdList;
        this.nodeArray = builder.nodeArray;
    }

    @SuppressWarnings("unchecked")
    protected VidusNode(Parcel source) {
        this.nodeIdList = new ArrayList<>();
        source.readList(nodeIdList, Integer.class.getClassLoader());
        // The cast is unchecked: readValue returns whatever writeValue stored, which here is a
        // SparseArrayParcelable.
        this.nodeArray = (SparseArrayParcelable<BaseNode>) source.readValue(SparseArrayParcelable.class.getClassLoader());
    }

    /**
     * Adding an existing id replaces its node in the array but appends the id to the list again,
     * so the list then names it twice.
     */
    public VidusNode addNode(int nodeId, BaseNode baseNode) {
        nodeArray.put(nodeId, baseNode);
        nodeIdList.add(nodeId);
        return this;
    }

    public ArrayList<Integer> getNodeIdList() {
        return nodeIdList;
    }

    public SparseArrayParcelable<BaseNode> getNodeArray() {
        return nodeArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(nodeIdList);
        dest.writeValue(nodeArray);
    }
}
