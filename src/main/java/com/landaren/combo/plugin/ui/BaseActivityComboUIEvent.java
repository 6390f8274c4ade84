/*
 * Ties a replaceable UI to an SDK screen that arrives later than the show call. onShowRequested
 * marks a screen as requested, and setActivity stores the screen when it arrives, closing it at
 * once if close came in meanwhile. close ends the stored screen through closeActivity, or, with no
 * screen yet but one requested, records a pending close. Back press, results and destruction go to
 * the activity-like listener. A destroyed screen that was finishing is dropped from UIStack
 * without the close listeners hearing of it.
 */
package com.landaren.combo.plugin.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;

/**
 * A replaceable UI shown as an SDK screen. Its screen (a model in SdkActivity) hands itself over
 * with {@link #setActivity} and reports back press, results and its end here; they go on to the
 * registered {@link IActivityLikeListener}. Closing the UI closes that screen through
 * {@link #closeActivity}.
 */
public abstract class BaseActivityComboUIEvent<T extends IUILifecycle> extends AbstractComboUIEvent<T> {

    private Activity activity;
    private IActivityLikeListener activityLikeListener;
    /** Shown, and its screen has not arrived yet. */
    private boolean screenRequested;
    /** Closed while its screen was on the way: the screen is closed on arrival. */
    private boolean closePending;

    public BaseActivityComboUIEvent(String interfaceId) {
        super(interfaceId, new DefaultElementsManager(interfaceId));
    }

    /** Ends the screen that shows this UI. */
    public abstract void closeActivity(Activity activity);

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The screen has arrived, so a later close must end it rather than wait for it.
        screenRequested = false;
        if (closePending) {
            closePending = false;
            close();
        }
    }

    /** One listener at a time; a later one replaces the earlier. */
    public void registerActivityLikeListener(IActivityLikeListener listener) {
        activityLikeListener = listener;
    }

    @Override
    void onShowRequested() {
        screenRequested = true;
        // A new show cancels a close left pending from an earlier one, so the new screen is not
        // closed on arrival.
        closePending = false;
    }

    @Override
    public void close() {
        Activity current = activity;
        // Cleared before closeActivity, so a second close, or onDestroyed for the same screen,
        // finds nothing left to end.
        activity = null;
        if (current != null) {
            closeActivity(current);
        } else if (screenRequested) {
            screenRequested = false;
            closePending = true;
        }
    }

    /**
     * Starts intent from context. An intent aimed at a model class (a screen that runs inside
     * SdkActivity rather than an Activity of its own) is sent to SdkActivity with the model's name.
     */
    public void startActivity(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent for a model class that is not an Activity keeps its package but is redirected
        // to SdkActivity, with the model's class name in MODEL_NAME.
        if (component != null && !isActivity(component.getClassName())) {
            intent.putExtra(SdkActivity.MODEL_NAME, component.getClassName());
            intent.setClassName(component.getPackageName(), SdkActivity.class.getName());
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isActivity(String className) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded counts as an Activity, so its intent is sent
            // unchanged.
            return true;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityLikeListener != null) {
            activityLikeListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The screen has gone. A screen that was finished without closing the UI leaves the stack
     * quietly: the code that finished it has moved on to another screen or a result.
     */
    public void onDestroyed() {
        if (activityLikeListener != null) {
            activityLikeListener.onDestroyed();
        }
        if (activity != null && activity.isFinishing()) {
            activity = null;
            UIStack.INSTANCE.drop(this);
        }
    }

    /** Goes to the listener when there is one, else closes the UI. */
    @Override
    public void onBackPressed() {
        if (activityLikeListener != null) {
            activityLikeListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
