package com.landaRen.sdk.platform.config;

import android.text.TextUtils;

import com.torvinor.framework.module.info.InfoModuleHandler;

/**
 * What the game tells the SDK about itself: its keys from the channel parameters, the resource
 * type of its look, its combo app id, the device id it chose, and the role that entered the game.
 */
public class GameConfig {

    private String gameKey;
    private String appKey;
    private String taptapClientId;
    private String gameResourceName;
    private String comboId;
    private String deviceId;
    private String region;
    private String roleId;

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    /** The key that signs requests. */
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTaptapClientId() {
        return taptapClientId;
    }

    public void setTaptapClientId(String taptapClientId) {
        this.taptapClientId = taptapClientId;
    }

    /** The game resource type ("bh3", ...), which names the game's resource file. */
    public String getGameResourceName() {
        return gameResourceName;
    }

    public void setGameResourceName(String gameResourceName) {
        this.gameResourceName = gameResourceName;
    }

    public boolean isBh3() {
        return "bh3".equals(gameResourceName);
    }

    public String getComboId() {
        return comboId;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    /** The device id the game set; the framework's device id until it sets one. */
    public String getDeviceId() {
        return TextUtils.isEmpty(deviceId) ? InfoModuleHandler.Companion.getInstance().getDeviceId() : deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The server the role plays on. */
    public String getRegion() {
        return region;
    }

    public String getRoleId() {
        return roleId;
    }

    public void updateRoleInfo(String region, String roleId) {
        this.region = region;
        this.roleId = roleId;
    }
}
