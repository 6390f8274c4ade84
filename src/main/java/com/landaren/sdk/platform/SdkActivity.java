/*
 * Hosts a pluggable screen inside one generic Android activity: the intent names a BaseActivity
 * subclass, which is built by reflection with this activity and the intent, and which then
 * receives key events, lifecycle callbacks, activity results and permission results. The
 * dialog_style extra picks the theme before the window exists. Back handling has three paths, for
 * combo UI models, back triggered from code, and the hardware back key, and interceptBackPressed
 * is consulted only on the last. Each forward checks the model for null, since construction
 * failures are only printed.
 */
package com.landaRen.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.StatusBarUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.plugin.ui.UIStack;

import java.lang.reflect.InvocationTargetException;

public class SdkActivity extends Activity {
    /**
     * Intent extra key whose value is the fully qualified class name of the model to build.
     */
    public static final String MODEL_NAME = "model";
    private BaseActivity mBaseModel;
    private boolean isFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is created with it.
        loadTheme();
        super.onCreate(savedInstanceState);
        // 不显示title提示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 隐藏软键盘
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(SdkActivity.this);
                return true;
            }
        });
        initModelAndView();
        WindowUtils.INSTANCE.onWindowCreate(window);
    }

    public BaseActivity getBaseModel() {
        return mBaseModel;
    }


    /**
     * 加载dialog样式
     */
    private void loadTheme() {
        Intent intent = getIntent();
        if (intent != null) {
            // dialog_style defaults to true, so dialog_style=false gives isFullScreen=true and
            // Theme_NoTitleBar_Fullscreen, while an absent or true extra gives the DeviceDefault
            // theme also used when there is no intent.
            isFullScreen = !intent.getBooleanExtra("dialog_style", true);
            // 根据dialog_style决定主题
            if (isFullScreen) {
                setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
            } else {
                setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            }
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The model sees each key event first; returning true consumes it, otherwise normal
        // dispatch runs.
        if (mBaseModel != null && mBaseModel.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * 隐藏系统UI
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System UI is hidden again on every focus change, whether focus was gained or lost.
        StatusBarUtils.hideSystemUI(getWindow());
    }

    /**
     * 初始化model和view
     */
    @SuppressWarnings("all")
    private void initModelAndView() {
        Intent intent = getIntent();
        if (intent != null) {

            String model = intent.getStringExtra(MODEL_NAME);

            try {
                // The named class needs a public constructor taking (SdkActivity, Intent); a wrong
                // name, a missing constructor or a throwing constructor is only printed and leaves
                // mBaseModel null.
                mBaseModel = (BaseActivity) Class.forName(model).getConstructor(SdkActivity.class, Intent.class).newInstance(SdkActivity.this, intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Combo UI models handle back entirely themselves; back from code tells the model and then
     * always finishes via super; the hardware key finishes only with no model or when the model
     * does not intercept it.
     */
    public void onBackPressed(boolean isByCode, boolean isForceClose) {
        if (mBaseModel != null && mBaseModel.comboUIEvent()) {
            mBaseModel.onBackPressed(isByCode, isForceClose);
        } else if (isByCode) {
            if (mBaseModel != null) {
                mBaseModel.onBackPressed(isForceClose);
            }
            super.onBackPressed();
        } else {
            if (mBaseModel == null) {
                super.onBackPressed();
            } else if (!mBaseModel.interceptBackPressed()) {
                mBaseModel.onBackPressed(isForceClose);
                super.onBackPressed();
            }
        }

    }

    public void onCodeBackPressed(boolean isForceClose) {
        onBackPressed(true, isForceClose);
    }

    /**
     * Code-triggered back without forcing the close.
     */
    public void onCodeBackPressed() {
        onCodeBackPressed(false);
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("sdkactivity onActivityResult"+mBaseModel);

        super.onActivityResult(requestCode, resultCode, data);

        if(mBaseModel!= null){
            mBaseModel.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBaseModel != null) {
            mBaseModel.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBaseModel != null) {
            mBaseModel.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaseModel != null) {
            mBaseModel.onDestroy();
        }
        // Drops the UI stack's empty event once this activity is destroyed.
        UIStack.INSTANCE.remove(UIStack.INSTANCE.getEMPTY_EVENT());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mBaseModel != null) {
            mBaseModel.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mBaseModel != null) {
            mBaseModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mBaseModel != null) {
            mBaseModel.onRestart();
        }
    }

    @Override
    public void finish() {
        // super.finish runs first, and only afterwards is the model told about the finish.
        super.finish();
        if (mBaseModel != null) {
            mBaseModel.finish();
        }
    }
}
