/*
 * Drives payments through the plug-in with a logged-in, real-named account. Each order opens the
 * pay screen, a payment method is chosen and the pay button pressed, and the game's "pay" result
 * is awaited. Alipay answers are queued on PayTask before the press: an unpaid order, a paid one
 * whose message carries the server's order number, and a refused one reported only once. WeChat
 * goes through an H5 page, and on return the order is polled until the server marks it paid.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.pay.view.PayLoadingBtn;
import com.landaRen.support.view.WebViewManager;
import com.torvinor.forMDK.PluginImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;

/** The game pays through the plug-in; Alipay unpaid, paid, refused; then WeChat polled until paid. */
public class PayTest extends GameTestBase {

    @Test
    public void alipayUnpaidThenPaidThenWeChatPolled() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000002", "secret-2");
        server.store().setRealName(uid, "李四", "110101199001011234");
        assertEquals(uid, loginByPassword("13800000002", "secret-2"));

        // the pay screen shows the amount and the product; Alipay is chosen first
        SdkActivity screen = pay();
        // 600 cents shows as " 6.00", with its leading space.
        view(screen, TextView.class, " 6.00");
        view(screen, TextView.class, "月卡");
        game.results.clear();
        // With no Alipay answer set, the order ends unpaid with code -108.
        view(screen, PayLoadingBtn.class, null).performClick();
        JSONObject unpaid = awaitResult("pay");
        assertEquals(-108, unpaid.getInt("code"));

        // paid: Alipay answers 9000, and the game gets the number of the order the server made
        PayTask.answerNextWith("9000");
        game.results.clear();
        ((View) view(screen, TextView.class, "支付宝").getParent().getParent()).performClick();
        JSONObject paid = awaitResult("pay");
        assertEquals(0, paid.getInt("code"));
        // markLastOrderPaid returns the number of the server's latest order, the number the
        // success message must end with.
        assertEquals("mdk pay success:" + server.store().markLastOrderPaid(), paid.getString("message"));

        // Alipay refuses the order: the game is told once, also when the player goes back to it
        screen = pay();
        ((View) view(screen, TextView.class, "支付宝").getParent()).performClick();
        // The answer is queued before the pay button is pressed.
        PayTask.answerNextWith("4000");
        game.results.clear();
        view(screen, PayLoadingBtn.class, null).performClick();
        assertEquals(-107, awaitResult("pay").getInt("code"));
        // Going back to the game after the refusal must add no second result; click returns true
        // because the button was found.
        assertTrue(click(screen, "返回游戏"));
        assertEquals(1, game.results.size());

        // WeChat: the H5 page opens on the order's URL, then WeChat; back in the game the order is
        // polled until the server says it is paid
        screen = pay();
        ((View) view(screen, TextView.class, "微信支付").getParent()).performClick();
        view(screen, PayLoadingBtn.class, null).performClick();
        WebView page = WebViewManager.getInstance().getWebView(screen);
        // The H5 page's URL ends with the order number, which is checked against the paid order at
        // the end.
        String orderPage = server.baseUrl() + "pay/weixin?order_no=";
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(orderPage));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(orderPage));
        // the page hands over to WeChat
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1");
        game.results.clear();
        // back from WeChat, the order is polled: unpaid, then paid
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        await(() -> false);
        // While the order is unpaid, polling reports nothing to the game.
        assertTrue(game.results.isEmpty());
        String orderNo = server.store().markLastOrderPaid();
        JSONObject polled = awaitResult("pay");
        assertEquals(0, polled.getInt("code"));
        assertEquals("mdk pay success:" + orderNo, polled.getString("message"));
        // The polled order is the same one the H5 page was opened for.
        assertTrue(url.endsWith(orderNo));
    }

    private SdkActivity pay() throws InterruptedException {
        PluginImpl.getInstance().pay(600, "card-30", "game-order-1", "月卡", "30 天月卡",
                "https://game.example/notify", "", "role-1", "旅行者", null);
        return nextScreen();
    }
}
