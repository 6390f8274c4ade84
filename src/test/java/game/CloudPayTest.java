/*
 * Runs the proxy's cloud-game pay calls against the test server and records what each one answers.
 * An order placed for a logged-in account goes to Alipay or to a WeChat H5 page according to its
 * pay way, while a cloud game's own Alipay order arrives with its order string already made. The
 * Alipay answer is set before each of those calls. The callback turns every outcome into one
 * string in results, which is cleared before each case.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.callback.CloudPayCallback;
import com.landaRen.support.view.WebViewManager;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A cloud game's own pay calls: an order placed for an account, and a pay way with its data. */
public class CloudPayTest extends GameTestBase {

    /**
     * Each entry is the kind of outcome, the pay type, then the order id or message; checks
     * compare only the kind-and-type prefix wherever the rest varies.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void cloudGameOrdersRunTheAlipayAndWeChatPaths() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000004", "secret-4");
        assertEquals(uid, loginByPassword("13800000004", "secret-4"));
        String token = new JSONObject(PluginImpl.getInstance().getAccount(null)).getString("token");

        // an order for the account, paid with Alipay, which answers unpaid
        payWithAccount(uid, token, 1);
        await(() -> !results.isEmpty());
        // Only the first 8 characters, "cancel 1", are compared, since the message after them is
        // whatever the pay step reported.
        assertEquals("cancel 1", results.get(0).substring(0, 8));

        // an order paid with WeChat opens its H5 page
        payWithAccount(uid, token, 2);
        WebView page = WebViewManager.getInstance().getWebView(game);
        String orderPage = server.baseUrl() + "pay/weixin?order_no=";
        // String.valueOf turns a null URL, before anything has loaded, into "null", so startsWith
        // can be called on it while waiting.
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(orderPage));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(orderPage));

        // the cloud game's own Alipay order, paid
        PayTask.answerNextWith("9000");
        results.clear();
        MiHoYoSDKProxy.getInstance().payWithPlat(game, 1, "out_trade_no=cloud-1", false, callback());
        await(() -> !results.isEmpty());
        assertEquals("success 1", results.get(0).substring(0, 9));

        // Alipay refuses the order; then an order the server refuses (the login ended elsewhere)
        PayTask.answerNextWith("4000");
        results.clear();
        MiHoYoSDKProxy.getInstance().payWithPlat(game, 1, "out_trade_no=cloud-2", false, callback());
        await(() -> !results.isEmpty());
        assertEquals("failed 1", results.get(0).substring(0, 8));
        server.store().expireTokens(uid);
        results.clear();
        payWithAccount(uid, token, 1);
        await(() -> !results.isEmpty());
        // Comparing the whole list checks both the message and that the refused order produced
        // exactly one outcome.
        assertEquals("[failed 1 登录已失效，请重新登录]", results.toString());
    }

    /**
     * The values in PayManager.payWithAccount's order: order URL, activity, app key, token, account,
     * game, region, client type, device, pay way, Huabei, amount, product name, id, description,
     * game order, notify URL, price tier, extra (the proxy's last string goes nowhere), callback.
     */
    private void payWithAccount(String uid, String token, int payPlat) {
        MiHoYoSDKProxy.getInstance().payWithAccount(server.baseUrl() + "mdk/luckycat/luckycat/createOrder",
                game, GameActivity.APP_KEY, token, uid, "game_cn", "cn_gf01", 2, "cloud-device-1", payPlat,
                false, 600, "月卡", "card-30", "30 天月卡", "game-order-2", "https://game.example/notify",
                "", "", "", callback());
    }

    /**
     * A new callback for each call, all writing to the same results list.
     */
    private CloudPayCallback callback() {
        return new CloudPayCallback() {
            @Override
            public void onSuccess(int type, String orderId, Map<String, Object> userData) {
                results.add("success " + type + " " + orderId);
            }

            @Override
            public void onFailed(int type, String msg) {
                results.add("failed " + type + " " + msg);
            }

            @Override
            public void onCancel(int type, String msg) {
                results.add("cancel " + type + " " + msg);
            }

            @Override
            public void onUnknown(String msg) {
                results.add("unknown " + msg);
            }
        };
    }
}
