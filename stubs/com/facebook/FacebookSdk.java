// Stand-in for the Facebook SDK: its server can't be reached here, so it only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // Only logs, unlike Facebook's initializer.
        Log.d("Facebook", "sdk initialized for " + context.getPackageName());
    }
}
