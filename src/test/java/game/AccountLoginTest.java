/*
 * Logs in with account and password through the SDK's screens against the GameTestBase server,
 * covering a wrong password, an unregistered number and a successful login.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Account + password login, from the phone login screen; and loginByPassword's refusal. */
public class AccountLoginTest extends GameTestBase {

    @Test
    public void accountAndPasswordLogIn() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000003", "secret-3");
        // Calling loginByPassword directly with a wrong password fails with code -130 before any
        // screen is used.
        assertTrue(loginByPassword("13800000003", "wrong").startsWith("failed -130"));

        PluginImpl.getInstance().login();
        click(nextScreen(), "账号登录");
        SdkActivity screen = nextScreen();
        field(screen, "请输入手机号/邮箱").setText("13800000003");
        field(screen, "请输入密码").setText("wrong");
        agree(screen);
        click(screen, "进入游戏");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password shows a toast saying the account or password is wrong, and the screen
        // stays open.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        // a number nobody registered leads to the register tips
        field(screen, "请输入手机号/邮箱").setText("13800000009");
        click(screen, "进入游戏");
        // The tips screen for an unregistered number, which asks whether to register now.
        SdkActivity tips = nextScreen();
        view(tips, TextView.class, "该手机号尚未注册，是否立即注册？");
        // Choosing to re-enter returns to the same login screen, so its fields are used again.
        click(tips, "重新输入");

        field(screen, "请输入手机号/邮箱").setText("13800000003");
        field(screen, "请输入密码").setText("secret-3");
        click(screen, "进入游戏");
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        // The login's open_id is the uid the store gave the new account.
        assertEquals(uid, login.getJSONObject("data").getString("open_id"));
        // The welcome tip masks the number, keeping only the first three and last four digits.
        assertEquals("138****0003，欢迎进入游戏", successTip());
    }
}
