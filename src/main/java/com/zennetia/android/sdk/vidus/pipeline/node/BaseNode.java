/*
 * Empty supertype that the Parcelable node classes extend and that VidusNodeBuilder stores.
 */
package com.zennetia.android.sdk.vidus.pipeline.node;

import androidx.annotation.Keep;

@Keep
public class BaseNode {
}
