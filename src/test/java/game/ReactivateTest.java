/*
 * Shows that a dormant account has to be reactivated before it logs in. From the login form, the
 * reactivation screen follows the password login and the game gets the account's uid. Auto login
 * of the stored account, once it is dormant again, opens the same screen; closing it cancels with
 * -102, and reactivating logs in.
 */
package game;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;

/** A dormant account is reactivated on its way in, from the login form and from auto login. */
public class ReactivateTest extends GameTestBase {

    @Test
    public void dormantAccountIsReactivatedAndLogsIn() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000008", "secret-8");
        // Marked dormant before the first login, so the form's login leads to the reactivation
        // screen.
        server.store().setDormant(uid);
        loginOnAccountScreen("13800000008", "secret-8");

        SdkActivity reactivate = nextScreen();
        view(reactivate, TextView.class, "该账号已长期未登录，需重新激活后才能使用");
        click(reactivate, "重新激活");
        assertEquals(uid, awaitResult("login").getJSONObject("data").getString("open_id"));

        // the stored account turns dormant: auto login opens the reactivation screen, whose close
        // cancels the login
        server.store().setDormant(uid);
        PluginImpl.getInstance().login();
        // Auto login shows its "logging in" screen before the reactivation screen.
        view(nextScreen(), TextView.class, "登录中…");
        // The view with id 10 is the reactivation screen's close.
        nextScreen().findViewById(10).performClick();
        assertEquals(-102, awaitResult("login").getInt("code"));
        PluginImpl.getInstance().login();
        view(nextScreen(), TextView.class, "登录中…");
        click(nextScreen(), "重新激活");
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        assertEquals(uid, login.getJSONObject("data").getString("open_id"));
    }
}
