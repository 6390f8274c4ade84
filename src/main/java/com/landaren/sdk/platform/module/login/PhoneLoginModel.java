/*
 * Builds the phone login requests. Each method puts its fields in a map, writes the map as a JSON
 * body, and calls the SDK login server through a freshly created ApiServer, returning the
 * Observable passed through HttpUtils.compose. Both the code request and the login carry the fixed
 * AREA next to the mobile. TapTap verification is delegated to TapTapManager.
 */
package com.landaRen.sdk.platform.module.login;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.http.ApiServer;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The model of phone + SMS code login (and of phone registration, which is the same request with
 * the "Regist" action): the login code, the login itself, and TapTap verification.
 */
public class PhoneLoginModel
        implements ApiContract.BasePhoneLoginWithManMachineVerify, ApiContract.TapTapVerify {

    /**
     * Sent as the area of both the code request and the login, so the two always name the same
     * area.
     */
    private static final String AREA = "+86";

    /**
     * Sends the login code to mobile. verifyHeader is the result of the man-machine check, or
     * empty when the server asked for none.
     */
    @Override
    public Observable<LoginOrRegistCaptchaResp> sendCapcha(String mobile, String verifyHeader) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("area", AREA);
        // The verify header is passed beside the body, not inside it.
        return HttpUtils.compose(api().sendLoginCaptcha(json(params), verifyHeader));
    }

    /**
     * Logs in with the code; action is the one the code request answered ("Login" or "Regist").
     */
    @Override
    public Observable<PhoneLoginEntity> phoneLogin(String mobile, String captcha, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        // action is passed through unchanged from what the presenter stored after the code
        // request.
        params.put("action", action);
        params.put("area", AREA);
        return HttpUtils.compose(api().phoneLogin(json(params)));
    }

    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid) {
        // A TapTap user with no game account is not registered here: the presenter sends the user
        // to bind a phone instead.
        return TapTapManager.Companion.getInstance().compileTaptapModel(macKey, kid, true);
    }

    /**
     * A new service is created on every call, against the SDK login base domain from MdkDomain.
     */
    private static ApiServer api() {
        return HttpUtils.create(ApiServer.class, MdkDomain.getBaseSdkLogin());
    }

    /**
     * Gson writes the map as a JSON object, e.g. mobile, area and captcha as string fields, sent
     * with a UTF-8 JSON media type.
     */
    private static RequestBody json(Map<String, String> params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.toString(params));
    }
}
