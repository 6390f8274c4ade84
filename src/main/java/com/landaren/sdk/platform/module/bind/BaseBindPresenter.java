/*
 * Binds the signed-in guest to a temporary account: startBinding sends a signed request with the
 * guest uid, device, region and the temp account's uid and token. On success it promotes the temp
 * account to current, persists it, removes the guest record and notifies listeners. Both the
 * current and temp accounts must be set before the call.
 */
package com.landaRen.sdk.platform.module.bind;

import android.text.TextUtils;

import rx.Subscription;
import com.torvinor.module.platform.http.ProgressSubscriber;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.init.InitManager;

import java.util.HashMap;

public class BaseBindPresenter<T extends BaseMvpActivity, M extends ApiContract.PhoneBinding> extends BaseMvpPresenter<T, M> {

    public BaseBindPresenter(T mActivity, M mModel) {
        super(mActivity, mModel);
    }

    public void startBinding() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("guest_id", MDKConfig.getInstance().getCurrentAccount().getUid());
        params.put("device", MDKConfig.getInstance().getGameConfig().getDeviceId());
        params.put("aid", MDKConfig.getInstance().getTempAccount().getUid());
        params.put("region", MDKConfig.getInstance().getGameConfig().getRegion());
        params.put("token", MDKConfig.getInstance().getTempAccount().getToken());
        Subscription subscription = mModel.bind(HttpCompleteUtils.Companion.completeSign(params)).subscribe(new ProgressSubscriber<Object>() {
            @Override
            public void call(Object o) {
                // These values are read before temp2Current replaces the current account, so
                // currentUid is still the guest uid passed to the success tips.
                String currentUid = MDKConfig.getInstance().getCurrentAccount().getUid();
                String bindUid = MDKConfig.getInstance().getTempAccount().getUid();
                String bindToken = MDKConfig.getInstance().getTempAccount().getToken();
                MDKConfig.getInstance().temp2Current();
                // The record returned by DBManager becomes the current account, then guest rows
                // are deleted and the host activity is closed.
                MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(MDKConfig.getInstance().getCurrentAccount()));
                DBManager.getInstance().deleteGuest();
                mActivity.getSdkActivity().finish();
                // Bind and real-name notifications fire only when the new account already has a
                // mobile number or identity card; both receive the bound uid.
                if (!TextUtils.isEmpty(MDKConfig.getInstance().getCurrentAccount().getMobile())) {
                    InitManager.getInstance().callBindCallback(bindUid);
                }
                if (!TextUtils.isEmpty(MDKConfig.getInstance().getCurrentAccount().getIdentityCard())) {
                    InitManager.getInstance().callRealNameCallback(bindUid);
                }
                BindManager.Companion.getInstance().bindSuccessTips(MDKConfig.getInstance().getCurrentAccount().getLoginAccount(), currentUid, bindUid, bindToken);
                MDKTools.analysisReport("guest_phone_bind");
            }

            @Override
            public void onError(Throwable throwable) {
                // Clearing the temp account on failure means a retry needs a fresh temp account
                // before startBinding runs again.
                MDKConfig.getInstance().setTempAccount(null);
                super.onError(throwable);
            }

            @Override
            public String getNoticeText() {
                return MDKTools.getString("bind_request");
            }
        });
        compositeSubscription.add(subscription);
    }
}
