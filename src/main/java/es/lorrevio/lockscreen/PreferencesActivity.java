/*
 * Shows the app's settings screen, with its entries inflated from one XML resource.
 */
package es.lorrevio.lockscreen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Its values go to the default SharedPreferences, which LockApp.refreshSettings
 * reads on resume.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come after super.onCreate, which sets up the preference manager that this call
		// fills.
		addPreferencesFromResource(R.xml.preferences);
	}
}
