/*
 * Helpers shared by the register tests, built on GameTestBase. accountLogin and emailRegister walk
 * from the game's login call to the e-mail register screen. The other helpers answer the dialogs
 * and screens met on the way. Dialogs are found through Robolectric's shadows as the latest one
 * shown, so each helper must be called while its dialog is the newest. fields and assertScreen
 * read a screen's view tree and launch intent.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.torvinor.forMDK.PluginImpl;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The register jobs' way in from the game's login screen, and what a user does on the way. */
public abstract class RegisterTestBase extends GameTestBase {

    /** The game asks to log in; the user leaves the phone login screen for account login. */
    protected SdkActivity accountLogin() throws InterruptedException {
        PluginImpl.getInstance().login();
        SdkActivity phoneLogin = nextScreen();
        ((View) view(phoneLogin, TextView.class, "账号登录").getParent()).performClick();
        return nextScreen();
    }

    /** On account login, an e-mail address that has no account leads through the tip to e-mail registration. */
    protected SdkActivity emailRegister(SdkActivity accountLogin, String email) throws InterruptedException {
        List<EditText> fields = fields(accountLogin);
        fields.get(0).setText(email);
        // Any password will do: the address has no account, so the answer is the tip to register
        // rather than a password check.
        fields.get(1).setText("any-password");
        agree(accountLogin);
        click(accountLogin, "进入游戏");
        passChallenge();
        SdkActivity tips = nextScreen();
        // The result is dropped; the call only requires that the tip shows this text.
        view(tips, TextView.class, "该邮箱尚未注册，是否立即注册？");
        view(tips, TextView.class, "去注册").performClick();
        SdkActivity register = nextScreen();
        agree(register);
        return register;
    }

    /** The man-machine challenge (not the progress dialog of a request): the user passes it. */
    protected void passChallenge() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so without the instanceof test the loading dialog of
        // a request would be taken for the challenge and its button clicked.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the button of that text on the dialog now showing. */
    protected void clickOnDialog(String text) throws InterruptedException {
        // A one-element array lets the lambda hand the found button out, since a lambda may only
        // assign to array slots or fields, not to local variables.
        TextView[] button = new TextView[1];
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && (button[0] = find(dialog.getWindow().getDecorView(), TextView.class, text)) != null;
        });
        // Fails with the missing label in the message should the wait end without the button being
        // found.
        assertNotNull("no \"" + text + "\" on a dialog", button[0]);
        button[0].performClick();
    }

    /** The real-name step the SDK opens after an e-mail registration: the user fills it in. */
    protected void realName() throws InterruptedException {
        SdkActivity realName = nextScreen();
        List<EditText> fields = fields(realName);
        // Name in the first field, identity number in the second, in the order fields returns
        // them.
        fields.get(0).setText("张三");
        fields.get(1).setText("110101199001011234");
        click(realName, "完成");
    }

    /** The text fields of a screen, top to bottom. */
    protected static List<EditText> fields(Activity screen) {
        return fields(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Depth-first walk of the view tree in child order that adds every EditText to found. An
     * EditText's own children are not visited, and a plain View ends its branch. For a layout
     * holding an e-mail field above a password field, the list is [e-mail, password].
     */
    private static List<EditText> fields(View root, List<EditText> found) {
        if (root instanceof EditText) {
            found.add((EditText) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                fields(((ViewGroup) root).getChildAt(i), found);
            }
        }
        return found;
    }

    protected static void assertScreen(String model, SdkActivity screen) {
        // All screens share the SdkActivity class, so a screen is told apart by the model name its
        // intent carries.
        assertEquals(model, screen.getIntent().getStringExtra(SdkActivity.MODEL_NAME));
    }
}
