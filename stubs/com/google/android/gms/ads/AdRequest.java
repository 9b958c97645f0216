// Stand-in for the AdMob SDK: no ad server can be reached here, so every request answers no fill.
package com.google.android.gms.ads;

import android.util.Log;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            Log.d("AdMob", "request built");
            return new AdRequest();
        }
    }
}
