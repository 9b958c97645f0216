/*
 * Starts Flurry analytics and OneSignal push notifications once, when the process starts and
 * before any activity is created.
 */
package es.lorrevio.lockscreen;

import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        // Enable push notifications
        OneSignal.startInit(this)
                .init();
    }

}
