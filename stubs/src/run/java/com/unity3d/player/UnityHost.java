/*
 * The start: plays the host engine's part around the app. Robolectric launches UnityPlayerActivity
 * as Android does (create, start, resume) and sets the assistant window up as the game's scripts
 * do (initSprite); then each input line "FUNC ARG" is passed to
 * PlatformHelper.jniCall(FUNC, ARG) as the game's scripts do, the returned string is printed and
 * the main looper runs the work the call posted. At the end of input the activity is closed as
 * when the user leaves (pause, stop, destroy).
 * Robolectric sets its sandbox up only through a JUnit runner, so main() runs the nested class
 * through JUnitCore; neither name matches surefire's includes.
 */
package com.unity3d.player;

import android.os.Looper;

import com.brimemex.wlwzint.UnityPlayerActivity;
import com.wm.shh.wl.PlatformHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public final class UnityHost {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        // Robolectric leaves non-daemon threads running; exec:java would wait for them forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            ActivityController<UnityPlayerActivity> controller =
                    Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            // The game's scripts set the assistant window up at start; pausing reads its state.
            controller.get().initSprite();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                int space = line.indexOf(' ');
                String func = space < 0 ? line : line.substring(0, space);
                String arg = space < 0 ? "" : line.substring(space + 1);
                System.out.println(PlatformHelper.jniCall(func, arg));
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.flush();
            // onDestroy ends the process once the channel SDK completes its destroy callback.
            controller.pause().stop().destroy();
        }
    }
}
