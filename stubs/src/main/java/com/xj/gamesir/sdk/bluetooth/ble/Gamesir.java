/*
 * Stand-in for the pad maker's report cipher (com.xj.gamesir.sdk.bluetooth.ble.Gamesir), which
 * ships only inside the maker's library and is not available here. decryJoyData hands the
 * report back as it came, so encoded reports flow through the same parsing as plain ones.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

public class Gamesir {

	public static int[] decryJoyData(int[] data) {
		return data;
	}
}
