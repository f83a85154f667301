package com.xj.gamesir.floatwindow;

/**
 * Runs when the last client unbinds: removes the windows and stops receiving the connect
 * broadcasts.
 */
class UnbindRunnable implements Runnable {

	private final FloatWindowService service;

	UnbindRunnable(FloatWindowService service) {
		this.service = service;
	}

	@Override
	public void run() {
		MyWindowManager.removeBigWindow(service);
		MyWindowManager.removeSmallWindow(service);
		MyWindowManager.unregisterReceiver();
	}
}
