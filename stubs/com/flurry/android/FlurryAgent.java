// Stand-in for the Flurry analytics SDK: its server can't be reached here, so it only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    public static void init(Context context, String apiKey) {
        // Only logs; Flurry starts a session.
        Log.d("Flurry", "init " + apiKey);
    }
}
