/*
 * Generic over the service type, so a bound client gets the concrete service from getService
 * without a cast.
 */
package com.mivorio.dev86290.app219486;

import android.app.Service;
import android.os.Binder;

/**
 * The binder the app's services hand to in-process clients, which reach the service itself
 * through getService.
 */
public class ServiceBinder<T extends Service> extends Binder {
	private final T service;

	public ServiceBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
