package com.mivorio.dev449259.app409722;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: a list screen's managed dialogs run through Activity's own code, which saves them and
 * restores them on the recreated screen. It shadows ListActivity, not Activity: a sandbox that has
 * already made list screens renews their shadow only when ListActivity's shadow changes.
 */
@Implements(ListActivity.class)
public class FrameworkDialogs extends ShadowActivity {
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
	}

	@Override
	protected void removeDialog(int id) {
		reflector(ActivityDialogs.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct boolean showDialog(int id, Bundle args);

		@Direct void removeDialog(int id);
	}
}
