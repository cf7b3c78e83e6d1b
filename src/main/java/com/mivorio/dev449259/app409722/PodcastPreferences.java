/*
 * A settings screen built from an XML preference resource, plus a static reader for the default
 * play mode. While the screen is resumed, it listens to the default shared preferences and shows
 * the chosen entry label of any changed list preference as that preference's summary.
 */
package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
* Settings page
*/

public class PodcastPreferences
extends SherlockPreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

	private ListPreference playModePreference;

	/**
	 * Reads the stored play mode name and falls back to STREAM when nothing is stored; the stored
	 * string must be a PlayMode constant name, since valueOf throws on any other.
	 */
	public static PlayMode getPlayMode(Context context)
	{
		PlayMode playMode = PlayMode.STREAM;
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		if (settings != null)
		{
			final String mode = settings.getString(DEFAULT_PLAY_MODE, PlayMode.STREAM.name());
			playMode = PlayMode.valueOf(mode);
		}

		return playMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		final ActionBar bar = getSupportActionBar();

		if (bar != null)
		{
			ActionBarHelper.setDisplayOptions(bar, true, false);
			ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			bar.setHomeButtonEnabled(false);
		}

		// Looked up with the same key that getPlayMode reads, so this list preference edits the
		// stored play mode.
		playModePreference = (ListPreference) this.getPreferenceScreen().findPreference(DEFAULT_PLAY_MODE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();
		// Shows the label of the current value. The change listener keeps it updated until onPause.
		playModePreference.setSummary(playModePreference.getEntry().toString());

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Registered here and unregistered in onPause, so summaries are only updated while the
		// screen is in the foreground.
		if (prefs != null)
			prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Any list preference on this screen gets its summary refreshed, not only the play mode.
		Preference pref = findPreference(key);

		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics start and stop are paired with the activity's visible lifetime.
		AnalyticsHelper.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AnalyticsHelper.onStop(this);
	}
}
