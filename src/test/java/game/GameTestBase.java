/*
 * Shared base for the SDK's end-to-end tests under Robolectric. Before each test it starts an
 * SdkServer and points the SDK at it through the sdk.host system property; after each test it
 * clears the property and stops the server. Tests start the game activity, then drive the SDK's
 * screens through helpers that pop each started intent and build its activity, find views by type
 * and text or fields by hint, fill fields in tree order and tap as a user would. The game's result
 * lines, kept on the activity in arrival order, are read either one at a time, each at most once,
 * or by position.
 */
package game;

import android.widget.Button;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.torvinor.forMDK.PluginImpl;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Set;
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
    /**
     * Set by startGame or directly by a test; every result helper reads game.results, so it must
     * be set before they run.
     */
    protected GameActivity game;
    /** The results the test has read (each result line is a string of its own). */
    private final Set<String> read = Collections.newSetFromMap(new IdentityHashMap<>());

    @Before
    public void startServer() throws IOException {
        server = SdkServer.start();
        // Set before the test body runs, so the SDK sees the server's URL when the game
        // initialises it.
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
        // Counting instead of calling awaitResult leaves the init line unread, so a later
        // awaitResult("init") still returns it.
        await(() -> count("init: ") > 0);
        return game;
    }

    /**
     * The next result the game got under name (e.g. "login") that the test has not read yet,
     * after waiting for one.
     */
    protected JSONObject awaitResult(String name) throws JSONException, InterruptedException {
        String prefix = name + ": ";
        String[] next = new String[1];
        await(() -> (next[0] = unread(prefix)) != null);
        // The wait can end without a line, so the null check turns that into a failure that lists
        // every result the game got.
        if (next[0] == null) {
            throw new AssertionError("no new " + name + " result; the game got " + game.results);
        }
        // Marking the line read is what makes the next call with the same name move on to the
        // following result.
        read.add(next[0]);
        return new JSONObject(next[0].substring(prefix.length()));
    }

    private String unread(String prefix) {
        for (String line : game.results) {
            if (line.startsWith(prefix) && !read.contains(line)) {
                return line;
            }
        }
        return null;
    }

    /** The n-th result the game got under name (counting from 1), after waiting for it. */
    protected JSONObject awaitResult(String name, int n) throws JSONException, InterruptedException {
        String prefix = name + ": ";
        // Unlike awaitResult(name), this counts lines already read and marks nothing, so
        // awaitResult("login", 2) is the second login result ever, whatever was read before.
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

    /** How many times the SDK reported that step of the trace name and type (its reports reach the stand-in). */
    protected int traced(String name, int type, int step) {
        // The match needs step to be the last key of the report's JSON object; for real_name, type
        // 3, step 18 it looks for "trace":"real_name","type":3,"step":18}.
        String event = "\"trace\":\"" + name + "\",\"type\":" + type + ",\"step\":" + step + "}";
        return (int) server.store().reports().stream().filter(report -> report.contains(event)).count();
    }

    /** Logs in with a stored account and its password, the way loginByPassword does (no screen). */
    protected String loginByPassword(String account, String password) throws InterruptedException {
        // The callback writes into a one-slot array that the wait polls; failure and cancel write
        // text too, so a caller comparing the result with the expected uid fails showing that
        // text.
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
        // If no callback ran, the array stays null and this fails with its message.
        assertNotNull("no login result", uid[0]);
        return uid[0];
    }

    /**
     * Logs in as this device's guest as the login screen's guest button does: its alert asks, the
     * player goes on. The game must have asked to log in before. Returns the guest's uid.
     */
    protected String loginAsGuest() throws Exception {
        // The guest's login result is taken by position, one past the logins already received, so
        // results read earlier do not shift it.
        int logins = count("login: ");
        LoginManager.getInstance().showBindAccountTips(true);
        view(nextScreen(), Button.class, "游客登录").performClick();
        assertEquals(0, awaitResult("login", logins + 1).getInt("code"));
        // The uid comes from the SDK's current account, not from the login result.
        return MDKConfig.getInstance().getCurrentAccount().getUid();
    }

    /**
     * Logs in as a player does on the SDK's screens: the game asks the plug-in to log in, the
     * player picks the account login, types account and password, ticks the agreement and enters.
     */
    protected void loginOnAccountScreen(String account, String password) throws InterruptedException {
        // The login call opens the chooser; the click goes to the parent of the account-login
        // label, the entry that holds it.
        PluginImpl.getInstance().login();
        ((View) view(nextScreen(), TextView.class, "账号登录").getParent()).performClick();
        SdkActivity login = nextScreen();
        fill(login, account, password);
        agree(login);
        view(login, TextView.class, "进入游戏").performClick();
    }

    /** On a phone bind screen: types phone, asks for the code, types the code the stand-in sent, taps button. */
    protected void bindPhone(SdkActivity bind, String phone, String button) throws InterruptedException {
        fill(bind, phone);
        view(bind, TextView.class, "获取验证码").performClick();
        await(() -> server.store().lastCode(phone) != null);
        // Null leaves the phone field as it is and puts the code in the second field.
        fill(bind, null, server.store().lastCode(phone));
        view(bind, TextView.class, button).performClick();
    }

    /** On the safety check screen: asks for a code, which goes to to, and enters it. */
    protected SdkActivity passSafetyCheck(String to) throws InterruptedException {
        SdkActivity safety = nextScreen();
        // The last code before the request is remembered, so the wait ends only when a new one
        // arrives, even if a code went to the same address earlier.
        String old = server.store().lastCode(to);
        view(safety, TextView.class, "获取验证码").performClick();
        await(() -> !Objects.equals(old, server.store().lastCode(to)));
        fill(safety, server.store().lastCode(to));
        view(safety, TextView.class, "确定").performClick();
        await(safety::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(safety).getResultCode());
        return safety;
    }

    /**
     * On a real-name change screen of an account with no phone and no e-mail address (its trace
     * type traceType): the server turns name down once; the ticket runs out before the next try,
     * which shows that refusal and no error of its own; a third try sends the change.
     */
    protected void changeRealNameAfterRefusal(SdkActivity modify, int traceType, String name)
            throws InterruptedException {
        // Refusals are counted from the step-18 reports already present, so the waits below see
        // this method's two tries whatever ran before.
        int failed = traced("real_name", traceType, 18);
        server.store().setIdentityRefused(true);
        fill(modify, name, "110101199202021234");
        view(modify, TextView.class, "完成").performClick();
        await(() -> traced("real_name", traceType, 18) == failed + 1);
        server.store().setIdentityRefused(false);
        // The second try goes after the refused try's ticket has run out; the toast still shows
        // the first refusal's message, not an error of its own.
        server.store().passTime(31 * 60 * 1000L);
        view(modify, TextView.class, "完成").performClick();
        await(() -> traced("real_name", traceType, 18) == failed + 2);
        assertEquals("姓名与身份证号不一致", ShadowToast.getTextOfLatestToast());
        // The third try, with refusals switched off, is sent and not waited on; the caller waits
        // for the screen to finish.
        view(modify, TextView.class, "完成").performClick();
    }

    /** Hands the result a finished screen set to the screen that started it for one, as Android would. */
    protected static void returnResult(Activity finished, Activity caller) {
        // The finished screen's own intent is the one the caller started, which lets the caller's
        // shadow match it to that start's request code.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Opens the next screen the SDK started (an SdkActivity and its model), as Android would. */
    protected SdkActivity nextScreen() throws InterruptedException {
        return nextActivity(SdkActivity.class);
    }

    /** Opens the next activity the app started, which must be of that type, as Android would. */
    protected <T extends Activity> T nextActivity(Class<T> type) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is opened
        // once, in start order.
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("the SDK opened no screen", intent[0]);
        // Fails if the next start is of another class, for example a system screen left on the
        // queue.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup runs the activity through create, start and resume with the intent the SDK started
        // it with.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** The first view of that type below root whose text is text (any text when text is null). */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // The search is depth-first and pre-order: the root is tested before its children and the
        // first match in that order wins; with text null any view of the type matches, and with
        // text set only a TextView whose text is exactly that text.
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
        // Fields without a hint are skipped, and the hint must match exactly.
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
        // Moving the main looper's clock a second also runs anything posted meanwhile, so a tap
        // right after another is not taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View target = find(root, TextView.class, text);
        assertNotNull("no \"" + text + "\" to tap", target);
        // Climbs to the nearest ancestor with a click listener; if none has one, the climb stops
        // at the top view and the tap goes there.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // A view that is not clickable or is disabled is never clicked, and the method returns
        // false.
        return target.isClickable() && target.isEnabled() && target.performClick();
    }

    /** Ticks the user agreement box of a login screen. */
    protected static void agree(Activity screen) {
        ((ViewGroup) view(screen, TextView.class, "我已阅读并同意《用户协议》和《隐私政策》").getParent()).getChildAt(0).performClick();
    }

    /** The text of the login success tip, once it shows over the game. */
    protected static String successTip() throws InterruptedException {
        // Any popup window ends the wait; the text returned is that of the first view under its
        // content.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no login success tip", tip);
        return find(tip.getContentView(), TextView.class, null).getText().toString();
    }
    /** Fills the text fields of the screen, top to bottom, with texts (null leaves one as it is). */
    protected static void fill(Activity screen, String... texts) {
        List<EditText> fields = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                // Field i gets text i in depth-first tree order; more texts than fields throws
                // IndexOutOfBoundsException, and fewer leave the remaining fields alone.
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
        // Every wait in these tests goes through this one method.
        PlayGame.await(condition);
    }
}
