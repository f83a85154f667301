package com.xj.gamesir.floatwindow;

import android.os.Binder;

/**
 * The binder FloatWindowService hands its clients; binding keeps the service and its window
 * checks running.
 */
public class MyBinder extends Binder {

	final FloatWindowService service;

	public MyBinder(FloatWindowService service) {
		this.service = service;
	}
}
