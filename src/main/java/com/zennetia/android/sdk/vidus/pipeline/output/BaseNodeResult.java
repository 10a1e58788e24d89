package com.zennetia.android.sdk.vidus.pipeline.output;

import androidx.annotation.Keep;

/**
 * Base nodes result of Vidus
 */
@Keep
public class BaseNodeResult {
}
