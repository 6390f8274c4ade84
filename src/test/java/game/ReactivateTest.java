package game;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.torvinor.forMDK.PluginImpl;

import org.junit.Test;

/** J9 a dormant account is reactivated on its way in. */
public class ReactivateTest extends GameTestBase {

    @Test
    public void dormantAccountIsReactivatedAndLogsIn() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000008", "secret-8");
        server.store().setDormant(uid);
        PluginImpl.getInstance().login();
        click(nextScreen(), "账号登录");
        SdkActivity screen = nextScreen();
        field(screen, "请输入手机号/邮箱").setText("13800000008");
        field(screen, "请输入密码").setText("secret-8");
        agree(screen);
        click(screen, "进入游戏");

        SdkActivity reactivate = nextScreen();
        view(reactivate, TextView.class, "该账号已长期未登录，需重新激活后才能使用");
        click(reactivate, "重新激活");
        assertEquals(uid, awaitResult("login").getJSONObject("data").getString("open_id"));
    }
}
