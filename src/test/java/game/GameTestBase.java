package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;

import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

    /** Starts the game, which sets the SDK up and initialises it, and waits for the init result. */
    protected GameActivity startGame() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        awaitResult("init");
        return game;
    }

    /** The newest result the game got under name (e.g. "login"), after waiting for one. */
    protected JSONObject awaitResult(String name) throws JSONException, InterruptedException {
        String prefix = name + ": ";
        int seen = count(prefix);
        await(() -> count(prefix) > seen || seen > 0);
        for (int i = game.results.size() - 1; i >= 0; i--) {
            if (game.results.get(i).startsWith(prefix)) {
                return new JSONObject(game.results.get(i).substring(prefix.length()));
            }
        }
        throw new AssertionError("no " + name + " result; the game got " + game.results);
    }

    /** The n-th result the game got under name (counting from 1), after waiting for it. */
    protected JSONObject awaitResult(String name, int n) throws JSONException, InterruptedException {
        String prefix = name + ": ";
        await(() -> count(prefix) >= n);
        List<String> lines = new ArrayList<>();
        game.results.stream().filter(line -> line.startsWith(prefix)).forEach(lines::add);
        if (lines.size() < n) {
            throw new AssertionError("no " + name + " result " + n + "; the game got " + game.results);
        }
        return new JSONObject(lines.get(n - 1).substring(prefix.length()));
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

    /**
     * Logs in as this device's guest as the login screen's guest button does: its alert asks, the
     * player goes on. The game must have asked to log in before. Returns the guest's uid.
     */
    protected String loginAsGuest() throws Exception {
        int logins = count("login: ");
        LoginManager.getInstance().showBindAccountTips(true);
        view(nextScreen(), Button.class, "游客登录").performClick();
        assertEquals(0, awaitResult("login", logins + 1).getInt("code"));
        return MDKConfig.getInstance().getCurrentAccount().getUid();
    }

    /**
     * Logs in as a player does on the SDK's screens: the game asks the plug-in to log in, the
     * player picks the account login, types account and password, ticks the agreement and enters.
     */
    protected void loginOnAccountScreen(String account, String password) throws InterruptedException {
        PluginImpl.getInstance().login();
        ((View) view(nextScreen(), TextView.class, "账号登录").getParent()).performClick();
        SdkActivity login = nextScreen();
        fill(login, account, password);
        agree(login);
        view(login, TextView.class, "进入游戏").performClick();
    }

    /** Hands the result a finished screen set to the screen that started it for one, as Android would. */
    protected static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Opens the next screen the SDK started (an SdkActivity and its model), as Android would. */
    protected SdkActivity nextScreen() throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("the SDK opened no screen", intent[0]);
        assertEquals(SdkActivity.class.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(SdkActivity.class, intent[0]).setup().get();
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

    /** Ticks the login screen's box that says the player has read the agreements. */
    protected static void agree(Activity loginScreen) {
        ViewGroup row = (ViewGroup) view(loginScreen, TextView.class, "我已阅读并同意《用户协议》和《隐私政策》").getParent();
        row.getChildAt(0).performClick();
    }

    /** Fills the text fields of the screen, top to bottom, with texts (null leaves one as it is). */
    protected static void fill(Activity screen, String... texts) {
        List<EditText> fields = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                fields.get(i).setText(texts[i]);
            }
        }
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        PlayGame.await(condition);
    }
}
