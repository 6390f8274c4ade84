/*
 * Builds the game activity in two steps, so that the config reply is handled and saved before the
 * game asks the plug-in to init. The result the game then gets must still be a single success.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaRen.support.utils.PreferenceTools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Init through the plug-in when the config reply comes before the game asks for the result. */
public class InitTest extends GameTestBase {

    @Test
    public void initReportsSuccessWhenTheConfigArrivesFirst() throws Exception {
        // The activity is only created here, not started, so the game has not made its init call
        // yet.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
        game = controller.get();
        // the config reply is handled (and kept) before the game's init() call
        await(() -> !PreferenceTools.getString(game, "mdk_init_config").isEmpty());
        // Nothing has been reported yet, although the config is already in.
        assertTrue(game.results.isEmpty());

        // Starting the activity leads to the game's init call.
        controller.start().postCreate(null);
        JSONObject init = awaitResult("init");
        assertEquals(0, init.getInt("code"));
        assertEquals("mdk init success", init.getString("message"));
        // Exactly one result: the early config reply has not led to a second or earlier init
        // report.
        assertEquals(1, game.results.size());
    }
}
