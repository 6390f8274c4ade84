package com.landaRen.sdk.platform.config;

/**
 * The plug-in's view of the SDK's settings. The game config is the one {@link MDKConfig} holds, so
 * what the plug-in changes on it reaches every reader.
 */
public class SdkConfig {

    private static final SdkConfig INSTANCE = new SdkConfig();

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /** Null until the SDK's init stored one. */
    public GameConfig getGameConfig() {
        return MDKConfig.getInstance().getGameConfig();
    }
}
