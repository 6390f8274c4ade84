/*
 * Takes three accounts through a real-name change that the server asks for at login. A phone
 * account must pass a safety check by code; when the check's ticket expires before the change is
 * sent, the check runs again. An e-mail account gets its code by mail. An account with neither
 * changes its name without a code. Each change ends the login, shown by the login result or by the
 * callback.
 */
package game;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.LoginCallback;

import org.junit.Test;

/** Modify real name: the change waits for a code to the account's phone or e-mail address. */
public class ModifyRealNameTest extends GameTestBase {

    @Test
    public void theChangeGoesAfterTheSafetyCheck() throws Exception {
        startGame();
        // addAccount returns the new account's uid, which the later assertions compare against.
        String uid = server.store().addAccount("13800000003", "secret-3");
        server.store().setRealName(uid, "李四", "110101199001011234");
        server.store().requireModifyRealName(uid);
        loginOnAccountScreen("13800000003", "secret-3");
        SdkActivity modify = nextScreen();
        fill(modify, "王五", "110101199202021234");
        view(modify, TextView.class, "完成").performClick();

        // the ticket expires before the change goes: the check runs again on a new ticket
        SdkActivity safety = passSafetyCheck("13800000003");
        // 31 * 60 * 1000 ms is 31 minutes, enough for the first ticket to run out (the L keeps the
        // product a long).
        server.store().passTime(31 * 60 * 1000L);
        // Handing the expired ticket back to the modify screen does not finish the change; a new
        // safety check opens instead.
        returnResult(safety, modify);
        returnResult(passSafetyCheck("13800000003"), modify);
        assertEquals(0, awaitResult("login").getInt("code"));

        // a verified e-mail address gets the code (logged in by password: the game's login would
        // now log the first account in again by itself)
        String other = server.store().addAccount("wang@example.com", "secret-4");
        server.store().requireModifyRealName(other);
        // A one-element array, so the anonymous callback can store its outcome in a local that is
        // effectively final.
        String[] login = new String[1];
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(String id, String token, boolean isGuest, boolean isNew, boolean isCloudGame) {
                login[0] = id;
            }

            @Override
            public void onFailed(int code, String message) {
                // Failure and cancel store text that can never equal a uid, so the assertion shows
                // which path was taken.
                login[0] = "failed " + message;
            }

            @Override
            public void onCancel() {
                login[0] = "cancelled";
            }
        };
        // Logs in straight through the SDK proxy, so the result goes to this callback and not to
        // the game's results.
        MiHoYoSDKProxy.getInstance().loginByPassword("wang@example.com", "secret-4", callback);
        modify = nextScreen();
        fill(modify, "王五", "110101199202021234");
        view(modify, TextView.class, "完成").performClick();
        returnResult(passSafetyCheck("wang@example.com"), modify);
        // Waits for any of the three callbacks to fire.
        await(() -> login[0] != null);
        assertEquals(other, login[0]);

        // no phone and no e-mail address: the change goes without a code; a try the server turns
        // down keeps its ticket, which runs out before the next try: no error is shown for it
        login[0] = null;
        String third = server.store().addAccount("zhao5", "secret-5");
        server.store().requireModifyRealName(third);
        MiHoYoSDKProxy.getInstance().loginByPassword("zhao5", "secret-5", callback);
        modify = nextScreen();
        changeRealNameAfterRefusal(modify, 2, "王五");
        await(() -> login[0] != null);
        assertEquals(third, login[0]);
    }
}
