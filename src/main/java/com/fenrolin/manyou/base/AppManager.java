/*
 * Static registry of live activities: BaseActivity adds each one in onCreate and removes it in
 * onDestroy, and isActivityExist checks that an activity is registered and not finishing.
 */
package com.fenrolin.manyou.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open activities, kept by BaseActivity.
 */
public class AppManager {
    private static final Stack<Activity> activityStack = new Stack<>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public static boolean isActivityExist(Activity activity) {
        return activity != null && activityStack.contains(activity) && !activity.isFinishing();
    }
}
