package game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
 * game starts, the SDK initialises, the player asks to log in and sees the SDK's login screen,
 * then logs out. Run with `mvn -B -q test-compile exec:exec@play-game`.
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

            PluginImpl.getInstance().login();
            Intent screen = shadowOf(game).getNextStartedActivity();
            System.out.println("[game] the SDK opened: " + (screen == null ? "nothing"
                    : screen.getComponent().getShortClassName() + " " + screen.getStringExtra(SdkActivity.MODEL_NAME)));

            PluginImpl.getInstance().logout();
            await(() -> game.results.stream().anyMatch(line -> line.startsWith("logout")));
        } finally {
            server.stop();
        }
    }

    /**
     * Lets the main looper run what the SDK posts to it, its clock moving on with the wall clock,
     * until the game sees what it waits for (3 s at most).
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
