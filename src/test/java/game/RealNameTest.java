/*
 * Takes a login the server wants a real name for through the real-name screen. Local checks refuse
 * a one-character name and an id number with an x that is not the last character. The help view
 * opens the real-name question page. The system back is held back, and the back button first asks
 * to confirm. An id the identity check refuses stores nothing, and a later accepted try finishes
 * the login and marks the account real-named.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.torvinor.forMDK.PluginImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Real name: a login the server wants a real name for goes through the real-name screen. */
public class RealNameTest extends GameTestBase {

    @Test
    public void theLoginFinishesOnceARealNameIsBound() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000002", "secret-2");
        server.store().requireRealName(uid);
        loginOnAccountScreen("13800000002", "secret-2");
        SdkActivity screen = nextScreen();

        // the presenter's own checks: a name of two characters at least, an x only at the end
        fill(screen, "张", "110101199001011234");
        view(screen, TextView.class, "完成").performClick();
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        // An x in the middle of the number fails the id check.
        fill(screen, "张三", "11010119900101x234");
        view(screen, TextView.class, "完成").performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());

        // The view with id 10 opens the help page in a WebView.
        screen.findViewById(10).performClick();
        WebView help = find(nextScreen().getWindow().getDecorView(), WebView.class, null);
        assertEquals(MdkDomain.getWebRealNameQuestion(), shadowOf(help).getLastLoadedUrl());

        // the system back is intercepted; the back button asks first, and continuing keeps the screen
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ((ViewGroup) view(screen, TextView.class, "实名认证").getParent()).getChildAt(0).performClick();
        SdkActivity confirm = nextScreen();
        view(confirm, TextView.class, "未完成实名认证将无法登录，确定退出吗？");
        // Continuing closes only the confirm, and the real-name screen stays.
        view(confirm, TextView.class, "继续认证").performClick();
        assertTrue(confirm.isFinishing());
        assertFalse(screen.isFinishing());

        // the identity check turns the number down: the bind fails and nothing is stored
        server.store().setIdentityRefused(true);
        fill(screen, "张三", "110101199001011234");
        view(screen, TextView.class, "完成").performClick();
        await(() -> traced("real_name", 1, 18) == 1);
        // The refused bind leaves the account without a real name.
        assertFalse(PluginImpl.getInstance().isAccountRealName(null));
        server.store().setIdentityRefused(false);

        // The same valid name and number are still in the fields, so pressing again sends them
        // once more.
        view(screen, TextView.class, "完成").performClick();
        assertEquals(0, awaitResult("login").getInt("code"));
        assertTrue(PluginImpl.getInstance().isAccountRealName(null));
    }
}
