/*
 * Runs the pay call through each check that can stop it before any money moves: no login, a guest
 * account, an SDK account that differs from the game's, no real name, an empty product name. It
 * then sets a reminder amount the order exceeds and answers the reminder. Leaving the pay screen
 * must be reported once and not again when the screen is destroyed, and an expired login fails the
 * payment. Each step clears the game's results first, so the next awaited "pay" is the one just
 * made.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landaRen.sdk.platform.module.pay.view.PayLoadingBtn;
import com.torvinor.forMDK.PluginImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pay checks, in the order PayManager makes them: logged in, not a guest (bind first), real-named
 * (real name first), a product name; then the spending reminder the server asks for.
 */
public class PayChecksTest extends GameTestBase {

    @Test
    public void payChecksTheAccountAndTheOrderFirst() throws Exception {
        startGame();
        // No one is logged in yet, so the plug-in answers with a failure at once.
        pay("月卡");
        assertEquals("mdk pay failed:请先登录", awaitResult("pay").getString("message"));

        // a guest binds a phone first
        PluginImpl.getInstance().login();
        Activity login = nextScreen();
        // The agreement's checkbox is the first child of the row that holds its text.
        View agreement = view(login, TextView.class, "我已阅读并同意《用户协议》和《隐私政策》");
        ((ViewGroup) agreement.getParent()).getChildAt(0).performClick();
        ((View) view(login, TextView.class, "游客登录").getParent()).performClick();
        // Confirms the bind-phone warning that follows every guest login.
        view(nextScreen(), Button.class, "游客登录").performClick();
        awaitResult("login");
        pay("月卡");
        // A guest gets a screen asking it to bind first, not a pay result.
        view(nextScreen(), TextView.class, "游客账号需绑定手机后才能支付");

        // the SDK's account is not the one the game logged in with
        String uid = server.store().addAccount("13800000003", "secret-3");
        // This logs the SDK in with a password account without the game hearing of it, so the two
        // accounts now differ.
        loginByPassword("13800000003", "secret-3");
        game.results.clear();
        pay("月卡");
        assertEquals("mdk pay failed:account id mismatch", awaitResult("pay").getString("message"));

        // the game logs in with that account; without a real name it gives one first
        PluginImpl.getInstance().logout();
        PluginImpl.getInstance().login();
        game.results.clear();
        view(nextScreen(), TextView.class, "进入游戏").performClick();
        assertEquals(0, awaitResult("login").getInt("code"));
        pay("月卡");
        // The account has no real name, so pay opens the real-name screen instead.
        view(nextScreen(), TextView.class, "实名认证");

        server.store().setRealName(uid, "王五", "110101199001011234");
        game.results.clear();
        // An empty product name is the only missing field; the message lists each empty field
        // followed by "、".
        pay("");
        assertEquals("mdk pay failed:支付参数为空，请检查，空参数名为：productName、",
                awaitResult("pay").getString("message"));

        // an order over the reminder amount waits for the player's choice, then goes on to Alipay
        server.store().setPayNoticeAmount(500);
        pay("月卡");
        Activity screen = nextScreen();
        view(screen, PayLoadingBtn.class, null).performClick();
        Activity reminder = nextScreen();
        view(reminder, TextView.class, "本次支付金额已达到提醒额度 5.00，是否继续支付？");
        game.results.clear();
        view(reminder, Button.class, "继续支付").performClick();
        assertEquals("mdk pay cancel:取消", awaitResult("pay").getString("message"));

        // the player leaves the pay screen and confirms: the game hears it once
        ((ViewGroup) view(screen, TextView.class, "支付").getParent()).getChildAt(0).performClick();
        // The cancel confirm is a dialog, so its own window is searched for the button.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消支付");
        assertEquals("mdk pay cancel:用户取消支付", awaitResult("pay").getString("message"));
        game.results.clear();
        // Destroying the screen after the reported cancel must not report a second cancel.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        assertTrue(game.results.toString(), game.results.isEmpty());

        // the login ended elsewhere: the real-name check fails, and so does the payment
        server.store().expireTokens(uid);
        pay("月卡");
        assertEquals("mdk pay failed:登录已失效，请重新登录", awaitResult("pay").getString("message"));
    }

    /**
     * Always orders 600 cents of product "card-30" for role "role-1"; only the product name
     * changes, and the empty string is used for the empty-field check.
     */
    private void pay(String productName) {
        PluginImpl.getInstance().pay(600, "card-30", "game-order-1", productName, "30 天月卡",
                "https://game.example/notify", "", "role-1", "旅行者", null);
    }
}
