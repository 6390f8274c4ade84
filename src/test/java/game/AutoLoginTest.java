/*
 * Logs an account in once by password so the SDK stores it, then has the game's login pick it up
 * with no form. Finally it expires the account's tokens on the server to show that the stored
 * account is deleted and the form is shown again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.DBManager;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Auto login: a stored account logs in again without the form, unless its token is no longer valid. */
public class AutoLoginTest extends GameTestBase {

    @Test
    public void storedAccountLogsInByItself() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000005", "secret-5");
        assertEquals(uid, loginByPassword("13800000005", "secret-5"));

        PluginImpl.getInstance().login();
        // The logging-in screen comes first in both cases; only after it does the SDK either
        // finish the login or open the form.
        view(nextScreen(), TextView.class, "登录中…");
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        assertEquals(uid, login.getJSONObject("data").getString("open_id"));

        // a token the server no longer takes: the stored account goes, and the login form comes back
        server.store().expireTokens(uid);
        PluginImpl.getInstance().login();
        view(nextScreen(), TextView.class, "登录中…");
        field(nextScreen(), "请输入密码");
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(DBManager.getInstance().getFirst());
    }
}
