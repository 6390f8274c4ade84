/*
 * Pairs an event name with its data and serializes both, through toJSONString, into the one object
 * the page receives.
 */
package com.landaRen.sdk.webview.entity.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the game publishes to the page's miHoYoGameJSSDK: its name and its data, a JSON text.
 */
public class MiHoYoGameJSEvent {
    private final String event;
    private final String data;

    public MiHoYoGameJSEvent(String event, String data) {
        this.event = event;
        this.data = data;
    }

    /** {"event": name, "data": data}; data that is not JSON goes as a string. */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            Object value;
            try {
                // Only a JSON object is embedded: null becomes JSON null, while "[1,2]" or "5"
                // fail to parse as objects and go as the strings "[1,2]" and "5".
                value = data == null ? JSONObject.NULL : new JSONObject(data);
            } catch (JSONException notAnObject) {
                value = data;
            }
            json.put("data", value);
        } catch (JSONException e) {
            // Turned unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
