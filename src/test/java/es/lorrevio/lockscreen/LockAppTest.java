/*
 * Drives LockApp through Robolectric, from launch to the game, the ads, the dialogs and teardown.
 * Within one test, SharedPreferences and the list of shown dialogs outlive each activity, so tests
 * launch again to see what a second or third run does. The ad SDK classes post every no-fill
 * answer to the main looper. Nothing they trigger, and none of LockApp's timers, runs until idle
 * moves the looper clock. Tests read state after the fact: the phoneState text, the last alert
 * shown, and log lines grouped by tag.
 */
package es.lorrevio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrainBanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Each job of the app, run through LockApp as the host starts it. No test lets the unlock blink
 * finish or taps Yes in the exit dialog: both end the process.
 */
@RunWith(RobolectricTestRunner.class)
public class LockAppTest {
    /**
     * This is captured when JUnit builds the test instance, before the test body can call
     * TimeZone.setDefault.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * This holds only the newest launch. Pause, resume and destroy in a test act on that activity,
     * while earlier ones stay alive but untouched.
     */
    private ActivityController<LockApp> controller;

    @After
    public void restoreTimeZone() {
        // The default zone is JVM-wide, so without this a Madrid or UTC zone would leak into later
        // tests' date and isEU checks.
        TimeZone.setDefault(zone);
    }

    private LockApp launch() {
        // setup runs create, start and resume and makes the window visible, so onResume has
        // already read the settings when launch returns.
        controller = Robolectric.buildActivity(LockApp.class).setup();
        return controller.get();
    }

    private LockApp toGame() {
        LockApp app = launch();
        app.findViewById(R.id.start_bt).performClick();
        // Only the first start tap in a test shows screen1, because it stores firstTime false.
        // Later launches in the same test go straight to the game.
        if (app.app_state.equals("screen1")) {
            app.findViewById(R.id.rl_screen1).performClick();
            app.findViewById(R.id.rl_screen2).performClick();
        }
        // Drops the PreferencesActivity intent that the first run starts, so a later
        // getNextStartedActivity sees only what the test itself caused.
        shadowOf(app).clearNextStartedActivities();
        return app;
    }

