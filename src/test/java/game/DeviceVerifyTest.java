/*
 * Logs in on the account screen with an account the server requires a device grant for, so the
 * login stops on a verification screen that sends a code to the masked bound phone. A wrong code
 * is refused with a toast, the right one finishes the login and grants the game's device, and a
 * changed device id makes the next login ask again.
 */
package game;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.torvinor.forMDK.PluginImpl;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Device verification: a login on a device (the one the game set) the account has not granted waits for a code. */
public class DeviceVerifyTest extends GameTestBase {

    @Test
    public void aCodeToTheBoundPhoneGrantsTheDevice() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000005", "secret-5");
        server.store().requireDeviceGrant(uid);
        loginOnAccountScreen("13800000005", "secret-5");
        SdkActivity verify = nextScreen();
        view(verify, TextView.class, "验证码将发送至绑定手机 138****0005");
        view(verify, TextView.class, "获取验证码").performClick();
        await(() -> server.store().lastCode("13800000005") != null);

        String code = server.store().lastCode("13800000005");
        // Picks a code that can never match: if the server sent 000000 the test types 111111,
        // otherwise 000000.
        fill(verify, code.equals("000000") ? "111111" : "000000");
        view(verify, TextView.class, "进入游戏").performClick();
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        fill(verify, code);
        view(verify, TextView.class, "进入游戏").performClick();
        assertEquals(0, awaitResult("login").getInt("code"));
        // Only the first device id is granted, so the grant belongs to one device.
        assertEquals(Collections.singleton("game-device-1"), server.store().grantedDevices(uid));

        // the game moves to another device id: the stored account must verify that device too
        PluginImpl.getInstance().setDeviceId(Collections.singletonMap("default_key", (Object) "game-device-2"));
        PluginImpl.getInstance().login();
        view(nextScreen(), TextView.class, "登录中…");
        SdkActivity login = nextScreen();
        fill(login, "13800000005", "secret-5");
        agree(login);
        view(login, TextView.class, "进入游戏").performClick();
        view(nextScreen(), TextView.class, "验证码将发送至绑定手机 138****0005");
    }
}
