/*
 * Exposes one process-wide facade through which a game drives the SDK: environment and font setup,
 * initialisation, login and logout, account binding pages, payments and queries on the current
 * account. Nearly every method forwards to a manager singleton, while the shared state lives in
 * MDKConfig, which holds the activity, the game config and the current account. init stores the
 * activity and game config first, and later calls such as getDeviceID, onEnterGame and setDeviceId
 * read them back, so init has to come before those. Most account queries read the current account
 * at call time and return an empty string, empty map, false or empty-field JSON when nobody is
 * logged in.
 */
package com.landaRen.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.support.base.PathConfigKt;
import com.landaRen.sdk.platform.callback.BindCallback;
import com.landaRen.sdk.platform.callback.CloudPayCallback;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.callback.PayCallback;
import com.landaRen.sdk.platform.callback.WebBindCallback;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.UiManager;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.logout.LogoutManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.pay.PayManager;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.view.WebViewManager;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.DefaultElementsManager;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.plugin.ui.UIStack;
import com.landaren.combo.support.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Des : mihoyo_sdk入口
 */
public class MiHoYoSDKProxy {

    /**
     * Holder class: the JVM initialises Inner, and so builds INSTANCE, only on the first
     * getInstance call, which makes creation lazy and thread-safe without locking.
     */
    private static class Inner {
        private static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();
    }

    public static MiHoYoSDKProxy getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * 设置环境
     */
    public void setEnv(String env) {
        MDKConfig.getInstance().setEnv(env);
    }

    /**
     * 设置字体
     */
    public void setFontsPath(String fontspath) {
        // The path is stored both in MDKConfig and in the static HttpUtils.fontsPath, so readers
        // of either one see the new font.
        MDKConfig.getInstance().setFontsPath(fontspath);
        HttpUtils.fontsPath = fontspath;
        // Toast text is refreshed against the activity held by MDKConfig, which is why init stores
        // the activity before it calls this method.
        ToastUtils.updateFont(MDKConfig.getInstance().getActivity());
    }


