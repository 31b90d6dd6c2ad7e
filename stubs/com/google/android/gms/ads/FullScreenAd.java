// Stand-in for Google Mobile Ads, which does not resolve here; ad services are not rebuilt (see README).
package com.google.android.gms.ads;

/** What an interstitial and a rewarded ad share: showing calls the content callback as a real ad does. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Both callbacks fire before show returns; the SDK reports dismissal later, when the user
     * closes the ad.
     */
    protected void present(Runnable whileShown) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        whileShown.run();
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
