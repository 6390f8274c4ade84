/*
 * Runs e-mail registration with the man-machine challenge switched on in the server's store. An
 * empty address is refused by the screen itself. An address with an account goes through the
 * challenge and a dialog back to account login. A new address gets a code from the server and
 * registers with it. Each submission that reaches the server is followed by passChallenge. The new
 * account is then checked by logging in with its password and comparing open ids.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * E-mail registration with the e-mail code (the config's enable_email_captcha) and the man-machine check on: check
 * the address, send the code, register.
 */
public class RegisterEmailTest extends RegisterTestBase {

    @Test
    public void aNewAddressGetsItsCodeRegistersAndLogsIn() throws Exception {
        server.store().setManMachineCheck(true);
        startGame();
        server.store().addAccount("old@example.com", "secret-1");
        SdkActivity register = emailRegister(accountLogin(), "new@example.com");
        assertScreen("com.landaRen.sdk.platform.module.register.EmailRegisterActivity", register);
        List<EditText> fields = fields(register);

        // no address: the screen's own check
        fields.get(1).setText("pass-123");
        click(register, "下一步");
        // No challenge and no await: the empty-address check runs before any request, so the toast
        // is already there.
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());

        // an address in use: the dialog sends the user to log in
        fields.get(0).setText("old@example.com");
        click(register, "下一步");
        passChallenge();
        clickOnDialog("去登录");
        SdkActivity accountLogin = nextScreen();
        assertScreen("com.landaRen.sdk.platform.module.login.NewAccountLoginActivity", accountLogin);
        // Going to login finishes the register screen rather than leaving it beneath the login
        // screen.
        assertTrue(register.isFinishing());

        // a new address: the code goes to it, and with it the account is made
        register = emailRegister(accountLogin, "new@example.com");
        fields = fields(register);
        fields.get(0).setText("new@example.com");
        fields.get(1).setText("pass-123");
        click(register, "下一步");
        passChallenge();
        SdkActivity send = nextScreen();
        click(send, "获取验证码");
        passChallenge();
        // The code is read from the server's store, where it appears only once the send request
        // has arrived; await covers that delay.
        await(() -> server.store().lastCode("new@example.com") != null);
        fields(send).get(0).setText(server.store().lastCode("new@example.com"));
        click(send, "注册并登录");

        realName();
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        assertTrue(login.getJSONObject("data").getBoolean("is_new_register"));
        server.store().setManMachineCheck(false); // the login by password has no challenge screen
        // An equal open id shows that the password typed at registration was stored for the new
        // address.
        assertEquals(login.getJSONObject("data").getString("open_id"), loginByPassword("new@example.com", "pass-123"));
    }
}
