package com.CYNEREN.SABAH;

import android.app.Service;
import android.os.Binder;

public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(final Service service) {
		this.service = service;
	}

	public Service getService() {
		return this.service;
	}
}
