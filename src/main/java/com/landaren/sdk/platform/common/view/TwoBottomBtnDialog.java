/*
 * Shows a confirmation dialog with a title and two buttons, built from RealNameTipsLayout. The
 * layout is created in the constructor and attached in onCreate. Each button dismisses the dialog,
 * then reports LEFT or RIGHT to the OnClick callback. The title and labels are string keys
 * resolved through MDKTools.getString, with defaults used when a key is empty.
 */
package com.landaRen.sdk.platform.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StatusBarUtils;

public class TwoBottomBtnDialog extends AlertDialog {

    public static final int RIGHT = 1;
    public static final int LEFT = 2;
    private RealNameTipsLayout mLayout;

    public TwoBottomBtnDialog(Context context,OnClick onClick) {
        // Uses the default keys for the title and both buttons.
        this(context,onClick,null,null,null);
    }

    public TwoBottomBtnDialog(Context context, OnClick onClick, String rawTitle, String rawLeft, String rawRight) {
        super(context);
        // Caller-supplied values are also treated as string keys, not as literal text.
        String leftButton = TextUtils.isEmpty(rawLeft) ? "cancel" : rawLeft;
        String rightButton = TextUtils.isEmpty(rawRight) ? "delete_ensure" : rawRight;
        String title = TextUtils.isEmpty(rawTitle) ? "delete_account_notice" : rawTitle;

        mLayout = new RealNameTipsLayout(getContext(), MDKTools.getString(title),
                MDKTools.getString(leftButton), MDKTools.getString(rightButton));
        mLayout.setAction(new RealNameTipsLayout.Action() {
            @Override
            public void onLeftClick() {
                TwoBottomBtnDialog.this.dismiss();
                onClick.onClick(LEFT);
            }

            @Override
            public void onRightClick() {
                TwoBottomBtnDialog.this.dismiss();
                onClick.onClick(RIGHT);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window gets a transparent background so only the layout's own background shows. It
        // is sized to wrap the layout, starts with the keyboard hidden, and gets a transparent
        // status bar before the content is set.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(-1);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        StatusBarUtils.setTransparent(getWindow());
        setContentView(mLayout);
    }

    private int designPx(int distance){
        return ScreenUtils.getDesignPx(getContext(), distance);
    }

    public interface OnClick{
        void onClick(int pos);
    }
}
