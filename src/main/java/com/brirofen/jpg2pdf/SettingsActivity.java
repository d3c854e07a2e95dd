/*
 * Shows the app's preferences (R.xml.preferences) in a platform PreferenceFragment laid over the
 * activity's content, after applying the saved language. While the fragment is resumed it listens
 * for preference changes. A change to "languagePref" sets "languageChangedPre" to "1", the flag
 * MainActivity.applySavedLanguage checks, and recreates the activity so that its onCreate applies
 * the new locale. The Up arrow just finishes the screen.
 */
package com.brirofen.jpg2pdf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings screen. Its values are read from the default shared preferences by
 * MainActivity.getPreference.
 */
public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate and setTitle, so that the title and the preference
		// texts are loaded in the saved locale.
		MainActivity.applySavedLanguage(this);
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_settings_title);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// On a recreate, the language change included, the framework restores the fragment itself,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			// This is the platform fragment manager, because PreferenceFragment is an
			// android.app.Fragment and not an androidx one.
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen, which returns to whichever screen opened settings.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class SettingsFragment extends PreferenceFragment
			implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}

		@Override
		public void onResume() {
			super.onResume();
			// The listener is registered only while the fragment is resumed, and it is paired with
			// the unregister in onPause.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		/**
		 * A new language is marked as chosen, so that every screen applies it from now on, and
		 * this screen is rebuilt in it.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("languagePref".equals(key)) {
				// commit writes synchronously, so the flag is stored before recreate runs
				// applySavedLanguage again.
				sharedPreferences.edit().putString("languageChangedPre", "1").commit();
				getActivity().recreate();
			}
		}
	}
}
