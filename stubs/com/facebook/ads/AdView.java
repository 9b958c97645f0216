// Stand-in for Facebook Audience Network: an empty banner view whose load answers onError with no
// fill later on the main looper, as no ad server can be reached here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        Log.d("Facebook", "banner " + placementId + " " + adSize);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.d("Facebook", "banner load");
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("Facebook", "banner error: no fill");
            // Always no fill; Facebook's view can load and show an ad.
            if (listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }

    public void destroy() {
        Log.d("Facebook", "banner destroy");
    }
}
