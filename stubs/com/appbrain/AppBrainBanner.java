// Stand-in for the AppBrain SDK: an empty banner view, as no ad server can be reached here.
package com.appbrain;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AppBrainBanner extends View {
    public AppBrainBanner(Context context) {
        super(context);
        // Loads no ad, unlike AppBrain's banner.
        Log.d("AppBrain", "banner");
    }
}
