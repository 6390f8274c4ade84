/*
 * Runs three TapTap flows against the server's store. First, an unknown TapTap player authorizes
 * on TapTap's login activity, whose result is handed back to the login screen by hand, and binds a
 * phone before the login completes. BindManager.bindTaptap is then called directly with that
 * player's token values to raise the bind prompt. It is called again with made-up values for a
 * second player, who binds an existing password account. Each login's open id is compared with the
 * account expected.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.taptap.sdk.TapTapLoginActivity;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A TapTap player the server does not know binds a phone from the login screen; asked
 * later to bind, the player looks at binding an existing account, goes back, and logs in; another
 * player binds an existing account by its password.
 */
public class TapTapBindTest extends GameTestBase {

    @Test
    public void tapTapPlayerBindsAPhoneAndLaterLogsInToIt() throws Exception {
        startGame();
        PluginImpl.getInstance().login();
        SdkActivity login = nextScreen();
        agree(login);
        ((View) view(login, TextView.class, "TapTap登录").getParent()).performClick();
        // Robolectric records the started intent instead of launching TapTapLoginActivity, so the
        // test builds the activity from that intent itself.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TapTapLoginActivity tapTap = Robolectric.buildActivity(TapTapLoginActivity.class, request).setup().get();
        fill(tapTap, "tap-player");
        view(tapTap, Button.class, "Authorize").performClick();
        // Robolectric does not pass results between activities on its own, so the code and intent
        // TapTap's screen set are delivered to the login screen here.
        shadowOf(login).receiveResult(request, shadowOf(tapTap).getResultCode(), shadowOf(tapTap).getResultIntent());

        SdkActivity bind = nextScreen();
        bindPhone(bind, "13800000004", "进入游戏");
        JSONObject result = awaitResult("login", 1);
        assertEquals(0, result.getInt("code"));
        String uid = result.getJSONObject("data").getString("open_id");

        // the same player, asked to bind, opens the account binding, goes back and logs in with
        // TapTap alone: the account the phone was bound to (an unknown player would be registered)
        Intent token = shadowOf(tapTap).getResultIntent();
        // mac_key and kid come from the first authorization's result, so this bind call speaks for
        // the player whose account now has the phone.
        BindManager.Companion.getInstance().bindTaptap(token.getStringExtra("mac_key"), token.getStringExtra("kid"));
        view(nextScreen(), TextView.class, "绑定已有账号").performClick();
        nextScreen().onBackPressed();
        view(nextScreen(), TextView.class, "使用 TapTap 账号直接注册").performClick();
        assertEquals(uid, awaitResult("login", 2).getJSONObject("data").getString("open_id"));

        // another TapTap player binds an existing account with its password, and logs in to it
        String owner = server.store().addAccount("13800000005", "secret-5");
        BindManager.Companion.getInstance().bindTaptap("mac-2", "tap-player-2");
        view(nextScreen(), TextView.class, "绑定已有账号").performClick();
        SdkActivity byAccount = nextScreen();
        fill(byAccount, "13800000005", "secret-5");
        click(byAccount, "绑定");
        // The open id is owner, the uid addAccount returned, so binding by password attaches the
        // new TapTap identity to that account.
        assertEquals(owner, awaitResult("login", 3).getJSONObject("data").getString("open_id"));
    }
}
