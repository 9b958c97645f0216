// Stand-in for the Appnext SDK: no ad server can be reached here, so a load answers adError with
// no ads later on the main looper, to the callback set by then.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        Log.d("Appnext", "interstitial load " + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("Appnext", "interstitial error: No Ads");
            // Always an error; onAdLoaded is never called, unlike a real fill.
            if (onAdError != null) onAdError.adError("No Ads");
        });
    }

    public void showAd() {
        // Shows nothing, unlike Appnext's showAd.
        Log.d("Appnext", "interstitial show: nothing loaded");
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }
}
