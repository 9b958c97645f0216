/*
 * Runs a simulated fingerprint lock screen inside one activity. It has a splash view, two intro
 * screens and a game view. They are swapped by hiding all four layouts and showing one, and
 * app_state records which one is showing. On the game view, pressing the fingerprint panel starts
 * a 7.5 s CountDownTimer that adds 100 to millis_elapsed on each tick. Releasing the panel, or the
 * timer running out, calls scanCancel, which compares the hold length with MIN_MILLIS and
 * MAX_MILLIS. Settings from the default shared preferences are applied again on every resume.
 */
package es.lorrevio.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LockApp extends Activity {
	
	ImageView xrayScreen;
	ImageView fingerprintPanel;
	RelativeLayout rl;
	Button start_bt;
	RelativeLayout r_splash;
	RelativeLayout r_screen1;
	RelativeLayout r_screen2;
	RelativeLayout r_game;
	TextView phoneState;
	TextView date;
	TextView splash_tv;
	TextView splash_tv2;
	ABCads abcads;
	String detector_status = "idle";
	Vibrator vibrator;
	/**
	 * Read from the "checkBox" preference in refreshSettings; it decides whether each scan tick
	 * gives a 25 ms vibration.
	 */
	boolean vibrateOn = true;
	int back_count = 0;
	/**
	 * Holds "splash", "screen1", "screen2" or "game"; onBackPressed branches on it, so every
	 * screen switch must set it.
	 */
	String app_state = "splash";
	CountDownTimer timer_fingerprint;
	/**
	 * Scan resets it to zero and each tick adds 100; scanCancel reads it to decide between
	 * unlocked and locked.
	 */
	int millis_elapsed = 0;
	/**
	 * These bounds are in milliseconds, like millis_elapsed, which grows by 100 per tick. Since
	 * it only takes multiples of 100, a hold counts as an unlock only when it reaches 2500 to
	 * 3100.
	 */
	final int MIN_MILLIS = 2450;
	final int MAX_MILLIS = 3150;
	/**
	 * Counts only failed scans; an interstitial runs whenever it reaches a multiple of three, e.g.
	 * on the 3rd and 6th failure.
	 */
	int cont_unlock = 0;
	int start_cont = 0;
	/**
	 * Stays false until screen2_click first shows the game view; until then every branch of
	 * onBackPressed does nothing.
	 */
	boolean canBack = false;
	/**
	 * Private "MisPreferencias" file holding the firstTime and firstTime2 flags, kept apart from
	 * the default preferences read by refreshSettings.
	 */
	SharedPreferences preferences;
	

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_app);
    	fingerprintPanel = findViewById(R.id.iv_fingerprintPanel);
    	xrayScreen = findViewById(R.id.iv_xrayScreen);
    	rl = findViewById(R.id.rl_game);
    	phoneState = findViewById(R.id.tv_phoneState);
    	date = findViewById(R.id.tv_dateClock);
    	splash_tv = findViewById(R.id.splash_tv);
    	splash_tv2 = findViewById(R.id.splash_tv2);
    	r_splash = findViewById(R.id.rl_splash);
    	r_game = findViewById(R.id.rl_game);
    	start_bt = findViewById(R.id.start_bt);
    	r_screen1 = findViewById(R.id.rl_screen1);
    	r_screen2 = findViewById(R.id.rl_screen2);
    	// This listener is the only way a scan starts or ends: a press starts one and a release
    	// ends it.
    	fingerprintPanel.setOnTouchListener(detectorTouchListener);
    	final Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/font_lock.ttf");
    	phoneState.setTypeface(typeFace);
    	date.setTypeface(typeFace);
    	splash_tv.setTypeface(typeFace);
    	splash_tv2.setTypeface(typeFace);
    	start_bt.setTypeface(typeFace);
    	setTextShader(splash_tv, Color.GREEN, Color.BLACK);
    	setTextShader(splash_tv2, Color.GREEN, Color.BLACK);
    	// Placeholder text; onResume's refreshSettings may then replace it with the "welcome"
    	// preference.
    	date.setText(getDate());
        FacebookSdk.sdkInitialize(getApplicationContext());
        abcads = new ABCads(this, R.id.rl_main);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		abcads.showCookies();
    }
	
	/**
	 * Item ids for the options menu, matched again in onOptionsItemSelected.
	 */
	public static final int CONFIGURATION = Menu.FIRST;
	public static final int MOREAPPS = Menu.FIRST+1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, CONFIGURATION, Menu.NONE, "Settings");
		menu.add(Menu.NONE, MOREAPPS, Menu.NONE, "More Apps");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
			// Returning true marks the item as handled; any other id goes to the superclass.
			case CONFIGURATION: showSettings(); res = true;
				break;
			case MOREAPPS:
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
				startActivity(i);
				res = true;
				break;
			default: 
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}
	
	private void showInstructions() {
		new AlertDialog.Builder(this).setTitle(R.string.instruction_title).setMessage(R.string.instruction_message)
		.setPositiveButton(R.string.instruction_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				} }).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).show();
	}
	
    @SuppressLint("SimpleDateFormat")
    public String getDate() {
		Calendar cal = Calendar.getInstance();
		// Formats with the device's default locale: full weekday name, short month, day and
		// four-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEEE, MMM d, yyyy");
		return sdf.format(cal.getTime());
    }
    
    private void Scan() {
		// Reset first so each press is timed from zero and not added to the previous hold.
		millis_elapsed = 0;
		phoneState.setVisibility(View.INVISIBLE);
		animate_xray(xrayScreen);
		fingerprintPanel.setImageResource(R.drawable.fingerprint_scan);
		fingerprintPanel.setTag("fingerprint");
		// Counts in 100 ms steps for at most 7500 ms. The timer is kept in a field so scanCancel
		// and onDestroy can stop it.
		this.timer_fingerprint = new CountDownTimer(7500, 100) {
		@Override
			public void onFinish() {
				// A hold that reaches the full 7500 ms ends the scan here as a failure, since the
				// count is then above MAX_MILLIS.
				scanCancel();
			}

		@Override
			public void onTick(long millisUntilFinished) {
				// The count grows by a fixed 100 per delivered tick rather than from
				// millisUntilFinished, e.g. 26 ticks give 2600, which unlocks.
				millis_elapsed += 100;
				if(vibrateOn) vibrator.vibrate(25);
			}
		}.start();
    }
    
    private void scanCancel() {
    	Log.d("UNLOCK", "millis: " + millis_elapsed);
    	// Stops further ticks so millis_elapsed keeps the value reached at release.
    	timer_fingerprint.cancel();
	    xrayScreen.clearAnimation();
	    xrayScreen.setVisibility(View.INVISIBLE);
	    fingerprintPanel.setImageResource(R.drawable.fingerprint_panel);
	    // For example, a release after 24 ticks leaves 2400 and locks, and after 32 ticks leaves
	    // 3200 and also locks.
	    if (millis_elapsed >= MIN_MILLIS && millis_elapsed <= MAX_MILLIS) {
		    phoneState.setText("PHONE UNLOCKED");
		    // Passing true makes animate_text end the process once its blink finishes.
		    animate_text(phoneState, true);
	    } else {
	    	phoneState.setText("PHONE LOCKED");
	    	animate_text(phoneState, false);
	    		cont_unlock++;
	    		if(cont_unlock%3 == 0) {
	    			abcads.ads_interstitial();
	    		}
	    }
    }
    
	private void animate_xray(View view) {
		int height = fingerprintPanel.getHeight();
		// The x-ray view moves down by half the panel height minus 50 px, then back, with no end
		// until scanCancel clears it. For example, a 400 px panel gives a 150 px sweep.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (height / 2) - 50);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setFillAfter(false);
		animation.setDuration(350);
		view.setVisibility(View.VISIBLE);
		// Clearing first makes the sweep restart from the top if an earlier animation is still
		// attached.
		view.clearAnimation();
		view.startAnimation(animation);
	}
	
	private void animate_text(View view, final boolean exit) {
		view.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		// A repeat count of 2 plays the fade three times, 600 ms in all, before onAnimationEnd
		// runs.
		anim.setRepeatCount(2);
		anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

        }

        public void onAnimationRepeat(Animation animation) {

        }
        public void onAnimationEnd(Animation animation) {
        	if(exit) {
        	   // Ends the whole process after an unlock; a locked result just leaves the text
        	   // shown.
        	   System.exit(0);
        	}
        }
		});
		view.clearAnimation();
		// Attaches the animation so it runs the next time the view is drawn, which the visibility
		// change above brings about.
		view.setAnimation(anim);
	}
	
	private View.OnTouchListener detectorTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event first calls rateApp(1) whenever isRated() returns true, before
				// the press or release is handled.
				if(abcads.isRated()) {
					abcads.rateApp(1);
				}
				Log.d("LD", "0 " + event.getAction());
				// Only press and release act here; move events fall through. Returning true keeps
				// this view receiving the rest of the gesture.
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
					Log.d("LD", "1");
					Scan();
				} else if (event.getAction()==MotionEvent.ACTION_UP) {
					Log.d("LD", "2");
					scanCancel();
				}
				return true;
			}
    };
	    
    private void setTextShader(TextView tv, int c1, int c2) {
    	// Vertical gradient from c1 at y 0 to c2 at y 100 px; CLAMP keeps text lower than 100 px
    	// fully c2.
    	final Shader textShader=new LinearGradient(0, 0, 0, 100, new int[]{c1,c2}, new float[]{0, 1}, Shader.TileMode.CLAMP);
    	tv.getPaint().setShader(textShader);
    }
    
	public void showSettings(){
	    Intent intent = new Intent(this, PreferencesActivity.class);
	    startActivity(intent);
	}
	
	public void refreshSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A non-empty "welcome" string replaces the date line; if it is empty or missing, the date
		// from getDate is used.
		if(!prefs.getString("welcome", "").equals("")) date.setText(prefs.getString("welcome", ""));
		else date.setText(getDate());
		// Defaults to true, so vibration stays on until the checkbox is cleared.
		vibrateOn = prefs.getBoolean("checkBox", true);
		// An empty or missing "backgrounds" value leaves the current background.
		if(!prefs.getString("backgrounds", "").equals("")) backgroundRefresh(prefs.getString("backgrounds", ""));
	}
	
	private void backgroundRefresh(String background) {
		// Names must match exactly; any other value leaves r_game's background unchanged.
		if(background.equals("Aurora")) r_game.setBackgroundResource(R.drawable.back_aurora);
		else if(background.equals("Bamboo")) r_game.setBackgroundResource(R.drawable.back_bamboo);
		else if(background.equals("Blue Lines")) r_game.setBackgroundResource(R.drawable.back_bluelines);
		else if(background.equals("Bricks")) r_game.setBackgroundResource(R.drawable.back_bricks);
		else if(background.equals("Cells")) r_game.setBackgroundResource(R.drawable.back_cells);
		else if(background.equals("Cheetah")) r_game.setBackgroundResource(R.drawable.back_cheetah);
		else if(background.equals("Color Lines")) r_game.setBackgroundResource(R.drawable.back_colorlines);
		else if(background.equals("Colors")) r_game.setBackgroundResource(R.drawable.back_colors);
		else if(background.equals("Cracked Glass")) r_game.setBackgroundResource(R.drawable.back_crackglass);
		else if(background.equals("Dark")) r_game.setBackgroundResource(R.drawable.back_dark);
		else if(background.equals("Dollars")) r_game.setBackgroundResource(R.drawable.back_dollars);
		else if(background.equals("Green Circles")) r_game.setBackgroundResource(R.drawable.back_greencircles);
		else if(background.equals("Ink")) r_game.setBackgroundResource(R.drawable.back_ink);
		else if(background.equals("Jeans")) r_game.setBackgroundResource(R.drawable.back_jeans);
		else if(background.equals("Lens Flare")) r_game.setBackgroundResource(R.drawable.back_lensflare);
		else if(background.equals("Lion")) r_game.setBackgroundResource(R.drawable.back_lion);
		else if(background.equals("Metal Color")) r_game.setBackgroundResource(R.drawable.back_metalcolor);
		else if(background.equals("Military")) r_game.setBackgroundResource(R.drawable.back_military);
		else if(background.equals("Moon")) r_game.setBackgroundResource(R.drawable.back_moon);
		else if(background.equals("Paper")) r_game.setBackgroundResource(R.drawable.back_paper);
		else if(background.equals("Paw")) r_game.setBackgroundResource(R.drawable.back_paw);
		else if(background.equals("Pink Flowers")) r_game.setBackgroundResource(R.drawable.back_pinkflowers);
		else if(background.equals("Polygon")) r_game.setBackgroundResource(R.drawable.back_polygon);
		else if(background.equals("Purple Abstract")) r_game.setBackgroundResource(R.drawable.back_puepleabstract);
		else if(background.equals("Rising Sun")) r_game.setBackgroundResource(R.drawable.back_risingsun);
		else if(background.equals("Sheeps Funny")) r_game.setBackgroundResource(R.drawable.back_sheepsfunny);
		else if(background.equals("Snake")) r_game.setBackgroundResource(R.drawable.back_snake);
		else if(background.equals("Stones")) r_game.setBackgroundResource(R.drawable.back_stones);
		else if(background.equals("Surface")) r_game.setBackgroundResource(R.drawable.back_surface);
		else if(background.equals("Water Slims")) r_game.setBackgroundResource(R.drawable.back_waterslims);
		else if(background.equals("Wave")) r_game.setBackgroundResource(R.drawable.back_wave);
		else if(background.equals("Wooden")) r_game.setBackgroundResource(R.drawable.back_wooden);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer_fingerprint stays null until the first scan, hence the check.
		if(timer_fingerprint != null) timer_fingerprint.cancel();
		abcads.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Going back from screen1 leads to splash and from screen2 to screen1; in the game view
		// back is ignored, and from splash an exit dialog is requested.
		if(app_state.equals("splash") && canBack) {
			abcads.showExitDialog(0);
		}
		else if(app_state.equals("screen1") && canBack) {
			// Going back from screen1 also shows an interstitial.
			abcads.ads_interstitial();
			r_splash.setVisibility(View.GONE);
			r_screen1.setVisibility(View.GONE);
			r_screen2.setVisibility(View.GONE);
			r_game.setVisibility(View.GONE);
			r_splash.setVisibility(View.VISIBLE);
			app_state = "splash";
		}
		else if(app_state.equals("screen2") && canBack) {
			r_splash.setVisibility(View.GONE);
			r_screen1.setVisibility(View.GONE);
			r_screen2.setVisibility(View.GONE);
			r_game.setVisibility(View.GONE);
			r_screen1.setVisibility(View.VISIBLE);
			app_state = "screen1";
		}
		else if(app_state.equals("game")) {
		}
	}
	
    /**
     * Leaves the splash for screen1. After the first run it goes straight on to the game view.
     */
    public void hideSplash(View v) {
		abcads.remove_splashicons();
		abcads.ads_interstitial();
		r_splash.setVisibility(View.GONE);
		r_screen1.setVisibility(View.GONE);
		r_screen2.setVisibility(View.GONE);
		r_game.setVisibility(View.GONE);
		r_screen1.setVisibility(View.VISIBLE);
		app_state = "screen1";
		// On the first run, screen1 stays shown and firstTime is stored as false; on later runs
		// both intro screens are skipped.
		if(isFirstRun()) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("firstTime", false);
			editor.commit();
		} else {
			// null is passed because screen2_click never reads its view argument.
			screen2_click(null);
		}
    }
	
	public void screen1_click(View v) {
		r_splash.setVisibility(View.GONE);
		r_screen1.setVisibility(View.GONE);
		r_screen2.setVisibility(View.GONE);
		r_game.setVisibility(View.GONE);
		// Only screen2 ends up visible; the other three layouts are hidden first.
		r_screen2.setVisibility(View.VISIBLE);
		app_state = "screen2";
	}
	
	public void screen2_click(View v) {
		r_splash.setVisibility(View.GONE);
		r_screen1.setVisibility(View.GONE);
		r_screen2.setVisibility(View.GONE);
		r_game.setVisibility(View.GONE);
		r_game.setVisibility(View.VISIBLE);
		// Reaching the game view for the first time turns on back handling for every state.
		canBack = true;
		app_state = "game";
		// Opens settings once, the first time the game view is reached; firstTime2 is then stored
		// as false so later visits skip it.
		if(isFirstRun2()) {
			showSettings();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("firstTime2", false);
			editor.commit();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Logs 'app deactivate' App Events.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so changes made in PreferencesActivity show up on return to this
		// activity.
		refreshSettings();
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this);
	}
	
	private boolean isFirstRun(){
		// Reloads the private file into the shared field; the result is true until firstTime has
		// been stored as false.
		preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		return preferences.getBoolean("firstTime", true);
	}
	
	private boolean isFirstRun2(){
		// Same as isFirstRun but for the firstTime2 flag set by screen2_click.
		preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		return preferences.getBoolean("firstTime2", true);
	}
	
}
