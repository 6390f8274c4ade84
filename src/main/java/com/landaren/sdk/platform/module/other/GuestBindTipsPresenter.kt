/*
 * Performs the guest login started from the bind prompt's confirm button. guestLogin signs the
 * client type, device id and game version into a request body, sends it through
 * ApiServer.guestLogin on the login domain, and adds the subscription to compositeSubscription. On
 * success it saves the guest account, makes it current, reports the login to LoginManager, shows
 * the login tip and closes both the alert and the login UI. When the server reports that guest
 * slots are full, it asks LoginManager for the limit notice instead of the default error handling.
 */
package com.landaRen.sdk.platform.module.other

import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.http.APIException
import com.landaRen.support.http.HttpUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import java.util.HashMap

class GuestBindTipsPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {
    fun guestLogin() {
        MDKTools.analysisReport("guest_click")
        // client and device go into the signed params while g_version goes into the common params;
        // both maps are passed to completeSign to build the body.
        val params = HashMap<String, Any>()
        params["client"] = SDKInfo.getClientType()
        params["device"] = MDKConfig.getInstance().gameConfig.deviceId
        val commonParams = HashMap<String, Any>()
        commonParams["g_version"] = SDKInfo.getCallerInfo().gameVersion
        val body = HttpCompleteUtils.completeSign(params, commonParams)
        val subscription = HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            )
                .guestLogin(body)
        )
            .subscribe(object : ProgressSubscriber<GuestLoginEntity?>() {
                override fun call(t: GuestLoginEntity?) {
                    // The account is saved and set as current before the null check; the success
                    // steps run only for a non-null account, reading uid and token from it inside
                    // apply.
                    val account = t?.obtainGuest()
                    MDKConfig.getInstance()
                        .setCurrentAccount(
                            DBManager.getInstance()
                                .saveOrUpdate(account)
                        )
                    account?.let {
                        it.apply {
                            MDKTools.analysisReport("guest_success")
                            //通知登录成功
                            LoginManager.getInstance()
                                .loginResult(uid, token, true)
                            LoginSuccessTipsManager.getInstance().showOld()
                            close()
                            LoginManager.getInstance().closeLoginUI()
                        }
                    }
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("guest_login_request")
                }

                override fun onCompleted() {
                    super.onCompleted()
                    // Closing here as well covers a response whose account is null, which skips
                    // the close in call.
                    close()
                }

                override fun onError(e: Throwable?) {
                    // Only an APIException with isGuestFull is handled here: the server's
                    // describle text becomes the limit notice, the progress dialog is dismissed,
                    // and super.onError is skipped; all other errors go to ProgressSubscriber.
                    if (e is APIException) {
                        if (e.isGuestFull) {
                            LoginManager.getInstance().showBindAccountTips(false, e.describle)
                            dismissDialog()
                            return
                        }
                    }
                    super.onError(e)
                }
            })
        // Added to the base presenter's compositeSubscription so the request is tracked with this
        // presenter.
        compositeSubscription.add(subscription)
    }

    fun close() {
        // Uses the id given to the constructor, which GuestBindTipsManager sets to its event's
        // interfaceId.
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
    }
}
