package com.mivorio.dev449259.app409722;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a test run: the stub podcast host on loopback, service binding, the main looper.
 */
final class TestHost {
	/** Actions that the app's screens bind with as literal strings. */
	private static final String[] BIND_ACTIONS = {
		"com.mivorio.dev449259.app409722.audio.action.START", "com.mivorio.dev449259.app409722.audio.action.PLAY",
		"com.mivorio.dev449259.app409722.AudioCache.action.START"
	};

	private static int port;

	private TestHost() {}

	/** Starts stubs/podcast-host once and routes plain-http requests for any host to it. */
	static synchronized void startPodcastHost() {
		if (port == 0) {
			try {
				port = PodcastHost.start(new File("stubs/podcast-host"), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Creates the service and hands its binder to bindService calls for it: with no action, with the
	 * app's literal bind actions, and with each ".action." string constant of the service's class.
	 */
	static <T extends Service> T bindService(Class<T> cls) {
		T service = Robolectric.buildService(cls).create().get();
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app, cls);
		IBinder binder = service.onBind(new Intent(app, cls));
		Set<String> actions = new LinkedHashSet<String>();
		actions.add(null);
		for (String action : BIND_ACTIONS) actions.add(action);
		for (Class<?> c = cls; c != null && c != Service.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
					try {
						f.setAccessible(true);
						Object value = f.get(null);
						if (value != null && ((String) value).contains(".action.")) actions.add((String) value);
					} catch (ReflectiveOperationException | RuntimeException e) {
						// not a readable constant
					}
				}
			}
		}
		for (String action : actions) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, cls), name, binder);
		}
		return service;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
