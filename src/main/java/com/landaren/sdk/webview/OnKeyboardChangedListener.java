package com.landaRen.sdk.webview;

/**
 * 软键盘开启关闭及软键盘级别
 */
public interface OnKeyboardChangedListener {
    /**
     * onChange
     *
     * @param isShow            是否显示，关闭为false
     * @param keyboardHeight    键盘高度
     * @param screenHeight      屏幕高度
     * @param currentLevelIndex 当前等级索引值
     */
    void onChange(boolean isShow, int keyboardHeight, int screenHeight, int currentLevelIndex);
}
