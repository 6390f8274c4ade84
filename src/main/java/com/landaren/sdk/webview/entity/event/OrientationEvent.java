/*
 * Fixes the event name to "orientation"; the reading text becomes the data, embedded as an object.
 */
package com.landaRen.sdk.webview.entity.event;

/**
 * A reading of the orientation sensor ({"alpha", "beta", "gamma"} in degrees) for the page.
 */
public class OrientationEvent extends MiHoYoGameJSEvent {
    private static final String NAME = "orientation";

    public OrientationEvent(String reading) {
        super(NAME, reading);
    }
}
