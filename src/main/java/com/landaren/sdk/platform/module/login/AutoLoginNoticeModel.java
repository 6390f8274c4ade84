/*
 * Network layer for auto login: verifies a stored uid and token, posts guest-login bodies as
 * given, and delegates TapTap verification to TapTapManager with the flag false.
 */
package com.landaRen.sdk.platform.module.login;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.http.ApiServer;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 自动登录的网络层。
 */
public class AutoLoginNoticeModel implements ApiContract.AutoLogin, ApiContract.GuestLogin, ApiContract.TapTapVerify {

    /**
     * 描述: 自动登录当中校验uid和token.
     *
     * @param uid   用户id
     * @param token token
     * @return 校验token的回调。
     */
    @Override
    public Observable<PhoneLoginEntity> verifyToken(String uid, String token) {
        // Unlike AccountModel.login, these parameters are not passed through HttpCompleteUtils.
        // They are serialized straight to JSON with Gson and sent as an application/json UTF-8
        // body.
        Map<String, Object> params = new HashMap<>();

        params.put("uid", uid);
        params.put("token", token);
        return HttpUtils.compose(
                HttpUtils
                        .create(ApiServer.class, MdkDomain.getBaseSdkLogin())
                        .autoLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(params)))
        );
    }

    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody body) {

        // Same as AccountModel.guestLogin: the caller's body is posted unchanged to the SDK login
        // base domain.
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.getBaseSdkLogin()).guestLogin(body));
    }

    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid) {
        // 获取 account info ，并且登录
        return TapTapManager.Companion.getInstance().compileTaptapModel(macKey, kid, false);
    }
}
