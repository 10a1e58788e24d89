/*
 * Reports whether the device's active network is connected or connecting, using
 * ConnectivityManager's active NetworkInfo. A null Context, no ConnectivityManager or no active
 * network each yield false.
 */
package com.zennetia.android.sdk.vidus.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Keep;

@Keep public class VidusNetworkUtils {
    public static boolean isNetworkAvailable(Context c) {
        boolean active = false;
        if (c != null) {
            ConnectivityManager connMgr =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMgr != null) {
                NetworkInfo info = connMgr.getActiveNetworkInfo();

                if (info != null && info.isConnectedOrConnecting()) {
                    active = true;
                }
            }
        }
        return active;
    }
}
