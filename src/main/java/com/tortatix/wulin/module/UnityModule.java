/*
 * After the base handling, passes each onTrimMemory level as a string to the Unity GameObject
 * "Platform" via UnitySendMessage.
 */
package com.tortatix.wulin.module;

import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;

public class UnityModule extends ModuleBase {

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        UnityPlayer.UnitySendMessage( "Platform" , "OnReceiveLowMemory" , String .valueOf(level));

    }
}
