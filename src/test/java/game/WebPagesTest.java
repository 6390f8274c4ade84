/*
 * Runs the SDK's web pages without loading any page. For each call that opens a page, send checks
 * the URL the WebView loaded, then feeds a uniwebview message to its WebViewClient. The test
 * starts with a guest and deletes it. Another guest binds a phone and deletes that account. A
 * password account then runs the four bind pages, the user centre's invalid-token dialog, account
 * deletion and account switching. Results arrive through awaitResult under the game's callback
 * names. stored reads the device's account list to see what each deletion left.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.entity.Account;
import com.torvinor.forMDK.PluginImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * Web pages and unregister: each page opens on the URL made with the account's values;
 * the messages a page sends (uniwebview://...) reach their handlers and from there the game.
 * The stand-in serves no pages, so the test sends each message as the page would.
 */
public class WebPagesTest extends GameTestBase {

    /**
     * Every user-centre exit reports under this name, whether delete, invalid token or switch; the
     * test passes 1 to 5 with it, in order.
     */
    private static final String LOGOUT = "login_notify_logout";

    @Test
    public void pagesOpenOnTheAccountAndTheirMessagesReachTheGame() throws Exception {
        startGame();
        PluginImpl sdk = PluginImpl.getInstance();
        String web = server.baseUrl();
        sdk.login();
        nextScreen();
        String guest = loginAsGuest();

        // a guest deletes itself in the user centre: gone on the server and on the device
        sdk.openUserCenter();
        // A guest's user centre is opened with empty token and uid parameters.
        send(web + "mdk/user-center/index.html?token=&uid=&combo_id=1&game_key=game_cn", "account_delete");
        assertEquals("account deleted", awaitResult(LOGOUT, 1).getString("message"));
        // Deleting a guest leaves no stored account and an empty uid from getAccount, and the next
        // guest login gets a different id.
        assertTrue(stored(guest) == null && new JSONObject(sdk.getAccount(null)).getString("uid").isEmpty());
        assertNotEquals(guest, loginAsGuest());

        // a guest that bound a phone deletes its account: the bound account leaves the device
        sdk.bind(new HashMap<>());
        bindPhone(nextScreen(), "13800000009", "绑定");
        view(nextScreen(), TextView.class, "我知道了").performClick();
        String bound = awaitResult("login_bind").getJSONObject("data").getString("open_id");
        sdk.openUserCenter();
        // This URL carries the bound account's token and uid, since binding gave the guest a real
        // account.
        send(web + "mdk/user-center/index.html?token=" + new JSONObject(sdk.getAccount(null)).getString("token")
                + "&uid=" + bound + "&combo_id=1&game_key=game_cn", "account_delete");
        assertEquals("account deleted", awaitResult(LOGOUT, 2).getString("message"));
        assertEquals(null, stored(bound));

        String uid = server.store().addAccount("13800000006", "secret-6");
        assertEquals(uid, loginByPassword("13800000006", "secret-6"));
        String token = new JSONObject(sdk.getAccount(null)).getString("token");
        // Every bind page is opened with this same uid-and-token query.
        String query = "?uid=" + uid + "&token=" + token;

        // bind pages: a bind result makes the SDK read the account again; closing reports the stored value
        sdk.bindEmail(null);
        send(web + "mdk/bind/email.html" + query, "close");
        // Closing the e-mail page without binding reports the account's empty e-mail.
        assertEquals("", value(awaitResult("login_bind_email", 1)));
        sdk.bindMobile(null);
        send(web + "mdk/bind/mobile.html" + query, "bind_mobile?mobile=13800000006");
        // The mobile comes back masked to its first three and last four digits: 13800000006
        // becomes 138****0006.
        assertEquals("138****0006", value(awaitResult("login_bind_mobile", 1)));
        // The store gets the real name first, because the success message carries no identity; the
        // value reported can only come from what the server now holds.
        server.store().setRealName(uid, "王五", "110101199001011234");
        sdk.bindRealName(null);
        send(web + "mdk/bind/realname.html" + query, "bind_identity?succ=1");
        // The 18-character identity number is reported with only its first and last characters
        // kept: 1, sixteen stars, 4.
        assertEquals("1****************4", value(awaitResult("login_bind_real_name", 1)));
        sdk.verifyEmail(null);
        send(web + "mdk/bind/verify-email.html" + query, "bind_email?email=");
        // An empty e-mail in the verify message leaves the reported verification value at 0.
        assertEquals("0", value(awaitResult("login_verify_email", 1)));

        // user centre: a token the page finds invalid is shown, and its button tells the game
        String userCenter = web + "mdk/user-center/index.html?token=" + token + "&uid=" + uid + "&combo_id=1&game_key=game_cn";
        sdk.openUserCenter();
        send(userCenter, "token_invalid?message=登录已失效");
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), Button.class, "确定").performClick();
        // The text after message= in the page's link is shown on the dialog and then reaches the
        // game as the logout message.
        assertEquals("登录已失效", awaitResult(LOGOUT, 3).getString("message"));

        // a normal account leaves the device only
        sdk.openUserCenter();
        send(userCenter, "account_delete");
        assertEquals("account deleted", awaitResult(LOGOUT, 4).getString("message"));
        // The account is gone from the device, yet the same password still logs in to the same
        // uid, so the server kept it.
        assertEquals(null, stored(uid));
        assertEquals(uid, loginByPassword("13800000006", "secret-6"));

        sdk.openUserCenter();
        // The token is read again after the relogin instead of reusing token.
        send(web + "mdk/user-center/index.html?token=" + new JSONObject(sdk.getAccount(null)).getString("token")
                + "&uid=" + uid + "&combo_id=1&game_key=game_cn", "switch_account");
        assertEquals("switch account", awaitResult(LOGOUT, 5).getString("message"));
        // After the switch, getAccount reports an empty uid: no account is logged in.
        assertEquals("", new JSONObject(sdk.getAccount(null)).getString("uid"));
    }

    /** The page the SDK opened must be url; it then sends the message. */
    private void send(String url, String message) throws Exception {
        WebView page = view(nextScreen(), WebView.class, null);
        // The whole URL is compared, query order included, so any change to how the SDK builds it
        // fails here.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // true means the SDK's client handled the uniwebview link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "uniwebview://" + message));
    }

    private static String value(JSONObject result) throws Exception {
        return result.getJSONObject("data").getString("value");
    }

    private static Account stored(String uid) {
        // Linear search over the stored accounts. A null result means uid is not among them, which
        // the assertions read as deleted. uid must not be null.
        for (Account account : DBManager.getInstance().getAllByLoginTime()) {
            if (uid.equals(account.getUid())) {
                return account;
            }
        }
        return null;
    }
}
