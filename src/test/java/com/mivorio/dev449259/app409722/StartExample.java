package com.mivorio.dev449259.app409722;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (README): runs the list screen under Robolectric, doing the host's part and no more, and
 * prints what the screen shows. Run with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Podcast10188 screen = startScreen();
		System.out.println("Title: " + screen.getSupportActionBar().getTitle());
		ListAdapter rows = screen.getListAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, screen.getListView());
			System.out.println("Row " + (i + 1) + ": " + text(row, R.id.title_text) + " | " + text(row, R.id.description_text) + " | " + text(row, R.id.status_text));
		}
		System.out.println("Status: " + text(screen.getWindow().getDecorView(), R.id.track_title));
	}

	private static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}

	/**
	 * The host's part: the podcast host on loopback, the two services the screen binds, background
	 * tasks run at once (their results still come through the main looper), the started services.
	 */
	static Podcast10188 startScreen() throws Exception {
		TestHost.startPodcastHost();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		bound = new Service[] { TestHost.bindService(AudioService.class), TestHost.bindService(AudioCacheService.class) };
		controller = Robolectric.buildActivity(Podcast10188.class).setup();
		runStartedServices();
		return controller.get();
	}

	static Service[] bound;
	static ActivityController<Podcast10188> controller;

	/**
	 * Each intent the app starts goes to the bound instance of its service, or to a new one (an
	 * IntentService handles it at once), until none is left. Gives the actions delivered.
	 */
	static List<String> runStartedServices() throws Exception {
		List<String> actions = new ArrayList<String>();
		for (int i = 0; i < 100; i++) {
			TestHost.idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent == null) {
				break;
			}
			actions.add(intent.getAction());
			if (intent.getComponent() == null) {
				continue;
			}
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Service service = null;
			for (Service s : bound) {
				if (s.getClass() == cls) service = s;
			}
			if (service == null && IntentService.class.isAssignableFrom(cls)) {
				Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(cls, intent).create().get(), intent);
			} else {
				(service != null ? service : Robolectric.buildService(cls, intent).create().get()).onStartCommand(intent, 0, i + 1);
			}
		}
		return actions;
	}
}
