// Stand-in for the AppBrain SDK: no ad server can be reached here, so an interstitial shows
// nothing.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class AppBrain {
    public interface AdService {
        boolean showInterstitial(Context context);
    }

    private static final AdService ADS = context -> {
        Log.d("AppBrain", "interstitial: no ad to show");
        // Always false; the real call can show an ad.
        return false;
    };

    public static void init(Context context) {
        Log.d("AppBrain", "init");
    }

    public static AdService getAds() {
        return ADS;
    }
}
