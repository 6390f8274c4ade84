/*
 * Drives the anti-indulgence heartbeat through a role entering the game, a login whose result asks
 * for a heartbeat, and a pause and resume of the game activity, reading the delay to the next beat
 * off the heartbeat thread's looper. The activity controller is kept so the test can move the game
 * through its lifecycle. pass advances the clock through the main looper and then runs whatever
 * has come due on the heartbeat's looper.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.SystemClock;

import com.torvinor.forMDK.PluginImpl;
import com.torvinor.module.platform.data.GameData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The anti-indulgence heartbeat runs every aiTime for a minor's role in the game, and pauses
 * while the game is in the background. Its manager is instrumented so that its clock is the one
 * the test moves on.
 */
@Config(instrumentedPackages = "com.torvinor.module.platform.module.ai")
public class AntiIndulgenceTest extends GameTestBase {

    /**
     * The heartbeat thread's looper, found by thread name once the game has initialised; nextBeat
     * and pass both read it.
     */
    private ShadowLooper heartbeat;

    @Test
    public void heartbeatRunsForAMinorInTheGameAndPausesInTheBackground() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        awaitResult("init");
        PluginImpl sdk = PluginImpl.getInstance();
        sdk.setAiTime(60_000);
        // get fails the test if no thread named anti_indulgence is running by now.
        heartbeat = shadowOf(((HandlerThread) Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("anti_indulgence")).findFirst().get()).getLooper());

        // before the login says so, and for a role without a server, there is no heartbeat
        enter("s1", "r1");
        assertEquals(-1, nextBeat());
        String uid = server.store().addAccount("13800000002", "secret-2");
        server.store().setRealName(uid, "李四", "110101201501011234");
        loginByPassword("13800000002", "secret-2");
        sdk.login();
        nextScreen();
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        assertTrue(login.getJSONObject("data").getBoolean("heartbeat"));
        // An empty server id counts as no server, so even after the heartbeat login nothing is
        // scheduled.
        enter("", "r1");
        assertEquals(-1, nextBeat());

        enter("s1", "r1");
        assertEquals(60_000, nextBeat());
        pass(60_000);
        assertEquals(60_000, nextBeat());
        // stopped 20 s into an interval, the game comes back after two minutes: the other 40 s
        pass(20_000);
        controller.pause().stop();
        assertEquals(-1, nextBeat());
        pass(120_000);
        controller.restart().resume();
        // With a 60 000 ms interval and 20 000 ms spent before the stop, 40 000 ms are left; the
        // 120 000 ms in the background do not count against them.
        assertEquals(40_000, nextBeat());
    }

    private void enter(String serverId, String roleId) {
        GameData role = new GameData();
        role.setServerId(serverId);
        role.setRoleId(roleId);
        PluginImpl.getInstance().onEnterGame(role);
    }

    /** Milliseconds to the next beat, -1 when none is due. */
    private long nextBeat() {
        heartbeat.idle();
        Duration next = heartbeat.getNextScheduledTaskTime();
        // getNextScheduledTaskTime is an uptime, zero when nothing is queued, so subtracting the
        // current uptime gives the wait; idle first runs anything already due, so a beat that is
        // due now is not read as a zero delay.
        return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
    }

    private void pass(long millis) {
        shadowOf(game.getMainLooper()).idleFor(Duration.ofMillis(millis));
        heartbeat.idle();
    }
}
