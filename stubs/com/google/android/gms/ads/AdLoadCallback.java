// Stand-in for Google Mobile Ads, which does not resolve here; ad services are not rebuilt (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Answers a load later, on the main thread: the ad when the device is online, else an error that says why. */
    public static <AdT> void deliver(Context context, AdLoadCallback<AdT> callback, AdT ad) {
        // The library's AdLoadCallback has no such method. Here, the outcome rests only on
        // connectivity.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError("No ad: the device is offline."));
            }
        });
    }
}
