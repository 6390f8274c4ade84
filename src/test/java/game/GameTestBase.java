package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;

import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.callback.LoginCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.SdkServer;

/**
 * A job test: the stand-in server runs on 127.0.0.1 and the SDK's hosts point at it; the game is
 * the example's GameActivity, which sets the SDK up as a game does. Each test class runs in its own
 * JVM (the SDK's singletons), so a class starts the game once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected SdkServer server;
    protected GameActivity game;
    private final Map<String, Integer> read = new HashMap<>();

    @Before
    public void startServer() throws IOException {
        server = SdkServer.start();
        System.setProperty("sdk.host", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("sdk.host");
        server.stop();
    }

    /** Starts the game, which sets the SDK up and initialises it, and waits for the init result (left unread). */
    protected GameActivity startGame() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> count("init: ") > 0);
        return game;
    }

    /**
     * The next result the game got under name (e.g. "login") that the test has not read yet,
     * after waiting for one.
     */
    protected JSONObject awaitResult(String name) throws JSONException, InterruptedException {
        String prefix = name + ": ";
        int read = this.read.getOrDefault(name, 0);
        await(() -> count(prefix) > read);
        this.read.put(name, read + 1);
        for (int i = 0, seen = 0; i < game.results.size(); i++) {
            if (game.results.get(i).startsWith(prefix) && seen++ == read) {
                return new JSONObject(game.results.get(i).substring(prefix.length()));
            }
        }
        throw new AssertionError("no new " + name + " result; the game got " + game.results);
    }

    private int count(String prefix) {
        return (int) game.results.stream().filter(line -> line.startsWith(prefix)).count();
    }

    /** Logs in with a stored account and its password, the way loginByPassword does (no screen). */
    protected String loginByPassword(String account, String password) throws InterruptedException {
        String[] uid = new String[1];
        MiHoYoSDKProxy.getInstance().loginByPassword(account, password, new LoginCallback() {
            @Override
            public void onSuccess(String id, String token, boolean isGuest, boolean isNew, boolean isCloudGame) {
                uid[0] = id;
            }

            @Override
            public void onFailed(int code, String message) {
                uid[0] = "failed " + code + " " + message;
            }

            @Override
            public void onCancel() {
                uid[0] = "cancelled";
            }
        });
        await(() -> uid[0] != null);
        assertNotNull("no login result", uid[0]);
        return uid[0];
    }

    /** Opens the next screen the SDK started (an SdkActivity and its model), as Android would. */
    protected SdkActivity nextScreen() throws InterruptedException {
        return nextActivity(SdkActivity.class);
    }

    /** Opens the next activity the app started, which must be of that type, as Android would. */
    protected <T extends Activity> T nextActivity(Class<T> type) throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("the SDK opened no screen", intent[0]);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** The first view of that type below root whose text is text (any text when text is null). */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null
                || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of that type and text on the screen; fails when there is none. */
    protected static <T extends View> T view(Activity screen, Class<T> type, String text) {
        T found = find(screen.getWindow().getDecorView(), type, text);
        assertNotNull("no " + type.getSimpleName() + " \"" + text + "\" on " + screen, found);
        return found;
    }

    /** The input field whose hint is hint. */
    protected static EditText field(Activity screen, String hint) {
        EditText found = findField(screen.getWindow().getDecorView(), hint);
        assertNotNull("no field \"" + hint + "\" on " + screen, found);
        return found;
    }

    private static EditText findField(View root, String hint) {
        if (root instanceof EditText && ((EditText) root).getHint() != null && hint.equals(((EditText) root).getHint().toString())) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the text as a user would: the view showing it, or the box around it that takes the
     * click. Returns false when the tap does nothing (that view is disabled). A second passes
     * first, as between a user's taps (the SDK's buttons ignore a double tap).
     */
    protected static boolean click(Activity screen, String text) {
        return click(screen.getWindow().getDecorView(), text);
    }

    /** As click(screen, text), on the views below root (a dialog's, a drop-down's). */
    protected static boolean click(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View target = find(root, TextView.class, text);
        assertNotNull("no \"" + text + "\" to tap", target);
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        return target.isClickable() && target.isEnabled() && target.performClick();
    }

    /** Ticks the user agreement box of a login screen. */
    protected static void agree(Activity screen) {
        ((ViewGroup) view(screen, TextView.class, "我已阅读并同意《用户协议》和《隐私政策》").getParent()).getChildAt(0).performClick();
    }

    /** The text of the login success tip, once it shows over the game. */
    protected static String successTip() throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no login success tip", tip);
        return find(tip.getContentView(), TextView.class, null).getText().toString();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        PlayGame.await(condition);
    }
}
