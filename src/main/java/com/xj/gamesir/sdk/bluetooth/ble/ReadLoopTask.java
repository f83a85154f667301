package com.xj.gamesir.sdk.bluetooth.ble;

/**
 * The service's worker: waits for each Alert(), sends one vibration pulse (which stops reading)
 * and then resumes reading. It ends when its thread is interrupted.
 */
public class ReadLoopTask implements Runnable {

	private final BluetoothBLeService service;

	public ReadLoopTask(BluetoothBLeService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			while (true) {
				service.alertQueue.take();
				service.sendVibration();
				service.startRead();
			}
		} catch (InterruptedException e) {
			// interrupted: the worker ends
		}
	}
}
