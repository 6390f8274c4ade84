package game;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** J1: a failed config call reaches the game as init failure. */
public class InitFailsTest extends GameTestBase {

    @Test
    public void initFailsWhenTheConfigCallFails() throws Exception {
        server.store().setLoadConfigFails(true);
        startGame();
        JSONObject init = awaitResult("init");
        assertEquals(-114, init.getInt("code"));
        assertEquals("mdk init failed", init.getString("message"));
    }
}
