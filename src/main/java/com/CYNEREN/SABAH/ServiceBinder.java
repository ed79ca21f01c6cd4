package com.CYNEREN.SABAH;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService return from onBind; a connection casts getService()
 * to the service it bound.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(final Service service) {
		this.service = service;
	}

	public Service getService() {
		return this.service;
	}
}
