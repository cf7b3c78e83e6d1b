package com.mivorio.dev449259.app409722;

import android.app.Service;
import android.os.Binder;

/**
 * The binder the app's services return from onBind; a bound client takes the service from it.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
