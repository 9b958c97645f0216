// Stand-in for the AdMob SDK: the callbacks that the app overrides, each empty by default.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdLeftApplication() {}
    public void onAdClosed() {}
}
