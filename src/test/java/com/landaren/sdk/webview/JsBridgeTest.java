package com.landaRen.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.hardware.Sensor;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebView webView = new WebView(app);
    private final JsBridge bridge = new JsBridge(app, webView);

    @After
    public void tearDown() {
        MiHoYoWebview.listener = null;
    }

    @Test
    public void pushPermissionCheckCallsThePageBackWithTheNotificationState() {
        bridge.checkPushPermissions("app.onPush");
        ShadowLooper.idleMainLooper();
        assertEquals("app.onPush(true)", shadowOf(webView).getLastEvaluatedJavascript());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        bridge.checkPushPermissions("app.onPush");
        ShadowLooper.idleMainLooper();
        assertEquals("app.onPush(false)", shadowOf(webView).getLastEvaluatedJavascript());

        // A name that is not a plain function name never reaches the page.
        bridge.checkPushPermissions("alert(document.cookie);x");
        ShadowLooper.idleMainLooper();
        assertEquals("app.onPush(false)", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void orientationMessagesStartAndStopReadingsToThePageAndCloseTellsTheGame() throws Exception {
        android.hardware.SensorManager system = app.getSystemService(android.hardware.SensorManager.class);
        ShadowSensorManager sensors = shadowOf(system);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);

        bridge.jsCallNative("WebView", "uniwebview://enable_orientation");
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{90f, 10f, -5f}).build());
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:miHoYoGameJSSDK.publish(";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        JSONObject event = new JSONObject(script.substring(prefix.length(), script.length() - 1));
        assertEquals("orientation", event.getString("event"));
        JSONObject data = event.getJSONObject("data");
        assertEquals(90, data.getDouble("alpha"), 0);
        assertEquals(10, data.getDouble("beta"), 0);
        assertEquals(-5, data.getDouble("gamma"), 0);

        bridge.jsCallNative("WebView", "uniwebview://disable_orientation");
        assertTrue(sensors.getListeners().isEmpty());

        boolean[] closed = {false};
        MiHoYoWebview.listener = () -> closed[0] = true;
        bridge.jsCallNative("WebView", "uniwebview://close");
        assertTrue(closed[0]);
    }
}
