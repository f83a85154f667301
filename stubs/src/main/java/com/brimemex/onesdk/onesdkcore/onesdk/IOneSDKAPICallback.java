/*
 * Stand-in for the channel SDK's callback types (sign-in/payment channel SDK, not available here).
 * Only the members the Android shell uses.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

public interface IOneSDKAPICallback {

    interface ICompleteCallback {
        void onComplete();
    }

    interface IExitCallback {
        /** The channel has no exit view of its own: the game shows its own. */
        void onGameHasExitView();

        /** The channel showed its own exit view. */
        void onChannelHasExitView();
    }
}
