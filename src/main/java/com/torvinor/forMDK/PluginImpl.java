/*
 * Adapts an account SDK, reached through the MiHoYoSDKProxy singleton, to the PlatformTemp plugin
 * contract. Each entry point forwards to the proxy and turns the proxy's callbacks into
 * CallbackManager results with fixed codes and messages. setEnv drives initialization by calling
 * initNew, which builds a GameConfig from channel params and from the resource type and device id
 * stored earlier. init() and the SDK init callbacks meet through the isInit, resultWaiting and
 * initWaiting flags, whichever runs first. Login, bind and pay each check an SDK uid/token pair
 * against the server: login through PlatformHandler, bind and pay through the private loginVerify,
 * which stores the returned user data and adds the SDK token to it as open_token.
 */
package com.torvinor.forMDK;

import android.app.Activity;
import android.view.View;

import com.torvinor.framework.base.H;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.CallbackManager;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.PlatformHandler;
import com.torvinor.module.platform.PlatformTemp;
import com.torvinor.module.platform.data.GameData;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.utils.PlatformTools;
import com.torvinor.module.platform.view.EnsureTipsDialog;
import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.callback.BindCallback;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.callback.PayCallback;
import com.landaRen.sdk.platform.callback.UpdateUserDataCallback;
import com.landaRen.sdk.platform.callback.WebBindCallback;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.ToastUtils;
import com.landaRen.support.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginImpl extends PlatformTemp {
    // resultWaiting: the SDK init result arrived before init(); initWaiting: init() was called before the result arrived
    private boolean isInit;
    private boolean resultWaiting;
    private boolean initWaiting;
    /**
     * Resource type from setGameResType, read only by initNew, so it reaches the SDK config only
     * if set before setEnv.
     */
    private String gameType;

    /**
     * Channel parameters read in initNew; supplies business_key, app_key and taptap_client_id to
     * the GameConfig.
     */
    private Map<String, String> data;
    /**
     * Assigned only in initNew, so until setEnv has run, checkCallbackNotNull is false and every
     * result below is silently dropped.
     */
    private CallbackManager mCallback;
    /**
     * Outcome of the private loginVerify; onSuccess receives the entity after it has already been
     * stored as the current user data.
     */
    private interface LoginVerifyResult {
        void onSuccess(PlatformApiServer.LoginVerifyEntity data);

        void onFailed(int code, String msg);
    }

    /**
     * Set by setDeviceId; initNew copies it into the new GameConfig, so a value set later reaches
     * the SDK only through the patch in setDeviceId.
     */
    private String deviceId;

    private PluginImpl() {
    }

    private static class PluginHolder {
        private static final PluginImpl HOLDER = new PluginImpl();
    }

    /**
     * The holder class creates the single instance on the first call, through class
     * initialization.
     */
    public static PluginImpl getInstance() {
        return PluginHolder.HOLDER;
    }

    @Override
    public void setEnv(String env) {
        super.setEnv(env);
        ComboLog.d("setEnv:"+env);
        MiHoYoSDKProxy.getInstance().setEnv(env);
        initNew();
    }

    @Override
    public void setGameResType(String resType) {
        super.setGameResType(resType);
        gameType = resType;
    }

    @Override
    public void init() {
        ComboLog.d("init");
        MiHoYoSDKProxy.getInstance().setActivity(SDKConfig.Companion.getInstance().getActivity());
        if (resultWaiting) {
            MiHoYoSDKProxy.getInstance().initFinish();
            if (isInit) {
                if (checkCallbackNotNull())
                    mCallback.callInitResult(0, "mdk init success");
            } else {
                if (checkCallbackNotNull())
                    mCallback.callInitResult(-114, "mdk init failed");
            }
        } else {
            initWaiting = true;
        }
    }

    public void initNew() {
        // Runs on every setEnv; the callback manager and channel params are fetched fresh each
        // time.
        mCallback = CallbackManager.Companion.getInstance();
        data = SDKData.Companion.getInstance().getChannelParams();
        GameConfig config = new GameConfig();
        config.setGameKey(data.get("business_key"));
        config.setAppKey(data.get("app_key"));
        config.setTaptapClientId(data.get("taptap_client_id"));
        config.setGameResourceName(gameType);
        // Appending "" turns the app id into the string the config expects.
        config.setComboId(InfoModuleHandler.Companion.getInstance().getAppId()+ "");
        config.setDeviceId(deviceId);
        MiHoYoSDKProxy.getInstance().init(getActivity(), config, new InitCallback() {
            @Override
            public void onSuccess() {
                isInit = true;
                // init() has already run and is waiting, so report now. Otherwise leave resultWaiting
                // for init() to pick up.
                if (initWaiting) {
                    MiHoYoSDKProxy.getInstance().initFinish();
                    if (checkCallbackNotNull())
                        mCallback.callInitResult(0, "mdk init success");
                } else {
                    resultWaiting = true;
                }
            }

            @Override
            public void onFailed(String msg) {
                // Unlike onSuccess, this path never calls initFinish when init() was already
                // waiting; it only reports -114.
                isInit = false;
                if (initWaiting) {
                    if (checkCallbackNotNull())
                        mCallback.callInitResult(-114, "mdk init failed");
                } else {
                    resultWaiting = true;
                }
            }

            @Override
            public void onBindPhoneNotify(String uid) {
                // Each SDK notification is relayed as a notify result keyed by its own event name,
                // carrying the uid where the SDK gives one.
                if (checkCallbackNotNull())
                    mCallback.callNotifyResult("notify_bind_mobile_account", 0, "", uid);
            }

            @Override
            public void onRealNameNotify(String uid) {
                if (checkCallbackNotNull())
                    mCallback.callNotifyResult("notify_real_name_account", 0, "", uid);
            }

            @Override
            public void onOpenBind() {
                if (checkCallbackNotNull())
                    mCallback.callNotifyResult("notify_guest_bind_uid",0,"bind Success","");
            }

            @Override
            public void onBindUserCenterNotify(String uid, String token, String type) {
            }
        });
    }
    @Override
    public void login() {
        MiHoYoSDKProxy.getInstance().login(new LoginCallback() {
            @Override
            public void onSuccess(final String uid, final String token, final boolean isGuest, final boolean isNew, boolean isCloudGame) {
                JSONObject json = new JSONObject();
                try {
                    json.put("uid",uid);
                    json.put("token",token);
                    json.put("guest",isGuest);
                } catch (JSONException e) {
                    ComboLog.w(e);
                }
                PlatformHandler.Companion.getInstance().loginVerify(json, new PlatformHandler.LoginListener() {
                    @Override
                    public void onSuccess() {
                        // Runs only after PlatformHandler's verify succeeds, so the user data the
                        // token is merged into is the freshly verified one.
                        addOpenToken(token);
                        MiHoYoSDKProxy.getInstance().showLoginSuccessTips();
                    }
                }, new PlatformHandler.ParamsGetListener() {
                    @Override
                    public String addParams() {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.putOpt("is_new_register",isNew);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return obj.toString();
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                if (checkCallbackNotNull())
                    mCallback.callLoginResult(-101, "mdk login failed " + msg);
            }

            @Override
            public void onCancel() {
                if (checkCallbackNotNull())
                    mCallback.callLoginResult(-102, "mdk login cancel");
            }
        });
    }
    @Override
    public void logout() {
        MiHoYoSDKProxy.getInstance().logout(new LogoutCallback() {
            @Override
            public void onSuccess() {
                if (checkCallbackNotNull())
                    mCallback.callLogoutResult(0, "mdk logout success");
            }

            @Override
            public void onFailed(String msg) {
                if (checkCallbackNotNull())
                    mCallback.callLogoutResult(-104, "mdk logout failed");
            }
        });
    }
    @Override
    public void loginSuccess() {
        // After the base handling, the SDK is asked to show its own success tip.
        super.loginSuccess();
        MiHoYoSDKProxy.getInstance().showLoginSuccessTips();
    }
    public void bind(Map<String,Object> info) {
        MiHoYoSDKProxy.getInstance().bind(new BindCallback() {
            @Override
            public void onSuccess(String guestId,final String uid, final String token) {
                JSONObject json = new JSONObject();
                try {
                    json.put("uid",uid);
                    json.put("token",token);
                    json.put("guest",false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginVerify(json, new LoginVerifyResult() {

                    @Override
                    public void onSuccess(PlatformApiServer.LoginVerifyEntity data) {
                        if (checkCallbackNotNull())
                            mCallback.callOtherResult("login_bind", 0, "bind Success",data.toMap());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // The dialog is made non-cancelable, so the only way out is the ensure
                        // button, which dismisses it and asks the game to log out.
                        EnsureTipsDialog dialog = new EnsureTipsDialog(getActivity(),
                                PlatformTools.getString("combo_re_login"), PlatformTools.getString("combo_platform_ensure"));
                        dialog.setEnsureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (checkCallbackNotNull())
                                    mCallback.callNotifyResult("login_notify_logout", 0, "支付时绑定刷新combo token失败");
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });

            }

            @Override
            public void onFailed(String msg) {
                // SDK bind failure reaches the game as -1 with a null payload.
                if (checkCallbackNotNull())
                    mCallback.callOtherResult("login_bind", -1, "bind failed",null);
            }
        });
    }

    public void setDeviceId(Map<String,Object> map) {
        // A null map is ignored; otherwise default_key must hold a String, or the cast throws
        // ClassCastException.
        if (null != map){
            deviceId = (String) map.get("default_key");
            // If the SDK config already exists from an earlier initNew, the new id is written into
            // it as well.
            if (SdkConfig.getInstance().getGameConfig() != null) {
                SdkConfig.getInstance().getGameConfig().setDeviceId(deviceId);
            }
        }
    }

    /**
     * The map arguments of these account getters are ignored; each returns the proxy's
     * current-account value.
     */
    public String getAccount(Map<String,Object> map) {
        return MiHoYoSDKProxy.getInstance().getAccount();
    }

    public boolean isAccountBindMobile(Map<String,Object> map) {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountBindMobile();
    }

    public boolean isAccountRealName(Map<String,Object> map) {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountRealName();
    }
    @Override
    public String getAccountName() {
        return MiHoYoSDKProxy.getInstance().getAccountName();
    }

    public void setLanguage(Map<String,Object> map) {
        // map must be non-null. Only language_s is forwarded; when the key is absent, updateS
        // receives null.
        String language = (String) map.get("default_key");
        ComboLog.d("setLanguage");
        Map<String,String> s = null;
        if (map.containsKey("language_s")){
            s = (Map<String, String>) map.get("language_s");
        }
        ComboLog.d("setLanguage:"+s);
        MiHoYoSDKProxy.getInstance().updateS(s);
    }

    @Override
    public int getExitType() {
        return 201;
    }
    @Override
    public void exit() {
        if (checkCallbackNotNull())
            mCallback.callExitResult(0, "mdk no exit!");
    }
    @Override
    public int getLogoutType() {
        // Fixed logout type reported to the base framework.
        return 103;
    }
    @Override
    public void onEnterGame(GameData data) {
        super.onEnterGame(data);
        // data must be non-null; the server and role ids are forwarded after the base class has
        // handled the event.
        MiHoYoSDKProxy.getInstance().onEnterGame(data.getServerId(), data.getRoleId());
    }

    @Override
    public void pay(Integer payAmount, String productId, final String orderId, String productName, String productDesc, String payNotifyUrl, String sign, String roleId, String roleName, GameData data) {
        // The proxy's pay takes orderId before productId and the description last, so the order
        // differs from this method's parameters.
        MiHoYoSDKProxy.getInstance().pay(payAmount, orderId, productId, productName, payNotifyUrl, roleName, roleId, productDesc, new PayCallback() {
            // Filled only after an onUpdateUserData re-verify succeeds, which PayCallback does not
            // ask for: failures carry a null map, success the login data PayManager passes.
            private Map<String,Object> updateMap;
            @Override
            public void onSuccess(int type, String data, Map<String, Object> userData) {
                // Success passes the SDK-supplied userData, not updateMap.
                if (checkCallbackNotNull())
                    mCallback.callPayResult(0, "mdk pay success:" + data,userData);
            }

            @Override
            public void onFailed(int type, String data) {
                if (checkCallbackNotNull())
                    mCallback.callPayResult(-107, "mdk pay failed:" + data,updateMap);
            }

            @Override
            public void onCancel(int type, String data) {
                if (checkCallbackNotNull())
                    mCallback.callPayResult(-108, "mdk pay cancel:" + data,updateMap);
            }

            @Override
            public void onUnknown(String data) {
                if (checkCallbackNotNull())
                    mCallback.callPayResult(-116, "mdk pay cancel:" + data,updateMap);
            }

            // Entry point for the SDK asking for user data to be refreshed mid-payment; carries no
            // @Override and delegates straight to updateUserData.
            public void onUpdateUserData(String s, String uid, String token, UpdateUserDataCallback callback) {
                updateUserData(uid,token,callback);
            }

            // Re-verifies the pair as a non-guest account; the SDK's callback is told the outcome
            // so the payment can proceed or stop.
            private void updateUserData(final String uid, final String token, final UpdateUserDataCallback callback) {
                JSONObject json = new JSONObject();
                try {
                    json.put("uid",uid);
                    json.put("token",token);
                    json.put("guest",false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginVerify(json, new LoginVerifyResult() {

                    @Override
                    public void onSuccess(PlatformApiServer.LoginVerifyEntity data) {
                        // Stored before callback.onSuccess(), so any later failure, cancel or
                        // unknown result carries this map.
                        updateMap = data.toMap();
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // callback.onFailed() runs right after show(), without waiting for the
                        // tap; this dialog keeps its default cancelability, unlike the one in
                        // bind.
                        EnsureTipsDialog dialog = new EnsureTipsDialog(getActivity(),
                                PlatformTools.getString("combo_re_login"), PlatformTools.getString("combo_platform_ensure"));
                        dialog.setEnsureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (checkCallbackNotNull())
                                    mCallback.callNotifyResult("login_notify_logout", 0, "支付时绑定刷新combo token失败");
                            }
                        });
                        dialog.show();
                        callback.onFailed();
                    }
                });

            }
        });
    }

    public String getAsteriskName(Map<String,Object> map) {
        // Returns the proxy's masked account name; the map is ignored.
        return MiHoYoSDKProxy.getInstance().getDesenAccountName();
    }
    public void setAccount(Map<String,Object> map) {
        // Null or empty maps are logged and ignored.
        if (null == map || map.isEmpty()){
            ComboLog.e("set account but the params is null");
            return;
        }
        // Missing keys become "", and other values use toString; e.g.
        // {"uid":123,"token":"t","account":"a"} gives uid "123".
        Object tmp = map.get("uid");
        String uid = "";
        if (tmp != null) uid = tmp.toString();
        tmp = map.get("token");
        String token = "";
        if (tmp != null) token = tmp.toString();
        tmp = map.get("account");
        String account = "";
        if (tmp != null) account = tmp.toString();
        ComboLog.d("uid:"+uid+"   account:" + account);
        // The auto-login data is forwarded only when StringUtils.isEmpty reports false for the
        // three values.
        if (!StringUtils.isEmpty(uid,token,account))
            MiHoYoSDKProxy.getInstance().setAutoLoginTokenAndUid(uid,token,account);
    }
    public String getBindState(Map<String,Object> map) {
        // Returns the proxy's user state string; the map is ignored.
        return MiHoYoSDKProxy.getInstance().getUserState();
    }

    public void verifyEmail(Map<String,Object> map) {
        // This method and the three after it each open an SDK web page and relay its result string
        // under their own key (verify email, bind email, bind mobile, real name).
        MiHoYoSDKProxy.getInstance().openVerifyEmailWeb(new WebBindCallback() {
            @Override
            public void onResult(String value) {
                if (checkCallbackNotNull())
                    mCallback.callOtherResult("login_verify_email",  value);
            }
        });
    }

    public void bindEmail(Map<String,Object> map) {
        MiHoYoSDKProxy.getInstance().openBindEmailWeb(new WebBindCallback() {
            @Override
            public void onResult(String value) {
                if (checkCallbackNotNull())
                    mCallback.callOtherResult("login_bind_email",value);
            }
        });
    }

    public void bindMobile(Map<String,Object> map) {
        MiHoYoSDKProxy.getInstance().openBindMobileWeb(new WebBindCallback() {
            @Override
            public void onResult(String value) {
                if (checkCallbackNotNull())
                    mCallback.callOtherResult("login_bind_mobile",value);
            }
        });
    }
    public void bindRealName(Map<String,Object> map) {
        MiHoYoSDKProxy.getInstance().openRealNameWeb(new WebBindCallback() {
            @Override
            public void onResult(String value) {
                if (checkCallbackNotNull())
                    mCallback.callOtherResult("login_bind_real_name",value);
            }
        });
    }

    @Override
    public void openUserCenter() {
        // The base class handles the call first, then the SDK opens its own user center.
        super.openUserCenter();
        MiHoYoSDKProxy.getInstance().openUserCenter();
    }

    @Override
    public boolean hasUserCenter() {
        // Always true, matching openUserCenter's forwarding to the SDK.
        return true;
    }

    private void loginVerify(final JSONObject json, final LoginVerifyResult listener) {
        // Raw HashMap, filled with the identity fields and the account JSON as a string under
        // data.
        HashMap params = new HashMap<>();
        params.put("app_id", InfoModuleHandler.Companion.getInstance().getAppId());
        params.put("channel_id", InfoModuleHandler.Companion.getInstance().getChannelId());
        params.put("device", InfoModuleHandler.Companion.getInstance().getDeviceId());
        params.put("data", json.toString());
        // The sign is computed before the sign entry is added, so it covers only app_id,
        // channel_id, device and data.
        params.put("sign", Tools.signNew(params, InfoModuleHandler.Companion.getInstance().getAppKey()));
        String url = H.getBase() + "combo/granter/login/v2/login";
        // Callbacks are the UI variants of SimpleCallback, so the dialogs and toasts opened by
        // listeners can touch views.
        OkhttpHelper.post(url, params, H.getHeader(), new SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {
            @Override
            public void onUiSuccess(PlatformApiServer.LoginVerifyEntity data) {
                // Must come before addOpenToken, which merges the token into whatever user data is
                // stored at that moment.
                SDKData.Companion.getInstance().setUserData(data.toUserData());
                try {
                    // A json without a token throws JSONException, which is printed, and the
                    // listener still gets onSuccess.
                    addOpenToken(json.getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(data);
            }

            @Override
            public void onUiFailure(int code, String msg) {
                // The server message is shown as a toast before the listener's own failure
                // handling, so a failing bind or pay shows both a toast and a dialog.
                ToastUtils.show(SDKConfig.Companion.getInstance().getActivity(), msg);
                listener.onFailed(code, msg);
            }
        },false);
    }

    private void addOpenToken(String token) {
        // No-op when no user data is stored. Example: data {"a":1} with token "tok" becomes
        // {"a":1,"open_token":"tok"}; an existing open_token is overwritten.
        if (SDKData.Companion.getInstance().getUserData() != null) {
            try {
                JSONObject obj = new JSONObject(SDKData.Companion.getInstance().getUserData().getData());
                obj.put("open_token",token);
                SDKData.Companion.getInstance().getUserData().setData(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Activity getActivity() {
        // Always reads the activity from SDKConfig at call time rather than caching it.
        return SDKConfig.Companion.getInstance().getActivity();
    }

    private boolean checkCallbackNotNull() {
        // Guards every result call, because mCallback is null until initNew has run.
        return mCallback != null;
    }
}
