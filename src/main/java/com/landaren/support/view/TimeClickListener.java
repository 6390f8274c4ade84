/*
 * Subclasses implement onSingleClick; the final onClick forwards a click only when elapsedRealtime
 * has moved on at least INTERVAL_MS since the last forwarded click.
 */
package com.landaRen.support.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within a second of the last one it let through,
 * so a double tap sends one request.
 */
public abstract class TimeClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 1000;

    /**
     * Starting at minus the interval lets the first click through even at time 0, because 0 -
     * (-1000) = 1000, which is not under 1000.
     */
    private long lastClick = -INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
