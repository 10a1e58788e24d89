/*
 * Launches VidusWorkflowActivity with three Intent extras: the stored VidusConfig, a
 * VidusResultReceiver wrapping the caller's callback, and the caller's class name.
 */
package com.zennetia.android.sdk.vidus.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.response.VidusResultCallback;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

import app.sollario.VidusResultReceiver;

@Keep
public class Vidus {
    private VidusConfig vidusConfig;

    public Vidus(VidusConfig vidusConfig) {
        this.vidusConfig = vidusConfig;
    }

    public void start(Context context, VidusResultCallback callback) {
        // Checks config, then callback, then context, so the exception names the first missing
        // one.
        if (this.vidusConfig == null) throw new IllegalArgumentException("instance of VidusConfig is null");
        if (callback == null) throw new IllegalArgumentException("instance of VidusResultCallback is null");
        if (context == null) throw new IllegalArgumentException("instance of Context/Activity is null");

        // new Handler() binds to the calling thread's Looper, so start must run on a thread that
        // has one, such as the main thread.
        VidusResultReceiver vidusResultReceiver = new VidusResultReceiver(new Handler(), callback);
        Intent intent = new Intent(context, VidusWorkflowActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("VIDUS_S", vidusConfig);
        args.putParcelable("VIDUS_CB", vidusResultReceiver);
        args.putString("VIDUS_CN", context.getClass().getName());
        intent.putExtras(args);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the activity, and CLEAR_TOP
        // removes activities above an existing instance.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }
}
