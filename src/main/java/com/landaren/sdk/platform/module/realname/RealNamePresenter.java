/*
 * Validates the entered name and ID number locally, then makes two chained requests. First
 * createTicket for the account, then, on success, bindIdentityCard with that ticket. A bind that
 * does not report failure stores the number on the current account and calls the activity's
 * bindSuccess. Each step shows a progress notice, and its subscription is added to
 * compositeSubscription.
 */
package com.landaRen.sdk.platform.module.realname;

import android.text.TextUtils;

import rx.Subscription;
import com.torvinor.module.platform.http.ProgressSubscriber;
import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;
import com.landaren.combo.support.ToastUtils;

public class RealNamePresenter extends BaseMvpPresenter<RealNameActivity, RealNameModel> {

    public RealNamePresenter(RealNameActivity activity) {
        super(activity, new RealNameModel());
    }

    public void verify(String name, String number, String tempUid, String tempToken) {
        // Checks run in order and stop at the first failure, each with its own toast. The order
        // is: empty name, name under two characters, empty number, then wrong length or a
        // misplaced x.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(MDKTools.getString("name_empty"));
            return;
        }
        if (name.length() < 2) {
            ToastUtils.show(MDKTools.getString("invaild_name"));
            return;
        }
        if (TextUtils.isEmpty(number)) {
            ToastUtils.show(MDKTools.getString("realname_empty"));
            return;
        }
        // Only lengths 15 and 18 pass; a 16-character number, for example, is rejected before the
        // x check runs.
        if ((number.length() != 18 && number.length() != 15)
                || !isVaildXNumber(number)) {
            ToastUtils.show(MDKTools.getString("invaild_realname"));
            return;
        }
        // An empty uid or token from the caller is replaced independently by the current account's
        // value, so an empty uid with a given token mixes the two sources.
        final String uid = TextUtils.isEmpty(tempUid) ?
                MDKConfig.getInstance().getCurrentAccount().getUid() : tempUid;
        final String token = TextUtils.isEmpty(tempToken) ?
                MDKConfig.getInstance().getCurrentAccount().getToken() : tempToken;

        Subscription subscription = mModel.createTicket(uid, token)
                .subscribe(new ProgressSubscriber<TicketEntity>() {
                    @Override
                    public void call(TicketEntity entity) {
                        // A ticket response that is not successful ends the flow here without
                        // calling goVerify, so nothing is bound.
                        if (entity.isSuccess()) {
                            goVerify(entity.getTicket(), name, number, uid, token);
                        }
                    }

                    @Override
                    public String getNoticeText() {
                        return MDKTools.getString("real_name_request");
                    }
                });
        compositeSubscription.add(subscription);
    }

    private void goVerify(String ticket, String name, String number,
                          String uid, String token) {
        MDKTracker.traceRealName(1, 16);
        Subscription subscription = mModel.bindIdentityCard(ticket, name, number)
                .subscribe(new ProgressSubscriber<BindRealNameEntity>() {
                    @Override
                    public void call(BindRealNameEntity entity) {
                        // Only an explicit failure stops the flow; a null entity is treated as
                        // success and is passed on as null to bindSuccess.
                        if (entity != null && !entity.isSuccess()) {
                            MDKTracker.traceRealName(1, 18);
                            return;
                        }
                        Account account = MDKConfig.getInstance().getCurrentAccount();
                        if (account != null) {
                            account.setIdentityCard(number);
                        }
                        mActivity.bindSuccess(entity, uid, token);
                        MDKTracker.traceRealName(1, 17);
                    }

                    @Override
                    public String getNoticeText() {
                        return MDKTools.getString("real_name_request");
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        MDKTracker.traceRealName(1, 18);
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * 判断包含x情况
     */
    private boolean isVaildXNumber(String number) {
        // The check ignores case and allows x only once, as the last character. An 18-character
        // value ending in "X" passes. One with "x" at index 5 and again at the end fails, because
        // indexOf returns 5, not 17.
        if (number.toLowerCase().contains("x")) {
            return number.toLowerCase().endsWith("x")
                    && number.toLowerCase().indexOf("x") == number.length() - 1;
        }
        return true;
    }

}
