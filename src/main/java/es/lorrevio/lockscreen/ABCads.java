/*
 * Wraps the ads, the rate and exit prompts and a cookie notice for one Activity. Interstitials
 * come from a cached AdMob ad, or else from a chain of Facebook, then Appnext, then AppBrain,
 * where each network is asked only from the error callback of the one before. Banners load AdMob
 * into a given view. On failure, a Facebook banner is pinned to the bottom of the activityLayout
 * RelativeLayout, and an AppBrain banner is added on top of it if Facebook fails too. The "rate"
 * preference is shared by isRated, rateApp and the exit dialog, and finish() releases the Facebook
 * ads and any pending rate timer.
 */
package es.lorrevio.lockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.TimeZone;

/**
 * One instance serves one Activity; the constructor starts the AdMob interstitial, so
 * ads_interstitial relies on construction having run first.
 */
public class ABCads {
    Activity activity;
    /**
     * Kept in a field so finish() can cancel a rate prompt that has not fired yet.
     */
    CountDownTimer rateTimer;

    InterstitialAd interstitial;// Interstitial admob
    AdRequest adRequest;

    com.facebook.ads.InterstitialAd interstitialFb;// Interstitial facebook
    AdView bannerFb;// Banner facebook
    AppBrainBanner bannerAppbrain;// Banner appbrain
    int layout_id;

    /**
     * Resource id of the RelativeLayout that the fallback banners are added to and removed from in
     * ads_banner.
     */
    int activityLayout;
    ABCADS cross5_adunit;
    /**
     * Set as soon as a rate prompt is scheduled, which makes isRated false for the rest of this
     * instance, so one instance asks at most once.
     */
    boolean rated_today=false;


    /**
     * Starts caching the interstitial, which puts up a progress dialog until the first load
     * succeeds or fails; AppBrain is initialised before any fallback can call it.
     */
    public ABCads(final Activity activity, int ActivityLayout) {
        super();
        this.activity = activity;
        activityLayout=ActivityLayout;
        ads_cacheInterstitial();
        AppBrain.init(activity);

    }

