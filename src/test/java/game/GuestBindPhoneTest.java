/*
 * Runs the plug-in's phone bind for a guest: the test logs in as a guest, asks for a code, and
 * tries a wrong code and then the right one. A wrong code leaves the guest account as it is. The
 * right code ends on a tips screen and sends the game two results: the bind result with the new
 * open id, and the bound-account notice carrying the same id. Once bound, the account is no longer
 * a guest, so a second bind is refused at once with a toast.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The game has its guest bind a phone; a wrong code is refused, and only a guest may bind. */
public class GuestBindPhoneTest extends GameTestBase {

    @Test
    public void guestBindsPhoneAndTheGameGetsTheAccount() throws Exception {
        startGame();
        PluginImpl sdk = PluginImpl.getInstance();
        sdk.login();
        nextScreen();
        String guest = loginAsGuest();

        sdk.bind(new HashMap<>());
        SdkActivity bind = nextScreen();
        fill(bind, "13800000002");
        view(bind, TextView.class, "获取验证码").performClick();
        await(() -> server.store().lastCode("13800000002") != null);
        String code = server.store().lastCode("13800000002");

        // Picks a code that surely differs from the one the server sent: if the real code is
        // "123456" it types "654321", otherwise "123456".
        fill(bind, null, code.equals("123456") ? "654321" : "123456");
        view(bind, TextView.class, "绑定").performClick();
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        // The account is still of type 3, the type the guest login gave it, so a refused code has
        // changed nothing.
        assertEquals(3, MDKConfig.getInstance().getCurrentAccount().getType());

        fill(bind, null, code);
        view(bind, TextView.class, "绑定").performClick();
        SdkActivity tips = nextScreen();
        view(tips, TextView.class, "已成功绑定手机 13800000002");
        view(tips, TextView.class, "我知道了").performClick();
        JSONObject bound = awaitResult("login_bind");
        assertEquals(0, bound.getInt("code"));
        String uid = bound.getJSONObject("data").getString("open_id");
        assertNotEquals(guest, uid);
        // The inner "data" is itself a JSON string, and after the bind it says the account is no
        // longer a guest.
        assertEquals("{\"guest\":false}", bound.getJSONObject("data").getString("data"));
        assertEquals(uid, awaitResult("notify_bind_mobile_account").getJSONObject("data").getString("value"));
        // The masked name keeps the first three and the last four digits of the bound phone.
        assertEquals("138****0002", sdk.getAsteriskName(null));

        // The account is now a phone account, so this call shows a toast and opens no bind screen.
        sdk.bind(new HashMap<>());
        assertEquals("只有游客账号可以绑定手机", ShadowToast.getTextOfLatestToast());
    }
}
