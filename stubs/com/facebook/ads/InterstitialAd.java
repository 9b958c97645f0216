// Stand-in for Facebook Audience Network: no ad server can be reached here, so a load answers
// onError with no fill later on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.d("Facebook", "interstitial load " + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("Facebook", "interstitial error: no fill");
            // Always no fill, so onAdLoaded and onInterstitialDisplayed never come, unlike
            // Facebook's.
            if (listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }

    public void show() {
        // Shows nothing.
        Log.d("Facebook", "interstitial show: nothing loaded");
    }

    public void destroy() {
        Log.d("Facebook", "interstitial destroy");
    }
}
