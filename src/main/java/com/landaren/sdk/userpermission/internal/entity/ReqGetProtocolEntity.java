/*
 * Collects the getProtocol query and turns it into the request's key/value map.
 */
package com.landaRen.sdk.userpermission.internal.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The query of getProtocol: the game, the language, and the version of the protocol the user
 * holds (0/0 for none), so the server can tell whether it changed.
 */
public class ReqGetProtocolEntity {
    private final String appId;
    private final String language;
    private int major;
    private int minimum;

    public ReqGetProtocolEntity(String appId, String language) {
        this.appId = appId;
        this.language = language;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    /**
     * Builds a fresh HashMap on each call, keyed in the server's snake_case; the ints go in boxed,
     * and a null appId or language is put as a null value rather than left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("language", language);
        map.put("major", major);
        map.put("minimum", minimum);
        return map;
    }
}
