/*
 * Applies the same one-second gate as for clicks, timed with elapsedRealtime. The final
 * onEditorAction forwards to onSingleEditorAction and passes back what that method returns.
 */
package com.landaRen.support.view;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * An editor action listener that passes on one action a second: keyboards may report one press
 * of the action key more than once. A repeat is consumed and does nothing.
 */
public abstract class TimeEditorActionListener implements TextView.OnEditorActionListener {

    private static final long INTERVAL_MS = 1000;

    private long lastAction = -INTERVAL_MS;

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAction < INTERVAL_MS) {
            // Returning true tells the TextView the action was handled, so a repeat also gets no
            // default handling.
            return true;
        }
        lastAction = now;
        return onSingleEditorAction(v, actionId, event);
    }

    protected abstract boolean onSingleEditorAction(TextView v, int actionId, KeyEvent event);
}
