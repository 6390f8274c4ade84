package com.landaRen.sdk.platform.config;

import org.json.JSONObject;

/**
 * A screen that runs the man-machine check through {@link GeeManager}.
 */
public interface GeeSubscriber {

    /**
     * The check the server issued: createMMT's data as {@code CreateMMTEntity.toGeeJson()} gives
     * it ("challenge", "mmt_key", "gt", ...).
     */
    JSONObject getGeeKey();

    /**
     * The check passed. result is a JSON object holding "geetest_challenge", "geetest_validate"
     * and "geetest_seccode", which the server checks against the challenge it issued.
     */
    void onSuccess(String result);
}