    public void init(Activity activity, GameConfig gameConfig, InitCallback initCallback) {
        LogUtils.init("mdk");
        // Activity and game config go into MDKConfig before any other step, because setFontsPath
        // and the later account and device calls read them from there.
        MDKConfig.getInstance().setActivity(activity);
        MDKConfig.getInstance().setGameConfig(gameConfig);

        // The parent path is concatenated as it is, so a parent of /x/fonts/ yields
        // /x/fonts/zh-cn.ttf; no separator is added here.
        setFontsPath(PathConfigKt.getFontParentPath(activity) + "zh-cn.ttf");
        // The game's callback goes to InitManager; this method itself returns nothing about
        // whether initialisation worked.
        InitManager.getInstance().init(initCallback);

        // Pre-caches the forget-password page with the application context, which lives as long as
        // the process rather than the passed activity.
        WebViewManager.getInstance().cacheUrl(activity.getApplicationContext(), MdkDomain.getWebForgetPwd(), true);
        TapTapManager.Companion.getInstance().init();
        DBManager.getInstance().init();
        // When the UI stack reports a close while a login is still running, that login is
        // cancelled and the logining flag cleared, so the flag does not stay set once its UI is
        // gone.
        UIStack.INSTANCE.registerCloseListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (LoginManager.getInstance().logining) {
                    LoginManager.getInstance().loginCancel();
                    LoginManager.getInstance().logining = false;
                }
                return null;
            }
        });
    }

    public void initFinish() {
        // Game resources are parsed first, then the parameter map InitManager already holds is run
        // through parseS, the same parser updateS applies to a map from the game.
        MDKConfig.getInstance().parseGameRes();
        InitManager.getInstance().parseS(InitManager.getInstance().getS());
    }

    /**
     * 设置Activity
     *
     * @param activity
     */
    public void setActivity(Activity activity) {
        MDKConfig.getInstance().setActivity(activity);
    }

    /**
     * 角色进入游戏
     *
     * @param server
     * @param roleId
     */
    public void onEnterGame(String server, String roleId) {
        // server and roleId must both be non-empty; a null or empty value is logged and the stored
        // role info stays as it was.
        if (TextUtils.isEmpty(server)) {
            LogUtils.e("区服为空，请检查！！！");
            return;
        }
        if (TextUtils.isEmpty(roleId)) {
            LogUtils.e("角色id为空，请检查");
            return;
        }
        MDKConfig.getInstance().getGameConfig().updateRoleInfo(server, roleId);
    }

    /**
     * 展示登录成功提示
     */
    public void showLoginSuccessTips() {
        try {
            // With both automatic-login credentials set, no tip is shown at all; if either is
            // empty the tip goes ahead.
            if (!TextUtils.isEmpty(LoginManager.getInstance().autoUsername) && !TextUtils.isEmpty(LoginManager.getInstance().autoPassword)) {
                return;
            }
            // Registers a default Login.SuccessTip implementation whose show delegates to
            // LoginSuccessTipsManager and whose close does nothing; the same id is then fetched,
            // given an icon and a text element, and shown.
            ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(new AbstractComboUIEvent<IUILifecycle>("Login.SuccessTip", new DefaultElementsManager("Login.SuccessTip")) {
                @Override
                public void close() {
                }

                @Override
                public IUILifecycle getLifecyclePresenter() {
                    return IUILifecycle.NONE.INSTANCE;
                }

                @Override
                public void show() {
                    LoginSuccessTipsManager.getInstance().show();
                }
            });
            AbstractComboUIEvent<? extends IUILifecycle> loginSuccessPop = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip");
            // Icon starts as MIHOYO_ACCOUNT and switches to TAPTAP_ACCOUNT only when a current
            // account exists with type TYPE_TAPTAP.
            String icon = LoginSuccessTipsManager.MIHOYO_ACCOUNT;
            // 类型4为TapTap帐号
            if (MDKConfig.getInstance().getCurrentAccount() != null && MDKConfig.getInstance().getCurrentAccount().getType() == Account.TYPE_TAPTAP) {
                icon = LoginSuccessTipsManager.TAPTAP_ACCOUNT;
            }
            String iconElementId = "Login.SuccessTip.AccountIcon";
            // The element's action does nothing; it only carries the icon value under a fixed id
            // inside the tip's element manager.
            ComboElement iconElement = ComboElementFactory.INSTANCE.baseElement(iconElementId, new Function2<JSONObject, INormalCallback, Unit>() {
                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    return null;
                }
            }, icon, true, null);
            loginSuccessPop.elementsManager().registerElement(iconElement);
            // Fills the tips_enter_game format with the account's tips name, so a format of
            // "Welcome, %s" and a tips name of "name1" gives "Welcome, name1"; guests get the
            // guest_login_tips text instead.
            String showTip = String.format(MDKTools.getString("tips_enter_game"), MDKConfig.getInstance().getCurrentAccount().getTipsAccount());
            // 类型3为游客
            if (MDKConfig.getInstance().getCurrentAccount().getType() == Account.TYPE_GUEST) {
                showTip = MDKTools.getString("guest_login_tips");
            }
            String tipElementId = "Login.SuccessTip.Tip";
            ComboElement tipElement = ComboElementFactory.INSTANCE.baseElement(tipElementId, new Function2<JSONObject, INormalCallback, Unit>() {
                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    return null;
                }
            }, showTip, true, null);
            loginSuccessPop.elementsManager().registerElement(tipElement);
            // Shown only after both elements are registered, so the tip appears with its icon and
            // its text.
            ReplaceableUIManager.INSTANCE.showUserInterface("Login.SuccessTip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取deviceid
     *
     * @return
     */
    public String getDeviceID() {
        // Returns null instead of throwing when no activity is available yet, such as before init.
        if (MDKTools.isActivityEmpty()) {
            LogUtils.e("get activity is null,maybe it is early invoking getDeviceID");
            return null;
        }
        return MDKConfig.getInstance().getGameConfig().getDeviceId();
    }

    /**
     * 获取account
     *
     * @return
     */
    public String getAccount() {
        Account account = MDKConfig.getInstance().getCurrentAccount();
        // With no current account, the result is a JSON object whose uid and token are both empty
        // strings, rather than null.
        if (account == null) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", "");
            map.put("token", "");
            return GsonUtils.toString(map);
        }
        return account.getJsonUid();
    }

    /**
     * 获取帐号名
     *
     * @return
     */
    public String getAccountName() {
        Account account = MDKConfig.getInstance().getCurrentAccount();
        if (account == null) {
            return "";
        }
        return account.getAccountNameNew();
    }

    /**
     * 登录
     */
    public void login(LoginCallback callback) {
        LoginManager.getInstance().login(callback);
    }

    /**
     * 游客转正式
     */
    public void bind(BindCallback bindCallback) {
        BindManager.Companion.getInstance().guestBindPhone(bindCallback);
    }

    /**
     * 检查用户状态
     */
    public String getUserState() {
        return LoginManager.getInstance().checkUserState();
    }

    /**
     * 打开绑定邮箱页面
     */
    public void openBindEmailWeb(WebBindCallback callback) {
        BindManager.Companion.getInstance().openBindEmailWeb(callback);
    }

    /**
     * 打开绑定手机页面
     */
    public void openBindMobileWeb(WebBindCallback callback) {
        BindManager.Companion.getInstance().openBindMobileWeb(callback);
    }

    /**
     * 打开实名认证页面
     */
    public void openRealNameWeb(WebBindCallback callback) {
        BindManager.Companion.getInstance().openRealNameWeb(callback);
    }

    public void openVerifyEmailWeb(WebBindCallback callback) {
        BindManager.Companion.getInstance().openVerifyEmailWeb(callback);
    }

    /**
     * 打开用户中心
     */
    public void openUserCenter() {
        UiManager.getInstance().openUserCenter();
    }

    /**
     * 游戏待上传的参数
     */
    public void updateS(Map<String, String> s) {
        // Runs the same parser initFinish uses, but on a map supplied by the game instead of the
        // one InitManager already holds.
        InitManager.getInstance().parseS(s);
    }

    /**
     * 设置自己定义的deviceId
     *
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        // Overwrites the device id in the game config, which getDeviceID then returns; a game
        // config must already be set, as init does.
        MDKConfig.getInstance().getGameConfig().setDeviceId(deviceId);
    }

    /**
     * 登录通过账号密码
     */
    @Deprecated
    public void loginByPassword(String account, String password, LoginCallback callback) {
        // The callback is set before loginByAccount starts, so results from that call reach it.
        LoginManager.getInstance().setCallback(callback);
        LoginManager.getInstance().loginByAccount(account, password);

    }

    /**
     * 支付
     *
     * @param money
     * @param rmbMoney
     * @param productId
     * @param productName
     * @param productDesc
     * @param payCallback
     */
    public void pay(int money, String rmbMoney, String productId, String productName, String productDesc, String gameBiz, String gameGoodId, String ex, PayCallback payCallback) {
        // PluginImpl hands the game's order id, notify URL and description in the rmbMoney,
        // productDesc and ex slots; each goes on to the PayManager parameter of that meaning.
        PayManager.Companion.getInstance().pay(money, productName, productId, ex, rmbMoney, productDesc, null, ex, payCallback);
    }

    /**
     * 云游戏支付
     *
     * @param param
     * @param activity
     * @param productId
     * @param productName
     * @param productDesc
     * @param rmbMoneyDesc
     * @param country
     * @param quantity
     * @param truePrice
     * @param moneyType
     * @param isTest
     * @param cpPayChannel
     * @param lastLoginReg
     * @param lastLoginGame
     * @param clientRegReg
     * @param clientRegGame
     * @param limitedObtImage
     * @param pledgeRate
     * @param exchangeRate
     * @param rate
     * @param cloudPayCallback
     */
    public void payWithAccount(String param, Activity activity, String productId, String productName,
                               String productDesc, String rmbMoneyDesc, String country, int quantity,
                               String truePrice, int moneyType, boolean isTest, int cpPayChannel,
                               String lastLoginReg, String lastLoginGame, String clientRegReg,
                               String clientRegGame, String limitedObtImage, String pledgeRate,
                               String exchangeRate, String rate, CloudPayCallback cloudPayCallback) {
        PayManager.Companion.getInstance().payWithAccount(param, activity, productId, productName,
                productDesc, rmbMoneyDesc, country, quantity, truePrice, moneyType, isTest, cpPayChannel,
                lastLoginReg, lastLoginGame, clientRegReg, clientRegGame, limitedObtImage, pledgeRate, exchangeRate, cloudPayCallback);
    }

    /**
     * @param plat             platId
     * @param rmbMoney         rmb
     * @param isTest           是否为测试支付
     * @param cloudPayCallback
     */
    public void payWithPlat(Activity activity, int plat, String rmbMoney,
                            boolean isTest, CloudPayCallback cloudPayCallback) {
        PayManager.Companion.getInstance().payWithPlat(activity, plat, rmbMoney, isTest, cloudPayCallback);
    }

    /**
     * 登出
     *
     * @param logoutCallback
     */
    public void logout(LogoutCallback logoutCallback) {
        LogoutManager.getInstance().logout(logoutCallback);
    }

    /**
     * 切换角色
     *
     * @param logoutCallback
     */
    public void switchRole(LogoutCallback logoutCallback) {
        LogoutManager.getInstance().switchRole(logoutCallback);
    }

    public String getVersion() {
        return MDKConfig.getInstance().getVersion();
    }

    /**
     * 获取当前用户是否绑定了手机号
     */
    public boolean isCurrentAccountBindMobile() {
        // A bound mobile means the account's mobile is non-empty; with no current account the
        // answer is false.
        if (MDKConfig.getInstance().getCurrentAccount() != null) {
            return !TextUtils.isEmpty(MDKConfig.getInstance().getCurrentAccount().getMobile());
        } else {
            return false;
        }
    }

    /**
     * 获取当前的帐号是否实名
     */
    public boolean isCurrentAccountRealName() {
        // Real name counts as done when the identity card field is non-empty; with no current
        // account the answer is false.
        if (MDKConfig.getInstance().getCurrentAccount() != null) {
            return !TextUtils.isEmpty(MDKConfig.getInstance().getCurrentAccount().getIdentityCard());
        } else {
            return false;
        }
    }

    /**
     * 获取user_data
     */
    public Map<String, Object> getUserData() {
        // A new map is built on every call: empty with no account, otherwise seven keys, five read
        // through NotNull getters and open_token and is_email_verify read directly.
        Map<String, Object> map = new HashMap<>();
        Account account = MDKConfig.getInstance().getCurrentAccount();
        if (account == null) {
            return map;
        }
        map.put("mobile", account.getNotNullMobile());
        map.put("realname", account.getNotNullRealName());
        map.put("open_token", account.getToken());
        map.put("is_email_verify", account.getEmailVerify());
        map.put("email", account.getNotNullEmail());
        map.put("name", account.getNotNullName());
        map.put("identity_card", account.getNotNullIdentityCard());
        return map;
    }

    /**
     * 设置老版本自动登录的参数
     *
     * @param token
     * @param openId
     * @param open
     */
    public void setAutoLoginTokenAndUid(String token, String openId, String open) {
        // The order changes here: the public signature takes token, openId, open, but LoginManager
        // receives open, openId, token.
        LoginManager.getInstance().setOldAutoLogin(open, openId, token);
    }

    /**
     * 获取脱敏帐号名，游客返回uid
     */
    public String getDesenAccountName() {
        Account account = MDKConfig.getInstance().getCurrentAccount();
        if (account != null) {
            // Guests have no masked name, so their uid is returned; other accounts get
            // getTipsAccount(true), and no account gives an empty string.
            if (account.getType() == Account.TYPE_GUEST) {
                return account.getUid();
            }
            return account.getTipsAccount(true);
        } else {
            return "";
        }
    }

}
