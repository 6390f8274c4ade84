package com.landaRen.sdk.platform.config;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.support.base.H;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's state: the game's activity and config, the server's init config, the accounts of the
 * login in progress, and the game's look (font and colours).
 */
public class MDKConfig {

    private static final String VERSION = "1.0.0";

    /**
     * The game's resource file, named by its game resource type: a JSON object that maps a view's
     * class name (or "all") to that view's colours, e.g. {"all": {"noticeColor": "0xFF999999"}}.
     */
    private static final String GAME_RES_PATH = "sdk/game_res/%s.json";

    private static final MDKConfig INSTANCE = new MDKConfig();

    private Activity activity;
    private GameConfig gameConfig;
    private InitConfig initConfig = new InitConfig();
    private Account currentAccount;
    /** The account a guest is being bound to, until the bind succeeds. */
    private Account tempAccount;
    /** The account of a login that must finish a step (reactivation, ...) before it counts. */
    private Account loggingAccount;
    private String accountId;
    private String accountType;
    private String fontsPath;
    private Map<String, Object> gameResource = new HashMap<>();

    private MDKConfig() {
    }

    public static MDKConfig getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Null until the SDK's init stored one. */
    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public void setGameConfig(GameConfig gameConfig) {
        this.gameConfig = gameConfig;
    }

    /** The defaults of InitConfig until the server's config (or the cached one) arrives. */
    public InitConfig getInitConfig() {
        return initConfig;
    }

    public void setInitConfig(InitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(Account currentAccount) {
        this.currentAccount = currentAccount;
    }

    public void clearCurrentAccount() {
        currentAccount = null;
    }

    public Account getTempAccount() {
        return tempAccount;
    }

    public void setTempAccount(Account tempAccount) {
        this.tempAccount = tempAccount;
    }

    /** The bind succeeded: the bound account becomes the current one. */
    public void temp2Current() {
        currentAccount = tempAccount;
        tempAccount = null;
    }

    public Account getLoggingAccount() {
        return loggingAccount;
    }

    public void setLoggingAccount(Account loggingAccount) {
        this.loggingAccount = loggingAccount;
    }

    /** The uid of the last account a login answered with. */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /** The type of the last account a login answered with. */
    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getFontsPath() {
        return fontsPath;
    }

    public void setFontsPath(String fontsPath) {
        this.fontsPath = fontsPath;
    }

    /** Every host the SDK builds follows this env ("0" production, "1" sandbox, "2" test). */
    public void setEnv(String env) {
        H.INSTANCE.setEnv(env);
    }

    public String getVersion() {
        return VERSION;
    }

    /** The folder of the SDK's files on the device, ending in a separator. */
    public String getDataPath() {
        return activity.getFilesDir().getAbsolutePath() + File.separator + "mdk" + File.separator;
    }

    /** The game's colours of every view: class name (or "all") -> that view's map. */
    public Map<String, Object> getGameResource() {
        return gameResource;
    }

    /** The colours of one view (or of "all"); empty when the game sets none, so views keep theirs. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getCurrentGameResource(String name) {
        Object resource = gameResource.get(name);
        return resource instanceof Map ? (Map<String, String>) resource : Collections.<String, String>emptyMap();
    }

    /**
     * Loads the game's resource file. A game without a resource type, or without a file for it,
     * keeps every view's own look.
     */
    public void parseGameRes() {
        Map<String, Object> table = new HashMap<>();
        String name = gameConfig == null ? null : gameConfig.getGameResourceName();
        if (activity != null && !TextUtils.isEmpty(name)) {
            String path = String.format(GAME_RES_PATH, name);
            try {
                JSONObject json = new JSONObject(Tools.readByIs(activity.getAssets().open(path)));
                for (Iterator<String> views = json.keys(); views.hasNext(); ) {
                    String view = views.next();
                    JSONObject colours = json.optJSONObject(view);
                    if (colours != null) {
                        table.put(view, toMap(colours));
                    }
                }
            } catch (IOException e) {
                LogUtils.d("no game resource file " + path);
            } catch (JSONException e) {
                LogUtils.w("game resource file " + path + " is not valid", e);
            }
        }
        gameResource = table;
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
