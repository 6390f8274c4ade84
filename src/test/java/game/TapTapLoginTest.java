/*
 * Logs in through TapTap three times. An unknown TapTap identity is sent to the phone bind screen,
 * which is left with back. After the store binds that identity's kid to a password account, the
 * same nickname logs in to it, and the welcome tip shows a shortened name. With the server
 * stopped, the login call's loading screen is replaced by the next screen. The private tapTap
 * helper does the TapTap round trip each time and returns the authorization result.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.taptap.sdk.TapTapLoginActivity;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;

/** TapTap login through the TapTap stand-in; an unknown TapTap account goes to bind a phone. */
public class TapTapLoginTest extends GameTestBase {

    @Test
    public void tapTapAccountLogsIn() throws Exception {
        startGame();
        PluginImpl.getInstance().login();
        SdkActivity screen = nextScreen();
        agree(screen);
        Intent authorized = tapTap(screen, "player-one");
        SdkActivity bind = nextScreen();
        view(bind, TextView.class, "请绑定手机号，用于账号安全与找回");
        bind.onBackPressed();

        String uid = server.store().addAccount("13800000004", "secret-4");
        // The kid of the first authorization is bound, so the test relies on a second
        // authorization with the same nickname giving the same kid.
        server.store().bindTapTap(uid, authorized.getStringExtra("kid"));
        tapTap(screen, "player-one");
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        assertEquals(uid, login.getJSONObject("data").getString("open_id"));
        // The nickname player-one is cut to its first six characters plus an ellipsis in the
        // welcome tip: player...
        assertEquals("player...，欢迎进入游戏", successTip());

        // the next login cannot reach the server: the login form replaces the loading screen
        server.stop();
        PluginImpl.getInstance().login();
        SdkActivity loading = nextScreen();
        view(loading, TextView.class, "登录中…");
        nextScreen();
        assertTrue(loading.isFinishing());
    }

    /** Taps the TapTap button, authorizes on TapTap's screen as nickname, and hands the result back. */
    private Intent tapTap(SdkActivity screen, String nickname) throws InterruptedException {
        click(screen, "TapTap登录");
        Activity tapTap = nextActivity(TapTapLoginActivity.class);
        field(tapTap, "TapTap nickname").setText(nickname);
        click(tapTap, "Authorize");
        Intent result = shadowOf(tapTap).getResultIntent();
        // receiveResult needs the intent TapTap's activity was started with; without this call the
        // login screen never learns of the authorization.
        shadowOf(screen).receiveResult(tapTap.getIntent(), shadowOf(tapTap).getResultCode(), result);
        return result;
    }
}
