/*
 * Logs in to an account that the server's store marks as needing a safe phone, then follows the
 * screens that login opens. First comes an e-mail check showing a masked address and sending a
 * code to it. A wrong code is refused by toast and the right one accepted. A phone bind then
 * finishes the login. The result's open id must be the uid that addAccount returned, so the bind
 * completes this account's login rather than making another.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The server asks a safe phone of an account at its login: the player proves the account's
 * e-mail (a wrong code is refused), binds a phone, and the login ends.
 */
public class SafePhoneTest extends GameTestBase {

    @Test
    public void loginChecksTheEmailAndBindsASafePhoneFirst() throws Exception {
        startGame();
        String uid = server.store().addAccount("safe@example.com", "secret-1");
        server.store().requireSafeMobile(uid);
        PluginImpl.getInstance().login();
        SdkActivity phoneLogin = nextScreen();
        ((View) view(phoneLogin, TextView.class, "账号登录").getParent()).performClick();
        SdkActivity login = nextScreen();
        fill(login, "safe@example.com", "secret-1");
        agree(login);
        view(login, TextView.class, "进入游戏").performClick();

        SdkActivity verify = nextScreen();
        view(verify, TextView.class, "验证码将发送至邮箱：sa****@example.com");
        view(verify, TextView.class, "获取验证码").performClick();
        await(() -> server.store().lastCode("safe@example.com") != null);
        String code = server.store().lastCode("safe@example.com");
        // The wrong code always differs from the real one: it is 654321 when the real code is
        // 123456, and 123456 otherwise.
        fill(verify, code.equals("123456") ? "654321" : "123456");
        view(verify, TextView.class, "下一步").performClick();
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        fill(verify, code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the player types it anew
        view(verify, TextView.class, "下一步").performClick();

        SdkActivity bind = nextScreen();
        bindPhone(bind, "13800000003", "进入游戏");
        JSONObject result = awaitResult("login", 1);
        assertEquals(0, result.getInt("code"));
        assertEquals(uid, result.getJSONObject("data").getString("open_id"));
    }
}
