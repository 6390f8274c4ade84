package game;

import static org.junit.Assert.assertNotNull;

import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.callback.LoginCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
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

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        PlayGame.await(condition);
    }
}
