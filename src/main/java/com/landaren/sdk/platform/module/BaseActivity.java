/*
 * Base for screens hosted inside an SdkActivity: the constructor strips routing extras from the
 * launch intent and registers the host with ActivityManager under the subclass name, onResume
 * snapshots the remaining extras, and onBackPressed(boolean) relaunches SdkActivity on the saved
 * back model carrying that snapshot. Most lifecycle hooks are empty defaults for subclasses to
 * override.
 */
package com.landaRen.sdk.platform.module;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.support.utils.ActivityManager;

public class BaseActivity {


    public String backModel;
    protected Intent intent;
    protected Intent backIntent;
    public SdkActivity mSdkActivity;

    public BaseActivity(SdkActivity sdkActivity) {
        this(sdkActivity, null);
    }

    /**
     * When the intent carries a non-empty back_model, it is kept and the back_model, model and
     * dialog_style extras are removed from the caller's intent object itself, so the snapshot
     * taken on resume holds only payload extras. A null intent leaves the intent field null.
     */
    public BaseActivity(SdkActivity sdkActivity, Intent intent) {
        if (intent != null) {
            String backModel = intent.getStringExtra("back_model");
            if (!TextUtils.isEmpty(backModel)) {
                this.backModel = backModel;
                intent.removeExtra("back_model");
                this.intent = intent;
                this.intent.removeExtra("model");
                if (this.intent.hasExtra("dialog_style")) {
                    this.intent.removeExtra("dialog_style");
                }
            } else {
                this.intent = intent;
            }
        }
        this.mSdkActivity = sdkActivity;
        ActivityManager.getInstance().setActivity(this.getClass().getName(), sdkActivity);
    }

    /**
     * Needs a non-null intent. Each key is removed after reading, so it is not carried into the
     * back data copied on the next onResume.
     */
    protected <T> T getIntentExtras(Class<T> clazz, String key) {
        Object val = intent.getExtras().get(key);
        intent.removeExtra(key);
        return (T) val;
    }


    /**
     * Returns null unless a back model exists and the intent has at least one extra; the copy
     * holds extras only, with no component or action.
     */
    protected Intent copyIntent() {
        if (TextUtils.isEmpty(backModel)) {
            return null;
        }
        if (intent == null || intent.getExtras() == null || intent.getExtras().isEmpty()) {
            return null;
        }
        Intent newIntent = new Intent();
        newIntent.putExtras(intent);
        return newIntent;
    }

    protected String getBackModel() {
        return backModel;
    }

    protected Intent getBackData() {
        return backIntent;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {

    }

    public void onDestroy() {
        ActivityManager.getInstance().onDestroy(this.getClass().getName(), mSdkActivity);
    }

    public void onResume() {
        backIntent = copyIntent();
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    /**
     * Does nothing without a back model. Example: back model "login" with globalBack true starts
     * SdkActivity with model=login and FLAG_ACTIVITY_CLEAR_TOP, plus the extras snapshotted at the
     * last onResume.
     */
    public void onBackPressed(boolean globalBack) {
        String backModel = getBackModel();
        if (!TextUtils.isEmpty(backModel)) {
            Intent intent = new Intent(mSdkActivity, SdkActivity.class);
            intent.putExtra("model", backModel);
            if (globalBack) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (getBackData() != null) {
                intent.putExtras(getBackData());
            }
            mSdkActivity.startActivity(intent);
        }
    }

    public void onBackPressed(boolean isByCode, boolean isForceClose) {
    }

    public SdkActivity getSdkActivity() {
        return mSdkActivity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public boolean interceptBackPressed() {
        return false;
    }

    public void finish() {

    }

    public void onPause() {

    }

    public void onRestart() {

    }

    public boolean comboUIEvent() {
        return false;
    }

}
