/*
 * Walks the guest login path twice. The first try has the server's guest quota full: after the
 * agreement and the warning to bind a phone, the player gets the quota-full notice and is sent
 * back. With the quota freed, the same login screen goes through, and the game gets a guest login
 * and the guest welcome tip.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;

/** Guest login: the bind-account alert, the full guest quota, then a guest login (its tip). */
public class GuestLoginTest extends GameTestBase {

    @Test
    public void guestLogsInUnlessTheQuotaIsFull() throws Exception {
        startGame();
        // Set before login, so the first guest try is the one the server turns away.
        server.store().setGuestQuotaFull(true);
        PluginImpl.getInstance().login();
        SdkActivity screen = nextScreen();
        agree(screen);
        click(screen, "游客登录");
        SdkActivity alert = nextScreen();
        view(alert, TextView.class, "游客账号有数据丢失风险，建议绑定手机后再进入游戏");
        click(alert, "游客登录");
        SdkActivity full = nextScreen();
        view(full, TextView.class, "本设备游客体验次数已满，请使用手机号登录");
        click(full, "我知道了");

        server.store().setGuestQuotaFull(false);
        // The quota-full notice closed back onto the first login screen, so the same screen is
        // reused, with its agreement already ticked.
        click(screen, "游客登录");
        // The bind-phone warning shows again on every guest try and must be confirmed each time.
        click(nextScreen(), "游客登录");
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        // The guest flag sits inside "data", which is a JSON string of its own.
        assertTrue(new JSONObject(login.getJSONObject("data").getString("data")).getBoolean("guest"));
        assertEquals("游客，欢迎进入游戏", successTip());
    }
}
