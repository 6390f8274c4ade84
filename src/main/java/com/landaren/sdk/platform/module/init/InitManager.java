/*
 * Singleton that starts the SDK and holds its text table: init registers the notify callback,
 * starts analytics and, in debug builds, a local listener, installs HTTP interceptors, applies any
 * cached remote config and then fetches a fresh one. Requests tagged with an mdk header are
 * rewritten by the interceptors to carry device and client headers. The text map backs getString
 * and is pushed to the HTTP helpers for their notices. Bind, real-name and user-center events are
 * fanned out to every callback registered with LoginManager.
 */
package com.landaRen.sdk.platform.module.init;

import android.app.Activity;
import android.text.TextUtils;

import okhttp3.Interceptor;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.H;
import com.torvinor.support.base.OfficialReportInterceptor;
import com.torvinor.support.base.ReportInterceptor;
import com.torvinor.support.base.Tools;
import com.torvinor.support.base.info.SDKInfo;
import com.torvinor.support.base.utils.DeviceUtils;
import com.landaRen.sdk.analysis.AnalysisSDK;
import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.support.http.HttpUtilsKt;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.ApplicationUtils;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InitManager {

    /**
     * Starts empty, so getString returns keys unchanged until parseS or updateS supplies a map.
     */
    private Map<String, String> strings = new ConcurrentHashMap<>();

    private InitCallback mInitCallback;

    /**
     * Set at the end of init; initSocket checks it so the debug listener is not started again once
     * init has finished.
     */
    private boolean isInit;

    private ActivityManager.OnActivityListener listener = new ActivityManager.OnActivityListener() {
        @Override
        public void onActivityEmpty() {
        }
    };

    /**
     * Runs once, on the first getInstance, registering a listener whose onActivityEmpty does
     * nothing.
     */
    private InitManager() {
        ActivityManager.getInstance().setActivityEmptyListener(listener);

    }

    public static InitManager getInstance() {
        return Inner.INSTANCE;
    }

    private static class Inner {
        private static final InitManager INSTANCE = new InitManager();
    }

    public void init(InitCallback initCallback) {
        mInitCallback = initCallback;
        LoginManager.getInstance().registerMiHoYoNotifyCallback(initCallback);
        initAnalysisSDK();
        initSocket();

        // Interceptors must be installed before the loadConfig request below, whose mdk header
        // they turn into device headers.
        addHeader();
        // The cached config is applied first so a config is present even if the request fails or
        // is slow.
        if (MDKConfig.getInstance().getActivity() != null) {
            String cacheInitConfig = PreferenceTools.getString(MDKConfig.getInstance().getActivity(), "mdk_init_config");
            if (!TextUtils.isEmpty(cacheInitConfig)) {
                InitConfig initConfig = GsonUtils.toBean(cacheInitConfig, InitConfig.class);
                MDKConfig.getInstance().setInitConfig(initConfig);
            }
        }
        Map<String, String> param = Tools.INSTANCE.getSortMap(String.class);
        param.put("game_key", MDKConfig.getInstance().getGameConfig().getGameKey());
        param.put("client", String.valueOf(SDKInfo.INSTANCE.getClientType()));
        Map<String, String> header = new HashMap<>();
        header.put("mdk", "true");
        // Both outcomes report an analytics event and call onSuccess, so start-up never waits on a
        // good response; only a null body skips the callback.
        OkhttpHelper.get(H.INSTANCE.getCdnBase() + "mdk/shield/api/loadConfig", param, header, new SimpleCallback<InitConfig>() {
            @Override
            public void onUiSuccess(InitConfig initConfig) {
                if (initConfig == null) {
                    return;
                }
                LogUtils.d("init config:" + initConfig.toString());
                // A successful config overwrites the cache for the next start.
                String cacheInitConfig = GsonUtils.toString(initConfig);
                if (MDKConfig.getInstance().getActivity() != null) {
                    PreferenceTools.saveString(MDKConfig.getInstance().getActivity(), "mdk_init_config", cacheInitConfig);
                }
                MDKConfig.getInstance().setInitConfig(initConfig);
                MDKTools.analysisReport("config_success");
                initCallback.onSuccess();
            }

            @Override
            public void onUiFailure(int code, String message) {
                MDKTools.analysisReport("config_fail");
                initCallback.onSuccess();
            }
        });
        isInit = true;
    }

    /**
     * A null or empty map loads the text table from a zh-cn.json path under the data path, with
     * sdk/s/zh-cn.json as the second location passed to Tools.parseS; without an activity the
     * current table is kept. Any resulting map is also pushed to BaseInfo and to both HTTP
     * helpers' notice words.
     */
    public void parseS(Map<String, String> strings) {
        if (strings == null || strings.isEmpty()) {
            Activity activity = MDKConfig.getInstance().getActivity();
            if (activity == null) {
                return;
            }
            this.strings = com.landaRen.support.utils.Tools.parseS(activity, MDKConfig.getInstance().getDataPath() + "s" + File.separator + "zh-cn.json", "sdk/s/zh-cn.json");
        } else {
            this.strings = strings;
        }
        if (this.strings != null) {
            BaseInfo.Companion.getInstance().setTexts(this.strings);
            com.landaRen.support.http.HttpUtils.setNoticeWords(this.strings.get("http_unknow_host"), this.strings.get("http_time_out"), this.strings.get("phone_message_request"));
            HttpUtilsKt.setNoticeWords(this.strings.get("http_unknow_host"), this.strings.get("http_time_out"), this.strings.get("phone_message_request"));
        }
    }

    /**
     * Replaces the table only with a non-empty map and, unlike parseS, does not refresh BaseInfo
     * or the HTTP notice words.
     */
    public void updateS(Map<String, String> strings) {
        if (!strings.isEmpty()) {
            this.strings = strings;
        }
    }

    /**
     * Missing keys come back as the key itself, e.g. getString("user_center") yields "user_center"
     * before any table is loaded.
     */
    public String getString(String key) {
        return strings.containsKey(key) ? strings.get(key) : key;
    }

    public Map<String, String> getS() {
        return strings;
    }

    /**
     * Each of these calls every callback currently registered with LoginManager, in its iteration
     * order.
     */
    public void callBindCallback(String uid) {
        for (IMiHoYoSDKNotifyCallback callback : LoginManager.getInstance().getNotifyCallbacks()) {
            callback.onBindPhoneNotify(uid);
        }
    }

    public void callRealNameCallback(String uid) {
        for (IMiHoYoSDKNotifyCallback callback : LoginManager.getInstance().getNotifyCallbacks()) {
            callback.onRealNameNotify(uid);
        }
    }

    public void callUserCenterCallback(String uid, String token, String type) {
        for (IMiHoYoSDKNotifyCallback callback : LoginManager.getInstance().getNotifyCallbacks()) {
            callback.onBindUserCenterNotify(uid, token, type);
        }
    }


    /**
     * Each HTTP stack gets a report interceptor that forwards its report data to MDKTools. The mdk
     * header rewriter goes to HttpUtils and the OkhttpHelper clients, while the variant without a
     * fingerprint header goes to HttpUtilsKt.
     */
    private void addHeader() {
        LogUtils.d("addHeader");
        com.landaRen.support.http.HttpUtils.addInterceptor(new ReportInterceptor() {
            @Override
            public void callbackReport(Map<String, Object> data) {
                super.callbackReport(data);
                MDKTools.getKibanaData(data);
            }
        });
        HttpUtilsKt.addInterceptor(new OfficialReportInterceptor() {
            @Override
            public void callbackReport(Map<String, Object> data) {
                super.callbackReport(data);
                MDKTools.getKibanaData(data);
            }
        });
        com.landaRen.support.http.HttpUtils.addInterceptor(mInterceptor);
        HttpUtilsKt.addInterceptor(mOfficialInterceptor);
        OkhttpHelper.addOkHttpClientsInterceptor(mInterceptor);
    }


    /**
     * Only requests with a non-empty mdk header are changed: the marker is removed and device,
     * client, version, game and channel headers are added; others pass through untouched. Version,
     * model and device name are URL-encoded because OkHttp rejects header values with non-ASCII
     * characters.
     */
    private Interceptor mInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            if (!TextUtils.isEmpty(chain.request().header("mdk"))) {
                okhttp3.Request.Builder builder = chain.request()
                        .newBuilder()
                        .removeHeader("mdk")
                        .addHeader("x-rpc-sys_version", URLEncoder.encode(DeviceUtils.INSTANCE.getDeviceVersion()))
                        .addHeader("x-rpc-device_id", SDKInfo.INSTANCE.deviceId())
                        .addHeader("x-rpc-device_model", URLEncoder.encode(DeviceUtils.INSTANCE.getDeviceModel()))
                        .addHeader("x-rpc-device_name", URLEncoder.encode(DeviceUtils.INSTANCE.getUserName(MDKConfig.getInstance().getActivity())))
                        .addHeader("x-rpc-client_type", String.valueOf(SDKInfo.INSTANCE.getClientType()))
                        .addHeader("x-rpc-mdk_version", MDKConfig.getInstance().getVersion())
                        .addHeader("x-rpc-game_biz", MDKConfig.getInstance().getGameConfig().getGameKey())
                        .addHeader("x-rpc-language", "zh-cn")
                        .addHeader("x-rpc-channel_version", MDKConfig.getInstance().getVersion())
                        .addHeader("x-rpc-channel_id", String.valueOf(SDKInfo.INSTANCE.getChannelId()))
                        .addHeader("x-rpc-device_fp", DeviceUniqueIdentifier.INSTANCE.obtain());
                return chain.proceed(builder.build());
            }
            return chain.proceed(chain.request());
        }
    };

    /**
     * Same rewrite as mInterceptor, except the device id comes from the game config and no
     * x-rpc-device_fp header is added.
     */
    private okhttp3.Interceptor mOfficialInterceptor = new okhttp3.Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            if (!TextUtils.isEmpty(chain.request().header("mdk"))) {
                okhttp3.Request.Builder builder = chain.request()
                        .newBuilder()
                        .removeHeader("mdk")
                        .addHeader("x-rpc-sys_version", URLEncoder.encode(DeviceUtils.INSTANCE.getDeviceVersion()))
                        .addHeader("x-rpc-device_id", MDKConfig.getInstance().getGameConfig().getDeviceId())
                        .addHeader("x-rpc-device_model", URLEncoder.encode(DeviceUtils.INSTANCE.getDeviceModel()))
                        .addHeader("x-rpc-device_name", URLEncoder.encode(DeviceUtils.INSTANCE.getUserName(MDKConfig.getInstance().getActivity())))
                        .addHeader("x-rpc-client_type", String.valueOf(SDKInfo.INSTANCE.getClientType()))
                        .addHeader("x-rpc-mdk_version", MDKConfig.getInstance().getVersion())
                        .addHeader("x-rpc-game_biz", MDKConfig.getInstance().getGameConfig().getGameKey())
                        .addHeader("x-rpc-language", "zh-cn")
                        .addHeader("x-rpc-channel_version", MDKConfig.getInstance().getVersion())
                        .addHeader("x-rpc-channel_id", String.valueOf(SDKInfo.INSTANCE.getChannelId()));
                return chain.proceed(builder.build());
            }
            return chain.proceed(chain.request());
        }
    };

    /**
     * Only in a debug build with an activity, a background thread listens on port 30000; each
     * connection delivers one length-prefixed JSON message whose username and password are stored
     * on LoginManager for automatic login, and receives a fixed UTF-8 reply. An empty message just
     * closes that connection.
     */
    private void initSocket() {
        if (MDKConfig.getInstance().getActivity() != null && ApplicationUtils.isDebug(MDKConfig.getInstance().getActivity())) {
            if (isInit) {
                return;
            }
            LogUtils.d("init socket");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServerSocket ss = null;
                    try {
                        ss = new ServerSocket(30000);
                        while (true) {
                            Socket s = ss.accept();
                            DataInputStream dis = new DataInputStream(s.getInputStream());
                            String message = getTextMsg(dis);
                            LogUtils.d("get message before:" + message);
                            if (TextUtils.isEmpty(message)) {
                                s.close();
                                continue;
                            }
                            LogUtils.d("get message :" + message);
                            // A message that is not JSON or lacks either key throws JSONException,
                            // which leaves the accept loop and stops this listener.
                            JSONObject jsonObject = new JSONObject(message);
                            String username = jsonObject.getString("username");
                            String password = jsonObject.getString("password");

                            LoginManager.getInstance().autoUsername = username;
                            LoginManager.getInstance().autoPassword = password;


                            OutputStream os = s.getOutputStream();
                            os.write("成功".getBytes("utf-8"));
                            os.close();
                            s.close();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    if (ss != null) {
                        try {
                            ss.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Restarting goes through the same checks, so the call returns at once when
                    // isInit is already set.
                    initSocket();
                }
            }).start();
        }
    }

    /**
     * Needs an activity; analytics is given the application context rather than the activity.
     */
    private void initAnalysisSDK() {
        if (MDKConfig.getInstance().getActivity() != null) {
            AnalysisSDK.Companion.getInstance().init(MDKConfig.getInstance().getActivity().getApplicationContext(), false);
        }
    }

    public boolean isInit() {
        return true;
    }

    /**
     * Reads an 8-byte big-endian length, then that many bytes in chunks of up to 4096, e.g. length
     * 5000 is read as 4096 then 904 bytes. A length of zero or less gives an empty string, and an
     * early end of stream returns what was read so far. Bytes are decoded with the platform
     * default charset.
     */
    private String getTextMsg(DataInputStream dis) throws IOException {
        long len = dis.readLong();
        System.out.println("len = " + len);
        if (len <= 0) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        long remaining = len;
        while (remaining > 0) {
            int n = dis.read(buf, 0, (int) Math.min(buf.length, remaining));
            if (n < 0) {
                break;
            }
            bos.write(buf, 0, n);
            remaining -= n;
        }
        String msg = new String(bos.toByteArray());
        System.out.println("msd = " + msg);
        return msg;
    }
}
