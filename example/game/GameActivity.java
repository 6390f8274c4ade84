/*
 * Prepares the SDK's shared singletons before anything starts it. SDKConfig gets this activity,
 * InfoModuleHandler gets the game's ids, key and device id, and SDKData gets a map of channel
 * params. The result listener is installed next. setEnv runs at the end of onCreate, and init runs
 * only in onPostCreate, after the activity's creation has finished. Each result is logged and
 * appended to results, which PlayGame polls. onStop and onRestart pass the activity's visibility
 * changes to PlatformModule.
 */
package game;

import android.app.Activity;
import android.os.Bundle;

import com.torvinor.forMDK.PluginImpl;
import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.module.platform.PlatformModule;
import com.torvinor.module.platform.data.SDKData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game: it sets up what a game sets up for the SDK (its activity, its identity on the combo
 * server, the channel params), starts the SDK through the plug-in, and prints every result the
 * SDK gives it.
 */
public class GameActivity extends Activity {

    /** The app key the platform gave this game; the stand-in server signs with the same key. */
    public static final String APP_KEY = "standin-app-key";

    /** Every result that reached the game, as "name: json", in the order they came. */
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKConfig.Companion.getInstance().setActivity(this);

        InfoModuleHandler info = InfoModuleHandler.Companion.getInstance();
        info.setAppId(1);
        info.setAppKey(APP_KEY);
        info.setChannelId(1);
        info.setDeviceId("game-device-1");

        Map<String, String> channel = new HashMap<>();
        channel.put("business_key", "game_cn");
        // The same key as setAppKey, so the channel params and the game's identity carry one key.
        channel.put("app_key", APP_KEY);
        channel.put("taptap_client_id", "game-taptap-client");
        SDKData.Companion.getInstance().setChannelParams(channel);

        // Installed before setEnv, so results reported during start-up also reach results.
        FrameworkHandler.Companion.getInstance().setListener((name, result) -> {
            String line = name + ": " + result;
            System.out.println("[game] " + line);
            results.add(line);
        });

        // setEnv starts the SDK's initialisation
        PluginImpl.getInstance().setEnv("2");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // once the game's screen is up it asks for the init result
        PluginImpl.getInstance().init();
    }

    // the game hands its activity's trips to the background and back to the platform module
    @Override
    protected void onStop() {
        super.onStop();
        PlatformModule.Companion.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformModule.Companion.getInstance().onRestart();
    }
}