    /**
     * The progress dialog is indeterminate and blocks the screen; the listener dismisses it on
     * both load success and load failure, so a failed request does not leave it up.
     */
    public void ads_cacheInterstitial(){
        final ProgressDialog proDialog = ProgressDialog.show(activity, "", "     ", true);
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Requesting again after a close keeps one ad ready for the next ads_interstitial
                // call.
                requestNewInterstitial();
            }
            @Override
            public void onAdLoaded() {

                if(proDialog!=null)
                    proDialog.dismiss();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {

                if(proDialog!=null)
                    proDialog.dismiss();
            }
        });
    }

    /**
     * Builds a fresh default request on every load and keeps the latest one in the adRequest
     * field.
     */
    private void requestNewInterstitial() {

        adRequest = new AdRequest.Builder()
                .build();

        interstitial.loadAd(adRequest);
    }

    /**
     * Does nothing unless a foreground process of this package is running. A loaded AdMob ad is
     * shown at once; otherwise the ad shows later from whichever network's load callback succeeds
     * first.
     */
    public void ads_interstitial(){

        if(this.isAppOnForeground(this.activity)){
            if(interstitial.isLoaded()){
                interstitial.show();
            }
            else {
                // Only the latest Facebook interstitial is kept, so the previous one is released.
                if (interstitialFb != null)
                    interstitialFb.destroy();
                // A new Facebook interstitial is created on each call that finds AdMob not loaded.
                interstitialFb = new com.facebook.ads.InterstitialAd(activity, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

                // Set listeners for the Interstitial Ad
                interstitialFb.setAdListener(new InterstitialAdListener() {


                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The Appnext interstitial lives only in this callback; a new one is made
                        // for each Facebook error.
                        final Interstitial interstitialAppnext = new Interstitial(activity, "YOUR_APPNEXT_PLACEMENT_ID");

                        // Its callbacks are attached after loading has started.
                        interstitialAppnext.loadAd(); // starts loading an ad

                        interstitialAppnext.setOnAdLoadedCallback(new OnAdLoaded() {
                            @Override
                            public void adLoaded() {
                                interstitialAppnext.showAd();
                            }
                        });
                        interstitialAppnext.setOnAdErrorCallback(new OnAdError() {
                            @Override
                            public void adError(String action) {
                                // Last step of the chain; no further fallback follows an AppBrain
                                // failure.
                                AppBrain.getAds().showInterstitial(activity);
                            }
                        });

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d("CRACK","2");
                        // Show the ad when it's loaded
                        interstitialFb.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }
                });

                // Load the interstitial ad
                interstitialFb.loadAd();
                Log.d("CRACK","0");
            }

        }




    }
    /**
     * Takes the splash's icons away when the layout named by layout_id is there.
     */
    public void remove_splashicons(){
        // findViewById gives null when the id is not in the current view tree, and the null check
        // turns that case into a no-op.
        View icons = activity.findViewById(layout_id);
        if (icons != null)
            icons.setVisibility(View.GONE);
    }
    /**
     * The dialog is not cancelable, so it closes only through one of its three buttons. It is
     * shown offsetTime milliseconds later through a Handler bound to the calling thread's Looper;
     * for example, 0 shows it on the next pass of that loop.
     */
    public void showExitDialog(int offsetTime){
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage("Are you sure you want to exit?");
        alert.setCancelable(false);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        alert.setNeutralButton("RATE App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="+activity.getApplicationContext().getPackageName()));
                activity.startActivity(intent);
                // Uses the same file and key that isRated reads; storing false stops rateApp from
                // scheduling any further prompt, even in later runs.
                SharedPreferences pref = activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("rate",false);
                editor.commit();//Guardamos
            }
        });
        // A null listener just closes the dialog.
        alert.setNegativeButton("No", null);
        Handler handler= new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        },offsetTime);
    }

    /**
     * layID must name an AdMob AdView in the current layout; a fallback chain starts only when its
     * load fails.
     */
    public void ads_banner(int layID){

        com.google.android.gms.ads.AdView adView_admob = this.activity.findViewById(layID);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The listener is attached after the request is sent.
        adView_admob.loadAd(adRequest);
        adView_admob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("CRACK","banner_fb");
                // Code to be executed when an ad request fails.
                // A later failure, as on a refresh, replaces the fallback banners placed before.
                if (bannerFb != null) {
                    // Clears the banners left by an earlier failure before adding new ones, so
                    // repeated failures do not stack Facebook views.
                    RelativeLayout layout = activity.findViewById(activityLayout);
                    layout.removeView(bannerFb);
                    layout.removeView(bannerAppbrain);
                    bannerFb.destroy();
                }
                // A 50dp-high Facebook banner is used as the first fallback.
                bannerFb = new AdView(activity, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

                RelativeLayout relativelayout = activity.findViewById(activityLayout);
                RelativeLayout.LayoutParams lytParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Pins the banner to the bottom edge of the RelativeLayout, over whatever content
                // sits there.
                lytParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                relativelayout.addView(bannerFb,lytParams);

                // Set a listener to get notified on changes or when the user interact with the ad.
                bannerFb.setAdListener(new com.facebook.ads.AdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                       // The AppBrain banner goes in the same bottom position; the failed Facebook
                       // view stays in the layout beneath it.
                       bannerAppbrain = new AppBrainBanner(activity);

                        RelativeLayout relativelayout = activity.findViewById(activityLayout);
                        RelativeLayout.LayoutParams lytParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lytParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                        relativelayout.addView(bannerAppbrain,lytParams);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }
                });

                // Request an ad
                bannerFb.loadAd();




            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }

        });


    }

    /**
     * True means a prompt may still be shown: the stored flag still has its default of true, and
     * this instance has not scheduled a prompt yet.
     */
    public boolean isRated(){
        SharedPreferences pref = activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        return pref.getBoolean("rate",true) && !rated_today;
    }
    /**
     * Example: rateApp(5000) with the flag unset starts a timer whose tick interval equals its
     * length, so onTick does nothing and onFinish shows the dialog after 5 s. A second call then
     * returns at once, because rated_today is already true.
     */
    public void  rateApp( int pMilliseconds){
        final SharedPreferences pref = activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        if (isRated()){
            rateTimer = new CountDownTimer(pMilliseconds,pMilliseconds){
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.rate_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                                // Yes opens the store page and clears the flag for good. No leaves
                                // the flag set, so a new ABCads instance may ask again.
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id="+activity.getApplicationContext().getPackageName()));
                                    activity.startActivity(intent);

                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("rate",false);
                                    editor.commit();//Guardamos
                                }
                            })
                            .setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            };
            rateTimer.start();
            // Set when the prompt is scheduled, not when it is shown, so a timer cancelled by
            // finish() still counts as this instance's one prompt.
            rated_today=true;
        }
    }
    /**
     * Scans the running processes for one marked foreground whose name equals the package name
     * exactly, so a process named with a suffix after the package does not count. A null process
     * list gives false.
     */
    private boolean isAppOnForeground(Context context) {
        // True if a foreground process of this package is running
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return result;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                result = true;
            }
        }

        return result;
    }
    public enum ABCADS {
        BANNER,INTERSTITIAL,TRANSPARENT,LOADING_AD
    }

    /**
     * Two-letter codes checked by name; contains is a case-insensitive linear scan, so "es"
     * matches ES.
     */
    private enum EUCountry {
        AT,
        BE,
        BG,
        HR,
        CY,
        CZ,
        DK,
        EE,
        FI,
        FR,
        DE,
        GR,
        HU,
        IE,
        IT,
        LV,
        LT,
        LU,
        MT,
        NL,
        PL,
        PT,
        RO,
        SK,
        SI,
        ES,
        SE,
        GB,
        GF,
        PF,
        TF,
        EL,
        UK,
        ME,
        IS,
        AL,
        RS,
        TR,
        MK;
        public static boolean contains(String value) {
            for (EUCountry uc : EUCountry.values()) {
                if (uc.name().equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Runs three checks in order and returns true at the first one that matches the list. It
     * returns false only when all three ran without exception and none matched. Example: SIM "fr"
     * gives true at once, while a time zone of "America/New_York" with no earlier failure gives
     * false.
     */
    public boolean isEU(Activity mContext) {
        // Assumed EU when any check fails and none matched
        boolean isEU = true;
        boolean failed = false;
        //Method 1: Check for GSM (SIM card)
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2 && EUCountry.contains(simCountry.toUpperCase())) { //SIM country code is available
                return isEU;
            }
        } catch (Exception e) {
            failed = true;
        }
        //Method 2: Check network country (skipped on CDMA and without phone radio)
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is read only when the phone type is neither CDMA nor none.
            if ((tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)&&(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2
                        && EUCountry.contains(networkCountry.toUpperCase())){ //network country code is available
                    return isEU;
                }
            }
        } catch (Exception e) {
            failed = true;
        }
        //Method 3: Check based on current time zone
        try {
            String id = TimeZone.getDefault().getID().toLowerCase();
            // Short ids such as "utc" or "gmt" carry no region, so they count as a failed check.
            if (id.length() < 10) {
                failed = true;
            } else if (id.contains("euro")) {
                return isEU;
            }
        } catch (Exception e) {
            failed = true;
        }
        // A failure in any check keeps the default of true.
        if (!failed)
            isEU = false;
        return isEU;
        
    }
    /**
     * Shows the notice only while isFirstRun is still true in its own preferences file, and only
     * when isEU returns true. Users outside the EU keep isFirstRun true, so isEU runs again on
     * every call.
     */
    public void showCookies(){
        final SharedPreferences settings = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);

        if (settings.getBoolean("isFirstRun", true)) {
            if (isEU(activity)){
                final TextView textView = new TextView(activity);
                textView.setText(R.string.cookies_msg);
                // Makes any links in the string resource clickable.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("Cookies")
                        .setView(textView)
                        .setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The dialog cannot be cancelled, so OK is the only way to
                                        // close it and the only place the flag is cleared.
                                        settings.edit().putBoolean("isFirstRun", false)
                                                .commit();
                                    }
                                })
                        .show();

            }

        }
    }

    /**
     * Call this when the activity is torn down. It destroys the Facebook banner and interstitial
     * and cancels a pending rate prompt; the AdMob and AppBrain objects are not released here.
     */
    public void finish(){
        if (bannerFb != null)
            bannerFb.destroy();
        if (interstitialFb != null)
            interstitialFb.destroy();
        if (rateTimer != null)
            rateTimer.cancel();
    }
}