    private static void idle(long ms) {
        // Runs every task due within ms of looper time and advances the clock. idle(0) runs only
        // what is already due, including tasks that those tasks post with no delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(LockApp app, int action) {
        // The event goes to the panel view itself with time and position zero, so only the action
        // varies between calls.
        app.findViewById(R.id.iv_fingerprintPanel).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Holds the panel for ms (released unless the scan times out first) and gives the result. */
    private static String hold(LockApp app, long ms) {
        touch(app, MotionEvent.ACTION_DOWN);
        idle(ms);
        // For longer holds no release is sent: hold(app, 8000) sends only ACTION_DOWN, and the
        // text read is what the timeout left.
        if (ms < 7500) touch(app, MotionEvent.ACTION_UP);
        return app.phoneState.getText().toString();
    }

    private static AlertDialog lastAlert() {
        AlertDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) last = (AlertDialog) d;
        return last;
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Without this, the button's listener and the dismissal would not yet have run when the
        // test asserts.
        idle(0);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private static SharedPreferences prefs(LockApp app) {
        // The app's own store for flags such as firstTime and rate. It is separate from the
        // default preferences that the settings screen writes, and from localPreferences, which
        // holds the cookie flag.
        return app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    private static String today() {
        // This must format exactly as LockApp's date view does for the equality checks to pass. It
        // uses the default locale and zone at call time.
        return new SimpleDateFormat("EEEEEEEEEE, MMM d, yyyy").format(new Date());
    }

    @Test
    public void launchStartsAnalyticsAndShowsTheSplashAfterTheFirstAdMobAnswer() {
        LockApp app = launch();
        // Exactly one Flurry line per launch, carrying the key string unchanged.
        assertEquals(Collections.singletonList("init YOUR_FLURRY_API_KEY"), logs("Flurry"));
        assertTrue(logs("OneSignal").contains("init"));
        assertEquals(View.VISIBLE, app.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.rl_game).getVisibility());
        assertEquals(today(), app.date.getText().toString());
        // The first dialog shown while launching has been dismissed by the time setup returns.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertTrue(logs("Facebook").contains("app activate"));
        // onPause is what sends the deactivate call.
        controller.pause();
        assertTrue(logs("Facebook").contains("app deactivate"));
    }

    @Test
    public void cookieNoticeShowsToEUUsersUntilOkAndNeverToOthers() {
        // Only the zone says EU here. The SIM and network answers are left at their defaults.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        LockApp app = launch();
        AlertDialog cookies = lastAlert();
        assertEquals("Cookies", shadowOf(cookies).getTitle().toString());
        assertEquals(app.getString(R.string.cookies_msg), ((TextView) shadowOf(cookies).getView()).getText().toString());
        // The neutral button is the OK that stores isFirstRun false in localPreferences.
        click(cookies, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        launch();
        // No new alert appears on the second launch, because the stored flag suppresses the
        // notice.
        assertSame(cookies, lastAlert());

        app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // With the flag cleared but a non-EU zone there is still no notice, so the notice also
        // needs isEU to hold.
        launch();
        assertSame(cookies, lastAlert());
    }

    @Test
    public void isEUMatchesSimThenNetworkThenTimeZoneAndCountsAFailedCheckAsEU() {
        LockApp app = launch();
        // Shadow of the telephony service that the activity context hands out, which isEU(app)
        // reads through its context.
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        tm.setSimCountryIso("us");
        tm.setNetworkCountryIso("us");
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Trace: GSM with SIM us, network us and a New York zone is non-EU. A SIM of es alone
        // turns it EU, and with SIM us a network of fr does too.
        assertFalse(app.abcads.isEU(app));
        tm.setSimCountryIso("es");
        assertTrue(app.abcads.isEU(app));
        tm.setSimCountryIso("us");
        tm.setNetworkCountryIso("fr");
        assertTrue(app.abcads.isEU(app));
        // On CDMA the network country fr no longer counts, so the result falls back to the zone:
        // New York gives false, Paris true, and UTC true as well.
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertFalse(app.abcads.isEU(app));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        assertTrue(app.abcads.isEU(app));
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertTrue(app.abcads.isEU(app));
    }

    @Test
    public void firstRunStopsAtScreen1AndOpensSettingsOnceWhileLaterRunsGoStraightToTheGame() {
        LockApp app = launch();
        app.findViewById(R.id.start_bt).performClick();
        assertEquals(View.VISIBLE, app.findViewById(R.id.rl_screen1).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.rl_splash).getVisibility());
        // firstTime is cleared by the start tap itself, before screen1 is dismissed.
        assertFalse(prefs(app).getBoolean("firstTime", true));
        // The first start tap also requests a Facebook interstitial, and the failure test counts
        // this request as its first.
        assertTrue(logs("Facebook").contains("interstitial load YOUR_FB_INTERSTITIAL_PLACEMENT_ID"));
        app.findViewById(R.id.rl_screen1).performClick();
        assertEquals(View.VISIBLE, app.findViewById(R.id.rl_screen2).getVisibility());
        app.findViewById(R.id.rl_screen2).performClick();
        assertEquals(View.VISIBLE, app.findViewById(R.id.rl_game).getVisibility());
        // Leaving screen2 on the first run opens the settings once.
        assertEquals(PreferencesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        LockApp again = launch();
        again.findViewById(R.id.start_bt).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_game).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.rl_screen1).getVisibility());
        // A later run in the same test starts no activity.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void holdingThePanelScansWithVibrationAndAHoldInTheWindowUnlocks() {
        LockApp app = toGame();
        touch(app, MotionEvent.ACTION_DOWN);
        // Pressing shows the x-ray overlay and swaps in the scanning drawable right away, before
        // any idle.
        assertEquals(View.VISIBLE, app.xrayScreen.getVisibility());
        assertEquals(R.drawable.fingerprint_scan, shadowOf(app.fingerprintPanel.getDrawable()).getCreatedFromResId());
        idle(3100);
        // After 3100 ms, the vibrator's last call lasted 25 ms.
        assertEquals(25, shadowOf(app.vibrator).getMilliseconds());
        touch(app, MotionEvent.ACTION_UP);
        // Releasing hides the overlay and restores the plain panel drawable.
        assertEquals(View.INVISIBLE, app.xrayScreen.getVisibility());
        assertEquals(R.drawable.fingerprint_panel, shadowOf(app.fingerprintPanel.getDrawable()).getCreatedFromResId());
        assertEquals("PHONE UNLOCKED", app.phoneState.getText().toString());
        assertTrue(app.phoneState.getAnimation() instanceof android.view.animation.AlphaAnimation);
    }

    @Test
    public void holdsOutsideTheWindowOrUntilTimeoutLockAndEveryThirdFailureAsksForAnAd() {
        LockApp app = toGame();
        String ask = "interstitial load YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
        // Trace of the window: 2400 and 3200 ms lock, while 2500 here and 3100 in the test above
        // unlock.
        assertEquals("PHONE LOCKED", hold(app, 2400));
        assertEquals("PHONE LOCKED", hold(app, 3200));
        // There is still only one ask after two failures: it is the request from the first-run
        // start tap inside toGame.
        assertEquals(1, Collections.frequency(logs("Facebook"), ask));
        // 8000 ms outlasts the scan, so no release is sent. The timeout is the third failure and
        // brings a second ask.
        assertEquals("PHONE LOCKED", hold(app, 8000));
        assertEquals(2, Collections.frequency(logs("Facebook"), ask));
        assertEquals("PHONE UNLOCKED", hold(app, 2500));
    }

    @Test
    public void firstTouchAsksToRateOncePerObjectUntilYesOpensTheStore() {
        LockApp app = toGame();
        // The first touch shows the rate prompt, even a 100 ms touch that locks.
        hold(app, 100);
        AlertDialog rate = lastAlert();
        assertEquals(app.getString(R.string.rate_message), shadowOf(rate).getMessage().toString());
        hold(app, 100);
        // A second touch on the same LockApp shows no new prompt.
        assertSame(rate, lastAlert());
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rate.isShowing());

        // A new LockApp shows the prompt again, because only the Yes answer is stored.
        LockApp again = toGame();
        hold(again, 100);
        AlertDialog second = lastAlert();
        assertNotSame(rate, second);
        click(second, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=es.lorrevio.lockscreen", shadowOf(again).getNextStartedActivity().getDataString());
        // Yes opens the store page and stores rate false in MisPreferencias.
        assertFalse(prefs(again).getBoolean("rate", true));

        LockApp third = toGame();
        AlertDialog before = lastAlert();
        hold(third, 100);
        // With rate false, a third LockApp never prompts.
        assertSame(before, lastAlert());
    }

    @Test
    public void menuOpensSettingsAndMoreApps() {
        LockApp app = launch();
        shadowOf(app).clickMenuItem(LockApp.CONFIGURATION);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app).clickMenuItem(LockApp.MOREAPPS);
        // The publisher name goes into the query with its space unencoded.
        assertEquals("market://search?q=pub:Sample Studio", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsChosenShowInLockAppOnReturn() {
        LockApp app = toGame();
        // This pause and the resume below make LockApp read the changed values when it resumes, as
        // in real use.
        controller.pause();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((EditTextPreference) settings.findPreference("welcome")).setText("Hello");
        ((CheckBoxPreference) settings.findPreference("checkBox")).setChecked(false);
        ((ListPreference) settings.findPreference("backgrounds")).setValue("Wave");
        controller.resume();
        assertEquals("Hello", app.date.getText().toString());
        // The list value Wave selects back_wave as the game background.
        assertEquals(R.drawable.back_wave, shadowOf(app.r_game.getBackground()).getCreatedFromResId());
        hold(app, 300);
        // With checkBox off, the vibrator records 0 ms after a hold.
        assertEquals(0, shadowOf(app.vibrator).getMilliseconds());
    }

    @Test
    public void anEmptyWelcomeShowsTheDateAndAnUnknownBackgroundKeepsTheLastOne() {
        LockApp app = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("welcome", "Hi").putString("backgrounds", "Moon").commit();
        // The first pass applies Hi and Moon, so back_moon is the background that the next pass
        // must keep.
        controller.pause().resume();
        prefs.edit().putString("welcome", "").putString("backgrounds", "Nowhere").commit();
        controller.pause().resume();
        // An empty welcome falls back to the date, and the unknown value Nowhere leaves back_moon
        // in place.
        assertEquals(today(), app.date.getText().toString());
        assertEquals(R.drawable.back_moon, shadowOf(app.r_game.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backIsIgnoredBeforeTheGameAndInTheGame() {
        LockApp app = launch();
        // Baseline count: back must add no dialog in either state.
        int dialogs = ShadowDialog.getShownDialogs().size();
        app.onBackPressed();
        // Lets any work that the back press posted run before checking.
        idle(0);
        assertEquals("splash", app.app_state);
        app.findViewById(R.id.start_bt).performClick();
        app.findViewById(R.id.rl_screen1).performClick();
        app.findViewById(R.id.rl_screen2).performClick();
        app.onBackPressed();
        idle(0);
        assertEquals(View.VISIBLE, app.findViewById(R.id.rl_game).getVisibility());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Back does not finish the activity in the game either.
        assertFalse(app.isFinishing());
    }

    @Test
    public void exitDialogShowsAfterItsDelayAndRateOpensTheStore() {
        LockApp app = launch();
        AlertDialog before = lastAlert();
        // The argument is a delay in ms before the dialog shows.
        app.abcads.showExitDialog(500);
        idle(400);
        // At 400 ms nothing new is shown; at 500 ms the exit dialog appears.
        assertSame(before, lastAlert());
        idle(100);
        AlertDialog exit = lastAlert();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
        assertEquals("Yes", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The neutral button is the rate choice, which opens the store and stores rate false.
        click(exit, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=es.lorrevio.lockscreen", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(prefs(app).getBoolean("rate", true));

        // A zero delay shows the dialog as soon as the looper runs, and No only closes it.
        app.abcads.showExitDialog(0);
        idle(0);
        AlertDialog no = lastAlert();
        click(no, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(no.isShowing());
    }

    @Test
    public void interstitialFallsFromFacebookThroughAppnextToAppBrainOnlyInTheForeground() {
        LockApp app = launch();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A copy of the real list, so the foreground state can be restored later.
        List<ActivityManager.RunningAppProcessInfo> foreground = new ArrayList<>(manager.getRunningAppProcesses());
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // A single cached-importance entry for the package makes the app look backgrounded, and
        // then ads_interstitial requests nothing from Facebook.
        shadowOf(manager).setProcesses(Collections.singletonList(background));
        app.abcads.ads_interstitial();
        idle(0);
        assertFalse(logs("Facebook").contains("interstitial load YOUR_FB_INTERSTITIAL_PLACEMENT_ID"));

        shadowOf(manager).setProcesses(foreground);
        // Cleared so that only the second call's lines are counted.
        ShadowLog.clear();
        app.abcads.ads_interstitial();
        // One idle(0) runs the whole chain, since each SDK class posts its error with no delay
        // while the looper is still idling.
        idle(0);
        List<String> order = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.matches("AdMob|Facebook|Appnext|AppBrain")) order.add(item.tag);
        // Trace: Facebook logs its load and its no-fill error, then Appnext logs its load and
        // error, then AppBrain logs its empty show. AdMob logs nothing in this chain.
        assertEquals(List.of("Facebook", "Facebook", "Appnext", "Appnext", "AppBrain"), order);
    }

    @Test
    public void bannerFallsFromAdMobToFacebookToAppBrainAtTheBottomOfTheScreen() {
        LockApp app = launch();
        RelativeLayout main = app.findViewById(R.id.rl_main);
        // The test supplies the AdMob view itself, since ads_banner takes only its ID.
        com.google.android.gms.ads.AdView admob = new com.google.android.gms.ads.AdView(app);
        admob.setId(View.generateViewId());
        main.addView(admob);
        app.abcads.ads_banner(admob.getId());
        // idle(0) delivers the AdMob no-fill, then the Facebook banner's no-fill that it triggers,
        // then the AppBrain banner that follows.
        idle(0);
        // The two fallbacks are appended as the last two children of rl_main.
        View facebook = main.getChildAt(main.getChildCount() - 2);
        View appbrain = main.getChildAt(main.getChildCount() - 1);
        assertTrue(facebook instanceof com.facebook.ads.AdView);
        assertTrue(appbrain instanceof AppBrainBanner);
        // RelativeLayout.TRUE is -1, the value addRule stores for a bottom-aligned view.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) appbrain.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void destroyStopsTheScanAndRateTimersAndTheFacebookAds() {
        LockApp app = toGame();
        AlertDialog before = lastAlert();
        // Pressing starts the scan timer, so destroy has something running to stop.
        touch(app, MotionEvent.ACTION_DOWN);
        controller.pause().stop().destroy();
        int elapsed = app.millis_elapsed;
        idle(8000);
        // millis_elapsed does not move across 8000 ms after destroy, and no rate prompt appears.
        assertEquals(elapsed, app.millis_elapsed);
        assertSame(before, lastAlert());
        // Teardown also destroys the Facebook interstitial.
        assertTrue(logs("Facebook").contains("interstitial destroy"));
    }
}
