/*
 * Network layer for AccountLoginPresenter: builds the password-login request, posts guest-login
 * bodies as given, and delegates TapTap verification to TapTapManager. Each HTTP call uses an
 * ApiServer created for the SDK login base domain and is wrapped by HttpUtils.compose.
 */
package com.landaRen.sdk.platform.module.login;

import okhttp3.RequestBody;
import rx.Observable;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.http.ApiServer;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 账号密码登录的模型层。
 */
public class AccountModel
        implements ApiContract.AccountLoginWithManMachineVerify, ApiContract.GuestLogin, ApiContract.TapTapVerify {

    /**
     * 描述: 登录的网络请求.
     */
    @Override
    public Observable<PhoneLoginEntity> login(String username, String password, String ticket) {
        // The password is sent only in RSA-encrypted form, using the embedded public key;
        // is_crypto true marks the field as encrypted.
        String pwd =
                RSAUtils.encryptByPublicKey(
                        password,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
                );
        Map<String, Object> params = new HashMap<>();
        params.put("account", username);
        params.put("password", pwd);
        params.put("is_crypto", true);
        // The params go through completeNotSign, while the verification ticket is passed to the
        // login call as a separate argument.
        return HttpUtils.compose(
                HttpUtils
                        .create(ApiServer.class, MdkDomain.getBaseSdkLogin())
                        .login(HttpCompleteUtils.Companion.completeNotSign(params), ticket)
        );
    }

    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody body) {
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.getBaseSdkLogin()).guestLogin(body));
    }

    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid) {
        // Passes true as the third argument; AutoLoginNoticeModel makes the same call with false.
        return TapTapManager.Companion.getInstance().compileTaptapModel(macKey, kid, true);

    }

}
