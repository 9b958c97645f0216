// Stand-in for the Facebook SDK's app events: its server can't be reached here, so it only logs.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        // Only logs; Facebook records the activation.
        Log.d("Facebook", "app activate");
    }

    public static void deactivateApp(Context context) {
        Log.d("Facebook", "app deactivate");
    }
}
