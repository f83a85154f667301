/*
 * Keeps one process-wide list of activities that only grows, since the class has no way to take
 * entries out.
 */
package com.tortatix.easdk_interface;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The SDK's open screens, collected as they are created. */
public class ActivityCollector {

    private static final ActivityCollector instance = new ActivityCollector();

    /**
     * Duplicates are kept: adding the same activity twice stores it twice.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityCollector getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
