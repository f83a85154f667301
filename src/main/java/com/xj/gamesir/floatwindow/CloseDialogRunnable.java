package com.xj.gamesir.floatwindow;

/**
 * Removes the small icon and the panel.
 */
class CloseDialogRunnable implements Runnable {

	private final FloatWindowService service;

	CloseDialogRunnable(FloatWindowService service) {
		this.service = service;
	}

	@Override
	public void run() {
		MyWindowManager.removeBigWindow(service);
		MyWindowManager.removeSmallWindow(service);
	}
}
