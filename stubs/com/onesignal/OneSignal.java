// Stand-in for the OneSignal push SDK: its server can't be reached here, so it only logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal {
    public static class Builder {
        public void init() {
            // Only logs; registers no push subscription.
            Log.d("OneSignal", "init");
        }
    }

    public static Builder startInit(Context context) {
        Log.d("OneSignal", "startInit " + context.getPackageName());
        return new Builder();
    }
}
