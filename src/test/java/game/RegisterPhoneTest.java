/*
 * Registers by phone from account login's register button, using one get-code button for two
 * numbers. The first number has an account, and its send is answered by a toast saying it will log
 * in instead. The second is new, and its code, read from the server's store, completes the
 * registration. Because the same TextView is clicked twice, the test runs the main looper past the
 * countdown the first send starts.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Register by phone from the login screen's register button. */
public class RegisterPhoneTest extends RegisterTestBase {

    @Test
    public void aNewNumberRegistersAndLogsIn() throws Exception {
        startGame();
        server.store().addAccount("13800000001", "secret-1");
        click(accountLogin(), "立即注册");
        SdkActivity register = nextScreen();
        assertScreen("com.landaRen.sdk.platform.module.register.PhoneRegisterActivity", register);
        agree(register);
        List<EditText> fields = fields(register);
        TextView getCode = view(register, TextView.class, "获取验证码");

        // a number that has an account: its code comes with the notice that it logs in
        fields.get(0).setText("13800000001");
        getCode.performClick();
        passChallenge();
        await(() -> "该手机号已注册，将直接登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该手机号已注册，将直接登录", ShadowToast.getTextOfLatestToast());

        // once the countdown is over, a new number
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        fields.get(0).setText("13900000002");
        getCode.performClick();
        passChallenge();
        await(() -> server.store().lastCode("13900000002") != null);
        fields.get(1).setText(server.store().lastCode("13900000002"));
        click(register, "注册并登录");

        // No realName step here, unlike the e-mail tests: the phone registration reports the login
        // result directly.
        JSONObject login = awaitResult("login");
        assertEquals(0, login.getInt("code"));
        assertTrue(login.getJSONObject("data").getBoolean("is_new_register"));
    }
}
