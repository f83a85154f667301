package com.xj.gamesir.sdk;

import java.util.HashMap;

/**
 * Gives each connected controller a small number for Unity: the lowest one from 1 not in use,
 * kept for its key (an SPP stream's hash code, or 1000 for the BLE pad) until removed.
 */
public class GamesirIndex {

	private static final HashMap<Integer, Integer> indexes = new HashMap<Integer, Integer>();

	public static synchronized int getGamapadIndex(int key) {
		Integer index = indexes.get(key);
		if (index == null) {
			index = 1;
			while (indexes.containsValue(index)) {
				index++;
			}
			indexes.put(key, index);
		}
		return index;
	}

	public static synchronized void removeGamapadIndex(int key) {
		indexes.remove(key);
	}
}
