/*
 * Logs in with a phone number and an SMS code. Closing the login screen first cancels with -102.
 * An empty number is refused on the screen, and a wrong code shows the server's message and stores
 * no account. The right code stores the account and sends the game its uid and token, then shows
 * the masked-phone welcome tip.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.entity.Account;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Phone + SMS code login (and its success tip); closing the login screen cancels. */
public class PhoneLoginTest extends GameTestBase {

    @Test
    public void phoneAndCodeLogIn() throws Exception {
        startGame();
        PluginImpl.getInstance().login();
        // Backing out of the login screen cancels the login with -102.
        nextScreen().onBackPressed();
        assertEquals(-102, awaitResult("login").getInt("code"));

        PluginImpl.getInstance().login();
        SdkActivity screen = nextScreen();
        // an empty number is refused on the screen
        assertFalse(click(screen, "获取验证码"));
        click(screen, "进入游戏");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        String phone = "13800000002";
        field(screen, "请输入手机号").setText(phone);
        click(screen, "获取验证码");
        // The server store records the code it sent, so the test can read it back.
        await(() -> server.store().lastCode(phone) != null);
        // The button turns into a 60-second countdown once a code is sent.
        view(screen, TextView.class, "60s");
        agree(screen);

        // a wrong code shows the server's message and logs nobody in
        String code = server.store().lastCode(phone);
        // A code sure to differ from the sent one: "222222" if the real code is "111111",
        // otherwise "111111".
        field(screen, "请输入验证码").setText(code.equals("111111") ? "222222" : "111111");
        click(screen, "进入游戏");
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        // The wrong code stores no account in the local database.
        assertNull(DBManager.getInstance().getFirst());

        field(screen, "请输入验证码").setText(code);
        click(screen, "进入游戏");
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        // The right code stores the account, and the game's result must match it.
        Account stored = DBManager.getInstance().getFirst();
        assertEquals(phone, stored.getLoginAccount());
        assertEquals(stored.getUid(), login.getJSONObject("data").getString("open_id"));
        // The token sits inside the inner "data" JSON string, under "open_token".
        assertEquals(stored.getToken(), new JSONObject(login.getJSONObject("data").getString("data")).getString("open_token"));
        // The tip masks the phone as its first three and last four digits.
        assertEquals("138****0002，欢迎进入游戏", successTip());
    }
}
