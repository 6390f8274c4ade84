/*
 * Calls the push module the way the game does and checks the aliases the server keeps for this
 * device's registration id. Setting and deleting an alias succeed. Deleting one that is not bound,
 * or calling with the wrong app key, gives -201. Entering the game with a role binds that role's
 * alias on the server.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvinor.forMDK.PluginImpl;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.module.platform.data.GameData;
import com.torvinor.module.push.PushModule;

import org.json.JSONObject;
import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** The game's push aliases, bound on the server through PushModule, and the role's alias on entering the game. */
public class PushAliasTest extends GameTestBase {

    @Test
    public void aliasesAreBoundOnTheServerAndARoleGetsOneOnEnteringTheGame() throws Exception {
        startGame();
        PushModule push = PushModule.Companion.getInstance();
        // The module is started on the game's application before any call is made on it.
        push.appOnCreate(game.getApplication());
        push.setDevParams("{\"alias_type\":2}");
        // The server keeps aliases by this registration id, so the checks below look them up by
        // it.
        String device = JPushInterface.getRegistrationID(game);

        JSONObject set = call("push_set_alias", "a1");
        assertEquals(0, set.getInt("ret"));
        assertEquals("a1", set.getJSONObject("data").getString("alias"));
        assertEquals("a1", server.store().alias(device));
        assertEquals(0, call("push_delete_alias", "a1").getInt("ret"));
        assertNull(server.store().alias(device));
        // an alias that is not bound is not deleted; a call not signed with the game's key is refused
        assertEquals(-201, call("push_delete_alias", "a1").getInt("ret"));
        // A different app key makes the call's signature wrong, so the server refuses it.
        InfoModuleHandler.Companion.getInstance().setAppKey("another-key");
        assertEquals(-201, call("push_set_alias", "a2").getInt("ret"));
        // The game's key is put back so the role's alias below can be bound.
        InfoModuleHandler.Companion.getInstance().setAppKey(GameActivity.APP_KEY);

        // the role the game enters with reaches the server, which binds its alias
        GameData role = new GameData();
        role.setServerId("s1");
        role.setRoleId("r1");
        PluginImpl.getInstance().onEnterGame(role);
        await(() -> server.store().alias(device) != null);
        // The role's alias is its role id with the prefix "role_".
        assertEquals("role_r1", server.store().alias(device));
    }

    /** Makes the game's call on the push module and returns the result it gets. */
    private JSONObject call(String funcName, String params) throws Exception {
        // Counts the results first, so the wait below ends only on a result that is new.
        int seen = game.results.size();
        PushModule.Companion.getInstance().invoke(funcName, params);
        await(() -> game.results.size() > seen);
        String line = game.results.get(game.results.size() - 1);
        // Each result line reads "<funcName>: <json>"; the check makes sure the newest line
        // belongs to this call.
        assertTrue(line, line.startsWith(funcName + ": "));
        // Skips the name and the two characters ": ", e.g. "push_set_alias: {...}" leaves "{...}".
        return new JSONObject(line.substring(funcName.length() + 2));
    }
}
