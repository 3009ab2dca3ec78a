package edu.solsalio.base.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that must close when the user logs out or logs in again.
 */
public class LoginActivityManager {

    private static LoginActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private LoginActivityManager() {
    }

    public static LoginActivityManager getInstance() {
        if (instance == null) {
            synchronized (LoginActivityManager.class) {
                if (instance == null) {
                    instance = new LoginActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * The index follows List.add: it must lie between 0 and the current size, or an
     * IndexOutOfBoundsException is thrown.
     */
    public void add(int index, Activity activity) {
        activities.add(index, activity);
    }

    /**
     * Finishes every tracked screen and forgets them all.
     */
    public void clearAll() {
        for (Activity activity : activities) {
            // Null screens and screens already finishing are skipped; the list is emptied either
            // way.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
