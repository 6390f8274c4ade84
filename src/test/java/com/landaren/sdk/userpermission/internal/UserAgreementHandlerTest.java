/*
 * Drives UserAgreementHandler against a local SdkServer whose base URL is passed through the
 * sdk.host system property. Each test first runs init and getConfig(true). It then calls load for
 * a user id with a Recorder and spins the main looper until a callback arrives. When the agreement
 * must be shown, load starts UserAgreementActivity, which the test builds from the captured intent
 * and taps. Each user's answer is kept in the NAME shared preferences under LOCAL_KEY plus the
 * user id, as JSON with an is_accept field.
 */
package com.landaRen.sdk.userpermission.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.landaRen.sdk.userpermission.internal.view.SelectedUAView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementHandlerTest {

    private SdkServer server;
    private Application app;
    /**
     * The handler is one shared instance from Companion.getInstance, so every test runs init on it
     * again.
     */
    private UserAgreementHandler handler;

    @Before
    public void setUp() throws Exception {
        // the stand-in holds agreement 1.0 and says "not modified" to a client that already holds it
        server = SdkServer.start();
        // The property is set before the handler is set up, so its first requests go to this
        // server.
        System.setProperty("sdk.host", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        handler = UserAgreementHandler.Companion.getInstance();
        handler.init(app, "app-1", "zh-cn", "1", "test", "1.0", null);
        handler.getConfig(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.host");
        server.stop();
    }

    @Test
    public void firstLoadShowsTheAgreementAcceptingStoresItAndTheNextLoadShowsNothing() {
        Recorder first = load("u1");
        assertEquals(Arrays.asList("show"), first.events);
        UserAgreementActivity screen = open();

        // Agree before ticking "I have read" only asks for the tick.
        Button agree = find(screen.getWindow().getDecorView(), Button.class, "同意");
        agree.performClick();
        // The toast reads: please first read and agree to the user agreement and privacy policy.
        // No callback fires.
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("show"), first.events);

        // SelectedUAView is the read-and-agree tick. With no text given, any instance matches.
        find(screen.getWindow().getDecorView(), SelectedUAView.class, null).performClick();
        agree.performClick();
        assertEquals(Arrays.asList("show", "accept"), first.events);
        assertTrue(screen.isFinishing());
        // Accepting finishes the screen and stores is_accept true for this user.
        assertTrue(stored("u1").contains("\"is_accept\":true"));

        Recorder second = load("u1");
        // With acceptance stored, a second load reports accept at once and starts no screen.
        assertEquals(Arrays.asList("accept"), second.events);
        assertNull(shadowOf(app).getNextStartedActivity());

        // with the server out of reach the agreement counts as accepted and nothing opens
        System.setProperty("sdk.host", "http://127.0.0.1:1/");
        assertEquals(Arrays.asList("accept"), load("u3").events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "land")
    public void refusingIsStoredAndTheAgreementComesBack() {
        Recorder first = load("u2");
        UserAgreementActivity screen = open();
        // 拒绝 is the refuse button. The land qualifier builds the screen with the landscape layout.
        find(screen.getWindow().getDecorView(), Button.class, "拒绝").performClick();
        assertEquals(Arrays.asList("show"), first.events);
        assertTrue(screen.isFinishing());
        assertTrue(stored("u2").contains("\"is_accept\":false"));
        // Answers are kept per user id. u1 has nothing stored here, and a missing key reads as the
        // empty string.
        assertEquals("", stored("u1"));

        // A stored refusal does not stop the agreement: the next load shows it and opens the
        // screen again.
        Recorder again = load("u2");
        assertEquals(Arrays.asList("show"), again.events);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void acceptOnlyShowsNoRefuse() {
        Recorder recorder = new Recorder();
        // With true as the first argument, load opens a screen whose refuse button is hidden.
        handler.load(true, "u4", recorder, true, false);
        awaitMain(() -> !recorder.events.isEmpty());
        View refuse = find(open().getWindow().getDecorView(), Button.class, "拒绝");
        assertEquals(View.GONE, refuse.getVisibility());
    }

    @Test
    public void withoutAPrivacyTextTheAgreementTabShowsTheAgreementInBothOrientations() {
        Intent intent = new Intent(app, UserAgreementActivity.class)
                .putExtra(UserAgreementHandler.NAME, "<p>用户协议 1.0</p>");
        for (String orientation : new String[] {"port", "land"}) {
            RuntimeEnvironment.setQualifiers(orientation);
            View screen = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get()
                    .getWindow().getDecorView();
            // With only the agreement HTML in the intent there is no privacy-policy tab. Tapping
            // the user-agreement tab loads that HTML into the WebView through loadDataWithBaseURL.
            assertNull(find(screen, TextView.class, "隐私政策"));
            find(screen, TextView.class, "用户协议").performClick();
            assertEquals("<p>用户协议 1.0</p>",
                    shadowOf(find(screen, WebView.class, null)).getLastLoadDataWithBaseURL().data);
        }
    }

    private Recorder load(String userId) {
        Recorder recorder = new Recorder();
        handler.load(false, userId, recorder, true, false);
        awaitMain(() -> !recorder.events.isEmpty());
        return recorder;
    }

    /** The agreement screen as load started it. */
    private UserAgreementActivity open() {
        // Takes the next recorded start and checks that it targets UserAgreementActivity with the
        // agreement HTML in the NAME extra. It then builds the activity, since Robolectric only
        // records the start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("<p>用户协议 1.0</p>", intent.getStringExtra(UserAgreementHandler.NAME));
        return Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
    }

    private String stored(String userId) {
        // Mode 0 is Context.MODE_PRIVATE. The default empty string means no answer is stored.
        return app.getSharedPreferences(UserAgreementHandler.NAME, 0)
                .getString(UserAgreementHandler.LOCAL_KEY + userId, "");
    }

    /**
     * Searches depth-first for the first view of the type. A null text matches any such view;
     * otherwise the view's text must equal the string. Pass text only for TextView types, because
     * the match casts to TextView.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void awaitMain(BooleanSupplier condition) {
        // Gives up after ten seconds. Each pass idles the main looper so posted callbacks run,
        // then sleeps 10 ms so work on other threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static class Recorder implements LoadCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onShow() {
            events.add("show");
        }

        @Override
        public void onAccept() {
            events.add("accept");
        }
    }
}
