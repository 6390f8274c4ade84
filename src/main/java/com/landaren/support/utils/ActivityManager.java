/*
 * Keeps one shared record of the open SDK screens, each model name mapped to the activity that
 * shows it. The map keeps entries in the order they were last shown. Screens enter through
 * setActivity and leave through onDestroy, and getTopActivity returns the last entry. clear
 * finishes them all. A single listener hears when the record becomes empty, whether onDestroy
 * removed the last entry or clear emptied it.
 */
package com.landaRen.support.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK screens that are open: each model class name with the host activity that shows it.
 * Used from the main thread.
 */
public class ActivityManager {

    /** Told when the last open SDK screen has gone. */
    public interface OnActivityListener {
        void onActivityEmpty();
    }

    private static final ActivityManager INSTANCE = new ActivityManager();

    /**
     * Insertion order is what getTopActivity relies on: the last value is the screen shown most
     * recently.
     */
    private final Map<String, Activity> activities = new LinkedHashMap<>();

    /**
     * Only one listener is held at a time; setting another replaces it, and null stops the
     * notices.
     */
    private OnActivityListener listener;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void setActivityEmptyListener(OnActivityListener listener) {
        this.listener = listener;
    }

    /** Records that the model called name is shown by activity, replacing an earlier entry. */
    public void setActivity(String name, Activity activity) {
        // Removed first, so that the entries stay in the order they were last shown.
        activities.remove(name);
        activities.put(name, activity);
    }

    /** The activity of the SDK screen shown last that is still open, or null when none is. */
    public Activity getTopActivity() {
        Activity top = null;
        // A LinkedHashMap gives no direct access to its last entry, so the loop keeps the last
        // value it sees; with entries A then B, B is returned.
        for (Activity activity : activities.values()) {
            top = activity;
        }
        return top;
    }

    /**
     * Forgets the model called name if it is still shown by this activity (a newer screen of the
     * same model keeps its entry). Removing the last entry tells the listener.
     */
    public void onDestroy(String name, Activity activity) {
        // This compares identity. When the same model was shown again, the map holds the newer
        // activity, and the older one's destroy leaves it alone. An unknown name gives null, which
        // matches no activity, so nothing happens.
        if (activities.get(name) != activity) {
            return;
        }
        activities.remove(name);
        if (activities.isEmpty()) {
            notifyEmpty();
        }
    }

    /** Finishes every open SDK screen and forgets them all. */
    public void clear() {
        if (activities.isEmpty()) {
            return;
        }
        // The map is copied and cleared before any finish, so later onDestroy calls find no entry
        // and do not tell the listener a second time.
        List<Activity> open = new ArrayList<>(activities.values());
        activities.clear();
        for (Activity activity : open) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        notifyEmpty();
    }

    private void notifyEmpty() {
        if (listener != null) {
            listener.onActivityEmpty();
        }
    }
}
