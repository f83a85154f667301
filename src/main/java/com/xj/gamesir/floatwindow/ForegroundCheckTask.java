package com.xj.gamesir.floatwindow;

import java.util.TimerTask;

/**
 * Runs every 200 ms on the service's Timer: opens the window when the app is in the foreground
 * and none shows, and closes it when the app is in the background and one shows.
 */
class ForegroundCheckTask extends TimerTask {

	private final FloatWindowService service;

	ForegroundCheckTask(FloatWindowService service) {
		this.service = service;
	}

	@Override
	public void run() {
		boolean foreground = FloatWindowService.isAppOnForeground(service);
		if (foreground && !MyWindowManager.isWindowShowing()) {
			service.openDialog();
		} else if (!foreground && MyWindowManager.isWindowShowing()) {
			service.closeDialog();
		}
	}
}
