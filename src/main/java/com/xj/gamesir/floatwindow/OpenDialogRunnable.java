package com.xj.gamesir.floatwindow;

/**
 * Shows the small connect icon, unless a window already shows (checks can queue several opens).
 */
class OpenDialogRunnable implements Runnable {

	private final FloatWindowService service;

	OpenDialogRunnable(FloatWindowService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (!MyWindowManager.isWindowShowing()) {
			MyWindowManager.createSmallWindow(service);
		}
	}
}
