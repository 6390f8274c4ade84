/*
 * With the e-mail code turned off in the server's store, this test drives the e-mail register
 * screen (reached from account login) through three submissions: a malformed address, an address
 * that already has an account, and a new address. Each submission is a click on the register
 * button, then the same label on the confirm dialog. The new address then passes the real-name
 * screen, and the login result must report a new registration.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.landaRen.sdk.platform.SdkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** E-mail registration without the e-mail code (the config turns it off): confirm the address, register. */
public class RegisterEmailNoCodeTest extends RegisterTestBase {

    @Test
    public void aNewAddressRegistersOnceConfirmed() throws Exception {
        // With the code off, the register screen submits address and password directly, with no
        // code screen in between (compare RegisterEmailTest).
        server.store().setEmailCaptchaOff(true);
        startGame();
        server.store().addAccount("old@example.com", "secret-1");
        SdkActivity register = emailRegister(accountLogin(), "new@example.com");
        List<EditText> fields = fields(register);
        fields.get(1).setText("pass-123");

        // a malformed address is refused
        fields.get(0).setText("not-an-address");
        click(register, "注册并登录");
        clickOnDialog("注册并登录");
        await(() -> "邮箱格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());

        // an address in use: the dialog sends the user to log in with it
        fields.get(0).setText("old@example.com");
        click(register, "注册并登录");
        clickOnDialog("注册并登录");
        // Choosing to log in opens account login with the used address already typed in, which the
        // next assertion checks.
        clickOnDialog("去登录");
        SdkActivity accountLogin = nextScreen();
        assertEquals("old@example.com", fields(accountLogin).get(0).getText().toString());

        // A fresh register screen is reached from account login, so its fields are typed again
        // rather than assumed.
        register = emailRegister(accountLogin, "new@example.com");
        fields = fields(register);
        fields.get(0).setText("new@example.com");
        fields.get(1).setText("pass-123");
        click(register, "注册并登录");
        clickOnDialog("注册并登录");
        realName();
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        assertTrue(login.getJSONObject("data").getBoolean("is_new_register"));
    }
}
