// Stand-in for the AdMob SDK: an empty banner view whose load answers no fill later on the main
// looper, as no ad server can be reached here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Size and unit unchecked; AdMob's loadAd throws without them.
        Log.d("AdMob", "banner load");
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("AdMob", "banner no fill");
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }
}
