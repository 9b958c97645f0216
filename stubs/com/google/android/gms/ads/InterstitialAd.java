// Stand-in for the AdMob SDK: no ad server can be reached here, so a load answers no fill later
// on the main looper, to the listener set by then, and nothing is ever loaded to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        // Only logged; AdMob's loadAd throws if no unit is set.
        Log.d("AdMob", "interstitial unit " + adUnitId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d("AdMob", "interstitial load");
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("AdMob", "interstitial no fill");
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d("AdMob", "interstitial show: nothing loaded");
    }
}
