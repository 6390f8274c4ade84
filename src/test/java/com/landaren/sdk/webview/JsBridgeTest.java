/*
 * Opens a page in the dialog-hosted WebView before each test through the static open call. Links
 * go through the WebView client's shouldOverrideUrlLoading, and script calls go through the object
 * registered as jsBridge. uniwebview links turn an orientation-sensor listener on and off; its
 * readings are pushed to the page as a published JSON event. A close link shuts the view and tells
 * the static listener. tearDown resets the listener and closes the view so no test leaks into the
 * next.
 */
package com.landaRen.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The in-game web view: a page the game opens talks to it through JsBridge. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Built per test instance, so every test has its own activity and sensor.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    private ShadowSensorManager sensors;
    private Dialog dialog;
    private WebView webView;

    @Before
    public void openPage() {
        sensors = shadowOf(game.getSystemService(SensorManager.class));
        sensors.addSensor(orientation);
        MiHoYoWebview.open(game, "WebView", "https://page.example/event.html");
        dialog = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the dialog's content frame.
        webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://page.example/event.html", shadowOf(webView).getLastLoadedUrl());
    }

    @After
    public void tearDown() {
        MiHoYoWebview.listener = null;
        MiHoYoWebview.close();
    }

    /** The page's link, as the WebView hands it on. */
    private boolean link(String url) {
        // True means the view's code handled the link; false leaves the WebView to load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private JsBridge bridge() {
        return (JsBridge) shadowOf(webView).getJavascriptInterface("jsBridge");
    }

    @Test
    public void pageGetsPushStateAndOrientationAndItsCloseLinkClosesTheView() throws Exception {
        bridge().checkPushPermissions("app.onPush");
        // The answer is posted to the main looper, so it runs only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("app.onPush(true)", shadowOf(webView).getLastEvaluatedJavascript());

        assertTrue(link("uniwebview://enable_orientation"));
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{90f, 10f, -5f}).build());
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:miHoYoGameJSSDK.publish(";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        // Strips the call's prefix and closing bracket to parse its single JSON argument.
        JSONObject event = new JSONObject(script.substring(prefix.length(), script.length() - 1));
        assertEquals("orientation", event.getString("event"));
        assertEquals(90, event.getJSONObject("data").getDouble("alpha"), 0);

        boolean[] told = {false};
        MiHoYoWebview.listener = () -> told[0] = true;
        // The close link tells the listener, dismisses the dialog and unregisters the sensor
        // listener.
        assertTrue(link("uniwebview://close"));
        assertTrue(told[0]);
        assertFalse(dialog.isShowing());
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void rejectedNamesDisableAndOrdinaryLinks() {
        // a name that is not a plain function name never reaches the page
        bridge().checkPushPermissions("alert(document.cookie);x");
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(webView).getLastEvaluatedJavascript());

        link("uniwebview://enable_orientation");
        link("uniwebview://disable_orientation");
        // Disable removes the listener that enable added but leaves the dialog open.
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(dialog.isShowing());
        // an ordinary link loads in the view
        assertFalse(link("https://page.example/next.html"));
    }
}
