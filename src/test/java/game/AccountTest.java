/*
 * Checks the plug-in's account queries across one account's life: empty answers before any login,
 * then the uid, a token, the bound phone, the real-name flag and the masked phone once it logs in
 * by password, the same uid after a role switch, and empty answers again after logout. The account
 * and its real name go straight into the server's store, so only the queries themselves go through
 * the SDK.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

/** Account queries and switch role / logout, as the game calls them on the plug-in. */
public class AccountTest extends GameTestBase {

    @Test
    public void queriesFollowTheLoggedInAccountUntilLogout() throws Exception {
        startGame();
        PluginImpl sdk = PluginImpl.getInstance();
        assertEquals("", new JSONObject(sdk.getAccount(null)).getString("uid"));
        assertEquals("", sdk.getAccountName());
        assertFalse(sdk.isAccountBindMobile(null));
        assertEquals("", new JSONObject(sdk.getBindState(null)).getString("mobile"));

        String uid = server.store().addAccount("13800000001", "secret-1");
        server.store().setRealName(uid, "张三", "110101199001011234");
        assertEquals(uid, loginByPassword("13800000001", "secret-1"));

        JSONObject account = new JSONObject(sdk.getAccount(Collections.emptyMap()));
        assertEquals(uid, account.getString("uid"));
        assertFalse(account.getString("token").isEmpty());
        assertTrue(sdk.isAccountBindMobile(null));
        assertTrue(sdk.isAccountRealName(null));
        // The phone 13800000001 comes back with its middle four digits masked: 138, four
        // asterisks, then 0001.
        assertEquals("138****0001", sdk.getAsteriskName(null));
        assertEquals("138****0001", new JSONObject(sdk.getBindState(null)).getString("mobile"));

        // switching the role keeps the account; logging out drops it
        boolean[] switched = new boolean[1];
        // The one-slot array lets the anonymous callback record success; the assertion right after
        // the call reads it without waiting, so onSuccess has to run before switchRole returns.
        MiHoYoSDKProxy.getInstance().switchRole(new LogoutCallback() {
            @Override
            public void onSuccess() {
                switched[0] = true;
            }

            @Override
            public void onFailed(String message) {
            }
        });
        assertTrue(switched[0]);
        assertEquals(uid, new JSONObject(sdk.getAccount(null)).getString("uid"));

        sdk.logout();
        // logout reports through the game's result list, so the test waits for its code before
        // querying again.
        assertEquals(0, awaitResult("logout").getInt("code"));
        assertEquals("", new JSONObject(sdk.getAccount(null)).getString("uid"));
        assertEquals("", sdk.getAsteriskName(null));
    }
}
