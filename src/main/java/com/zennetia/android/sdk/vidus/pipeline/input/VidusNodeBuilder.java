/*
 * Collects pipeline nodes by integer id for VidusNode. addNode puts each node in the sparse array
 * and appends its id to nodeIdList, so the list keeps call order, repeats included. build passes
 * the builder itself to the VidusNode constructor.
 */
package com.zennetia.android.sdk.vidus.pipeline.input;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.pipeline.SparseArrayParcelable;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;

import java.util.ArrayList;

@Keep
public class VidusNodeBuilder {

    public ArrayList<Integer> nodeIdList;
    public SparseArrayParcelable<BaseNode> nodeArray;

    public VidusNodeBuilder() {

        nodeArray = new SparseArrayParcelable<>();
        nodeIdList = new ArrayList<>();
    }

    public VidusNodeBuilder addNode(int nodeId, BaseNode baseNode) {
        nodeArray.put(nodeId, baseNode);
        nodeIdList.add(nodeId);
        return this;
    }

    public VidusNode build() {
        return new VidusNode(this);
    }
}
