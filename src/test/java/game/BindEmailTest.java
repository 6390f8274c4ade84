/*
 * Walks a guest through binding an e-mail account twice, each time starting from the game's bind
 * call and its phone screen. The first address already has an account, so its next step is the
 * password screen. The second is new, so it gets the register screen, which sends a code, takes a
 * password and passes through the real-name screen before binding. Each finished bind adds a
 * login_bind result, read by its position so the two are told apart.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.torvinor.forMDK.PluginImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * A guest binds an e-mail account: an existing one with its password (a wrong one is
 * refused; the forgot-password page goes back to the password screen), then a new one with a
 * code and a password, which asks for a real name first.
 */
public class BindEmailTest extends GameTestBase {

    @Test
    public void guestBindsAnExistingAndANewEmailAccount() throws Exception {
        startGame();
        String old = server.store().addAccount("old@example.com", "secret-1");
        server.store().setRealName(old, "张三", "110101199001011234");
        PluginImpl.getInstance().login();
        nextScreen();
        loginAsGuest();

        SdkActivity password = emailScreen("old@example.com");
        fill(password, "wrong-password");
        view(password, TextView.class, "绑定").performClick();
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        view(password, TextView.class, "忘记密码").performClick();
        SdkActivity page = nextScreen();
        WebView web = view(page, WebView.class, null);
        assertEquals(server.baseUrl() + "mdk/password/forget.html", shadowOf(web).getLastLoadedUrl());
        // The forgot-password page hands the username and password back through a custom-scheme
        // URL; the test calls the page's WebViewClient as the page would, then checks that the
        // password reached no log line.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uniwebview://login?username=old@example.com&password=secret-1");
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("secret-1")));
        // That URL takes the player back to a password screen for the same account.
        password = nextScreen();
        view(password, TextView.class, "为账号 old@example.com 绑定邮箱");
        fill(password, "secret-1");
        view(password, TextView.class, "绑定").performClick();
        view(nextScreen(), TextView.class, "我知道了").performClick();
        assertEquals(old, awaitResult("login_bind", 1).getJSONObject("data").getString("open_id"));

        loginAsGuest();
        SdkActivity register = emailScreen("new@example.com");
        view(register, TextView.class, "获取验证码").performClick();
        // The code exists only once the server has sent it, so the test waits for it before typing
        // it into the first field.
        await(() -> server.store().lastCode("new@example.com") != null);
        fill(register, server.store().lastCode("new@example.com"), "secret-2");
        view(register, TextView.class, "注册并绑定").performClick();
        SdkActivity realName = nextScreen();
        fill(realName, "李四", "110101200001011234");
        view(realName, TextView.class, "完成").performClick();
        // This screen is taken off the queue without checks; the tips screen that follows it is
        // the one that confirms the bind.
        nextScreen(); // the real-name step goes back to the e-mail screen, which binds
        SdkActivity tips = nextScreen();
        view(tips, TextView.class, "已成功绑定手机 new@example.com");
        view(tips, TextView.class, "我知道了").performClick();
        String uid = awaitResult("login_bind", 2).getJSONObject("data").getString("open_id");
        // Logging in with the new address and password returns the uid the bind reported, so the
        // bind created that account.
        assertEquals(uid, loginByPassword("new@example.com", "secret-2"));
    }

    /**
     * The game asks the guest to bind (its bind call opens the phone binding and takes the
     * result); the player binds an e-mail instead, whose screen nothing on the phone screen
     * opens, so the test opens it. Names the address; returns the next screen.
     */
    private SdkActivity emailScreen(String address) throws Exception {
        // The bind call opens the phone screen, which nextScreen takes off the started-activity
        // queue so the next call finds the e-mail screen.
        PluginImpl.getInstance().bind(new HashMap<>());
        nextScreen();
        BindManager.Companion.getInstance().bindEmail();
        SdkActivity email = nextScreen();
        fill(email, address);
        view(email, TextView.class, "下一步").performClick();
        return nextScreen();
    }
}
