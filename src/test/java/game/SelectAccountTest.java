/*
 * Logs in to two password accounts so that both are stored on the device, logs out, then works the
 * account picker the next login call shows. The first round opens the picker's drop-down, checks
 * that the other account is listed, picks the phone account and enters the game. The second round
 * deletes the e-mail account from the list and checks that the device store keeps one account. The
 * picker shows accounts masked, so they are found by their masked text.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.torvinor.forMDK.PluginImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account picker, shown after a logout: it lists the stored accounts, logs in with one, deletes one. */
public class SelectAccountTest extends GameTestBase {

    @Test
    public void pickerListsPicksAndDeletesAccounts() throws Exception {
        startGame();
        String phone = server.store().addAccount("13800000006", "secret-6");
        server.store().addAccount("player7@example.com", "secret-7");
        loginByPassword("13800000006", "secret-6");
        loginByPassword("player7@example.com", "secret-7");
        PluginImpl.getInstance().logout();
        awaitResult("logout");

        PluginImpl.getInstance().login();
        SdkActivity picker = nextScreen();
        // The picker shows the account logged in last, the e-mail one, so its masked text is what
        // opens the list.
        View list = openList(picker, "pl****@example.com");
        assertNotNull(find(list, TextView.class, "pl****@example.com"));
        click(list, "138****0006");
        click(picker, "进入游戏");
        assertEquals(phone, awaitResult("login").getJSONObject("data").getString("open_id"));

        PluginImpl.getInstance().logout();
        awaitResult("logout");
        PluginImpl.getInstance().login();
        picker = nextScreen();
        // After the phone account's login, that account is the one shown, so the list now opens
        // from 138****0006.
        View accounts = openList(picker, "138****0006");
        // The row is taken as two parents above the name's TextView, and its third child as the
        // delete control; both follow the row's layout.
        View row = (View) find(accounts, TextView.class, "pl****@example.com").getParent().getParent();
        ((ViewGroup) row).getChildAt(2).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // The list changes only after the dialog's delete has been handled, so the test waits for
        // the row to go.
        await(() -> find(accounts, TextView.class, "pl****@example.com") == null);
        assertNull(find(accounts, TextView.class, "pl****@example.com"));
        // Only the phone account is left: the delete removed the e-mail account from DBManager,
        // not only from the list.
        assertEquals(1, DBManager.getInstance().getAllByLoginTime().size());
    }

    /** Opens the picker's drop-down of stored accounts by tapping the account it shows. */
    private View openList(SdkActivity picker, String shown) {
        click(picker, shown);
        shadowOf(Looper.getMainLooper()).idle();
        // The drop-down is a PopupWindow, so its content comes from the application's latest
        // popup, not the activity's view tree; idling first runs the click's posted work that
        // shows it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
