/*
 * Checks that init still reports success when the server's config call fails, as long as an
 * earlier start left a config in the preferences under "mdk_init_config". The cached value must
 * then be the one in force.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.support.utils.PreferenceTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A start whose config call fails goes on with the config an earlier start cached. */
public class InitFailsTest extends GameTestBase {

    @Test
    public void initGoesOnWithTheCachedConfigWhenTheConfigCallFails() throws Exception {
        // what an earlier start cached
        PreferenceTools.saveString(RuntimeEnvironment.getApplication(), "mdk_init_config", "{\"enable_email_captcha\":true}");
        // The cache is written before the game starts, so the start finds it as soon as the config
        // call fails.
        server.store().setLoadConfigFails(true);
        startGame();
        assertEquals(0, awaitResult("init").getInt("code"));
        // True here can only come from the cached JSON, since the config call never answers.
        assertTrue(MDKConfig.getInstance().getInitConfig().getEnableEmailCaptcha());
    }
}
