/*
 * Drives GameActivity end to end under Robolectric against SdkServer. The server's base URL goes
 * into the sdk.host system property before the game is built. The test waits for the game's first
 * result, calls login, builds the screen the game started, and enters the phone number and the
 * code the server recorded. It then accepts the terms, submits, and calls logout, waiting each
 * time for a result line with the matching prefix. main runs the test through JUnitCore, prints
 * failure traces and exits with 0 or 1, and the finally block always stops the server.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaRen.sdk.platform.SdkActivity;
import com.torvinor.forMDK.PluginImpl;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.SdkServer;

/**
 * Plays the game on Android under Robolectric, against the stand-in server on 127.0.0.1: the
 * game starts, the SDK initialises, the player logs in with a phone number and the SMS code
 * (the stand-in prints it), then logs out. Run with `mvn -B -q test-compile exec:exec@play-game`.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PlayGame.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        SdkServer server = SdkServer.start();
        System.setProperty("sdk.host", server.baseUrl());
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            await(() -> !game.results.isEmpty());

            // the player logs in with a phone number and the code the SMS brought
            PluginImpl.getInstance().login();
            // Robolectric records started activities instead of launching them, so the login
            // screen is built here from the intent the SDK started.
            SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            String phone = "13800000000";
            GameTestBase.field(screen, "请输入手机号").setText(phone);
            GameTestBase.click(screen, "获取验证码");
            await(() -> server.store().lastCode(phone) != null);
            GameTestBase.field(screen, "请输入验证码").setText(server.store().lastCode(phone));
            GameTestBase.agree(screen);
            GameTestBase.click(screen, "进入游戏");
            await(() -> game.results.stream().anyMatch(line -> line.startsWith("login")));

            PluginImpl.getInstance().logout();
            await(() -> game.results.stream().anyMatch(line -> line.startsWith("logout")));
        } finally {
            server.stop();
        }
    }

    /**
     * Lets the main looper run what the SDK posts to it, its clock moving on with the wall clock,
     * until the game sees what it waits for (10 s at most).
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, so about 10 s. When time runs out the method returns
        // without error, and the caller's next step meets the missing state.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
