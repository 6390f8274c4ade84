/*
 * Builds a NoticeDialog on a Robolectric activity, finds its WebView, and takes the JsBridge
 * registered as noticeBridge so the tests can post messages the way the page would. Results sent
 * to the game are collected through the FrameworkHandler listener as "funcName result" strings,
 * and report requests go to a MockWebServer. One test checks that report URLs wait in
 * getCacheReportUrlFromH5 until the dialog shows. The other checks that red points are forwarded
 * and that closing works.
 */
package com.torvinor.module.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.module.notice.js.JsBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice page's messages reach the dialog that shows it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

    /**
     * Each entry is the function name, one space, then the JSON result.
     */
    private final List<String> results = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private NoticeDialog dialog;
    private JsBridge page;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKConfig.Companion.getInstance().setActivity(activity);
        // The listener belongs to a shared instance, so each setUp replaces the one set by the
        // previous test.
        FrameworkHandler.Companion.getInstance().setListener((funcName, result) -> results.add(funcName + " " + result));
        dialog = new NoticeDialog(activity, "https://notice.example/index.html?lang=zh");
        // The WebView is reached only through the window, so the decor view tree is searched.
        webView = find(dialog.getWindow().getDecorView());
        page = (JsBridge) shadowOf(webView).getJavascriptInterface("noticeBridge");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Depth-first search that returns the first WebView found; a view that is neither a WebView
     * nor a group gives null.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void report(String path) {
        // Wraps the server URL in an announce_req message, the type the dialog treats as a report
        // request.
        page.postMessage("{\"type\":\"announce_req\",\"data\":{\"url\":\"" + server.url(path) + "\"}}");
    }

    @Test
    public void reportsWaitUntilTheDialogShows() throws Exception {
        // One empty 200 reply for each of the two reports.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The dialog adds its own parameters, including platform=android, to the given URL using
        // &, because the URL already has a query.
        assertTrue(loaded, loaded.startsWith("https://notice.example/index.html?lang=zh&"));
        assertTrue(loaded, loaded.contains("platform=android"));

        report("/before");
        // Before show, the report is cached and no request is sent.
        assertEquals(1, dialog.getCacheReportUrlFromH5().size());
        assertEquals(0, server.getRequestCount());

        dialog.show();
        // Showing sends the held report and empties the cache.
        assertEquals("/before", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(dialog.getCacheReportUrlFromH5().isEmpty());
        report("/shown");
        // Once the dialog is showing, a report is sent at once and nothing is cached.
        assertEquals("/shown", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(dialog.getCacheReportUrlFromH5().isEmpty());
    }

    @Test
    public void redPointsReachTheGameAndCloseDismisses() throws Exception {
        dialog.show();
        page.postMessage("{\"type\":\"announce_red_point\",\"data\":{\"state\":\"1\"}}");
        page.postMessage("{\"type\":\"announce_important_red_point\",\"data\":{\"state\":\"0\"}}");
        page.postMessage("{\"type\":\"no_such_bridge\",\"data\":{}}");
        page.postMessage("not json");
        // Bridge messages are handled on the main looper, so nothing is recorded until the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the two red-point messages produce results; the unknown type and the non-JSON text
        // are dropped without a callback.
        assertEquals(2, results.size());
        String[] red = results.get(0).split(" ", 2);
        assertEquals("notice_red_point", red[0]);
        // The result's data passes on the state from the page message unchanged.
        assertEquals("1", new JSONObject(red[1]).getJSONObject("data").getString("state"));
        String[] important = results.get(1).split(" ", 2);
        assertEquals("notice_important_red_point", important[0]);
        assertEquals("0", new JSONObject(important[1]).getJSONObject("data").getString("state"));
        assertTrue(dialog.isShowing());

        // A close message dismisses the dialog once the looper runs.
        page.postMessage("{\"type\":\"close\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
