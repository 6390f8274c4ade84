/*
 * Runs a chain of three network calls that binds a TapTap login to an account. It logs in with a
 * username and password, creates a ticket from the returned uid and token, then submits that
 * ticket with the TapTap mac key and kid. Each step starts only from the success callback of the
 * one before, and every subscription is added to compositeSubscription. The login payload is kept
 * in loginEntity so the last step can save it as the current account. After a bind, the flow goes
 * to reactivation, real-name binding, real-name modification, face verification or a direct login
 * result, and success analytics is reported by config kind.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils

import rx.Observable
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaren.combo.support.ToastUtils

class TaptapBindAccountPresenter(activity: TaptapBindAccountActivity) : BaseMvpPresenter<TaptapBindAccountActivity, TaptapBindAccountModel>(activity, TaptapBindAccountModel()) {
    /**
     * Holds the login payload from the first step, because the final step only receives
     * parentEntity and needs this entity to build the Account it saves.
     */
    private var loginEntity: LoginEntity? = null

    /**
     * TapTap 账号登录，以绑定三方账号
     */
    fun taptapBind(username: String, password: String, macKey: String?, kid: String?) {
        // Both empty checks run before any request: each shows a localized toast and returns, so
        // no subscription is created.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        // The headers argument is passed as null for this login.
        val observable: Observable<PhoneLoginEntity> =
            mModel.login(username, password, null)
        val subscription = observable.subscribe(object :
            PhoneLoginEntityProgressSubscriber(mActivity.getSdkActivity()) {
            public override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            // The parent entity is carried through both later steps because its flags
            // (reactivation, real name, real person) decide how the flow ends.
            public override fun call0(parentEntity: PhoneLoginEntity) {
                loginEntity = parentEntity.account
                val account: Account? = loginEntity?.toAccount()
                // 创建 ticket
                createTicket(
                    parentEntity,
                    username,
                    account?.uid,
                    account?.token,
                    macKey,
                    kid
                )
            }
        })
        compositeSubscription.add(subscription)
    }

    fun createTicket(
        parentEntity: PhoneLoginEntity,
        username: String,
        uid: String?,
        token: String?,
        macKey: String?,
        kid: String?
    ) {
        // Only a ticket response whose isSuccess is true leads to the bind call, and this callback
        // does nothing otherwise.
        val subscription =
            mModel.createTicket(uid, token)
                .subscribe(object: ProgressSubscriber<TicketEntity>() {
                    override fun call(ticketEntity: TicketEntity) {
                        if (ticketEntity.isSuccess()) {
                            startBinding(
                                parentEntity,
                                username,
                                ticketEntity.ticket,
                                macKey,
                                kid
                            )
                        }
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }
                })
        compositeSubscription.add(subscription)
    }

    fun startBinding(
        parentEntity: PhoneLoginEntity,
        username: String,
        ticket: String?,
        macKey: String?,
        kid: String?
    ) {
        val subscription =
            mModel.thirdPartyBind(ticket, macKey, kid)
                .subscribe(object: ProgressSubscriber<Any?>() {
                    // 绑定成功，进入登录，流程结束
                    override fun call(`object`: Any?) {
                        // 需要重新激活账号
                        if (parentEntity.isReactiveRequired) {
                            MDKConfig.getInstance()
                                .setLoggingAccount(parentEntity.account.toAccount())
                            ReactivateAccountActivity.navigate(TaptapBindAccountActivity::class.java.getName())
                            return
                        }
                        goRealNameOrBack(parentEntity, username)
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }
                })
        compositeSubscription.add(subscription)
    }

    private fun goRealNameOrBack(parentEntity: PhoneLoginEntity, username: String) {
        // The account is built from the entity saved in step one and marked with the typed
        // username and TYPE_ACCOUNT. It is then stored through DBManager and set as the current
        // account.
        val account: Account? =
            if (loginEntity != null) loginEntity!!.toAccount() else null
        if (account != null) {
            account.loginAccount = username
        }
        if (account != null) {
            account.type = Account.TYPE_ACCOUNT
        }
        MDKConfig.getInstance()
            .setCurrentAccount(DBManager.getInstance().saveOrUpdate(account))
        // The SDK activity is finished before any follow-up screen or callback starts.
        mActivity.getSdkActivity().finish()
        // needBindRealName takes precedence. In that branch LoginManager gets no login result
        // here, success is reported only from the real-name callback's onSuccess, and onFailed
        // does nothing.
        if (parentEntity.needBindRealName()) {
            RealNameManager.getInstance()
                .open(object : RealNameCallback {
                    override fun onSuccess() {
                        reportLoginSuccess()
                    }

                    override fun onFailed() {}
                }, RealNameManager.TYPE_TAPTAP)
        } else {
            // The modify screen does not exclude the next check: when both needModifyRealName and
            // needRealPerson hold, both navigations are called.
            if (parentEntity.needModifyRealName()) {
                ModifyRealNameActivity.navigate(parentEntity)
            }
            if (parentEntity.needRealPerson()) {
                FaceVerifyActivity.navigate(parentEntity)
            } else {
                // The login result is handed to LoginManager directly, with false as its third
                // argument, only when no real-name binding and no real-person check are needed.
                LoginManager.getInstance().loginResult(
                    account!!.uid, account.token,
                    false
                )
                // 显示登录成功提示
                LoginSuccessTipsManager.getInstance().showOld()
                reportLoginSuccess()
            }
        }
    }

    private fun reportLoginSuccess() {
        // The checks are ordered: isTemple wins over isUser, and any other config falls back to
        // the passport event.
        if (MDKConfig.getInstance().getInitConfig().isTemple) {
            MDKTools.analysisReport("system_success")
        } else if (MDKConfig.getInstance().getInitConfig().isUser) {
            MDKTools.analysisReport("player_success")
        } else {
            MDKTools.analysisReport("passport_success")
        }
    }
}
