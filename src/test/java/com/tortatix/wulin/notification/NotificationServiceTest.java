/*
 * Drives NotificationService under Robolectric against the real wall clock. One test feeds JSON
 * entries through showNotification, waits for the service's background pass, and checks which
 * entries were posted and which stay in the "PUSH_TAG" preferences. The other finds the service's
 * poller thread by its stack and checks that destroying the service ends it. The entry helpers
 * build every entry from Calendar values, so all dates are relative to when the test runs.
 */
package com.tortatix.wulin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brimemex.wlwzint.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** year-month-day-hour-minute-weekday, as the game sends it. */
    private static String date(Calendar at) {
        // Calendar months run 0..11 and DAY_OF_WEEK runs 1 (Sunday)..7, so the month gets +1 and
        // the weekday -1, giving 1..12 and 0..6. No field is zero-padded, so minute 7 is written
        // as "7".
        return at.get(Calendar.YEAR) + "-" + (at.get(Calendar.MONTH) + 1) + "-" + at.get(Calendar.DAY_OF_MONTH)
                + "-" + at.get(Calendar.HOUR_OF_DAY) + "-" + at.get(Calendar.MINUTE) + "-" + (at.get(Calendar.DAY_OF_WEEK) - 1);
    }

    private static String entry(Calendar at, String news, int repeatType) {
        // Push, begin and end are the same instant, so the entry's window holds just its own push
        // time.
        return entry(at, at, at, news, repeatType);
    }

    private static String entry(Calendar at, Calendar begin, Calendar end, String news, int repeatType) {
        // repeatType is written as a bare JSON number and the other fields as strings; news goes
        // in unescaped, so it must hold no quote or backslash.
        return "{\"pushDate\":\"" + date(at) + "\",\"beginDate\":\"" + date(begin) + "\",\"endDate\":\"" + date(end)
                + "\",\"news\":\"" + news + "\",\"repeatType\":" + repeatType + "}";
    }

    /**
     * The service's thread wakes a second into each minute (Thread.sleep, which Robolectric's clock
     * does not drive) and reads the wall clock, so its first pass comes in the minute after
     * onCreate: the entries are set for that minute and all cases share that one pass.
     */
    @Test
    public void passPostsEntriesDueNowAndDropsShownOneShots() throws Exception {
        // Skipping the last seconds of a minute keeps this check, the dates below and onCreate in
        // one minute, so the first pass, a minute later, is the one that matches due.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(1000);
        }
        Calendar due = Calendar.getInstance();
        // Sixty seconds on lands due in the next minute, the minute of the first pass.
        due.add(Calendar.SECOND, 60);
        Calendar other = (Calendar) due.clone();
        // One minute after due, so this pass never matches it.
        other.add(Calendar.MINUTE, 1);
        Calendar yesterday = (Calendar) due.clone();
        // Used as begin and end, this puts the window entirely in the past.
        yesterday.add(Calendar.DATE, -1);
        Calendar nextYear = (Calendar) due.clone();
        nextYear.add(Calendar.YEAR, 1);
        // create starts the poller thread whose pass everything below waits for.
        Robolectric.buildService(NotificationService.class).create();
        // A date without its time comes first; the entries after it are still checked.
        NotificationService.showNotification("{\"pushDate\":\"2030-1-1\",\"beginDate\":\"2030-1-1\",\"endDate\":\"2030-1-1\","
                + "\"news\":\"no time\",\"repeatType\":1}");
        // Expected on the pass: "daily now" and "once now" are posted, "daily ended" is not, and
        // "once next year" and "daily later" stay stored without posting.
        NotificationService.showNotification(entry(due, "daily now", 1));
        NotificationService.showNotification(entry(due, yesterday, yesterday, "daily ended", 1));
        NotificationService.showNotification(entry(nextYear, "once next year", 0));
        NotificationService.showNotification(entry(other, "daily later", 1));
        NotificationService.showNotification(entry(due, "once now", 0));
        // Truncated JSON comes last; the asserts below show it disturbs none of the valid entries.
        NotificationService.showNotification("{\"news\":");

        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("PUSH_TAG", Context.MODE_PRIVATE);
        // 75 seconds covers up to a minute until the pass plus a margin.
        long deadline = Calendar.getInstance().getTimeInMillis() + 75000;
        // The one-shot "once now" leaves the stored map only after it is shown, so its absence
        // signals that the pass has run.
        while (prefs.getAll().toString().contains("once now") && Calendar.getInstance().getTimeInMillis() < deadline) {
            Thread.sleep(500);
        }
        // The snapshot is taken before cleanAll, so the asserts see what the pass left.
        String kept = prefs.getAll().toString();
        NotificationService.cleanAll();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            // Each notification's pending intent must end on an intent that opens the game
            // activity.
            Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
            assertEquals(UnityPlayerActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        }
        // Posting order is not part of the check, so the texts are sorted first.
        Collections.sort(texts);
        assertEquals(Arrays.asList("daily now", "once now"), texts);
        assertTrue(kept.contains("daily now") && kept.contains("daily later") && !kept.contains("once now"));
        assertTrue(kept.contains("once next year"));
    }

    @Test
    public void destroyEndsThePollerThread() throws InterruptedException {
        // Threads that exist before create are excluded, so only a thread started by this service
        // can match.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        Thread poller = null;
        // Polls up to five seconds for the new thread to show up.
        for (long end = System.currentTimeMillis() + 5000; poller == null && System.currentTimeMillis() < end; ) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // The thread is recognised by its Runnable class in the stack frames, not by its
                // name.
                if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains("NotificationService$MyThread")) {
                    poller = thread.getKey();
                }
            }
        }
        assertNotNull(poller);
        service.destroy();
        // A five second join; a thread still alive afterwards fails the check.
        poller.join(5000);
        assertFalse(poller.isAlive());
    }
}
