package com.xj.gamesir.sdk;

import com.unity3d.player.UnityPlayer;

/**
 * Hands a controller's state line (16 buttons then 8 axes, each followed by a comma) to the game:
 * the Platform object's OnGamepadInput gets "index," followed by the line.
 */
public class GamesirUnityInput {

	public static void messgae(int index, String data) {
		UnityPlayer.UnitySendMessage("Platform", "OnGamepadInput", index + "," + data);
	}
}
