/*
 * Drives the real-name binding screen. verify checks the entered name and ID number on the device,
 * then requests a ticket for the account. Only when that ticket request succeeds does it send the
 * name and number, each encrypted with a public key, together with the ticket. Both requests are
 * added to compositeSubscription, so they share the presenter's lifetime. When the bind result is
 * not a reported failure, the number is stored on the current account and bindSuccess either opens
 * face verification, steps back through the back model, or reports a login result, and then closes
 * this interface.
 */
package com.landaRen.sdk.platform.module.realname

import android.text.TextUtils
import rx.Observable
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import java.util.Locale

class NewRealNamePresenter(currentInterfaceId: String, isLoginCallback: Boolean, backModel: String) :
    BaseInterfacePresenter(currentInterfaceId) {
    /**
     * When true, a successful bind with an empty back model reports the bound uid and token to
     * LoginManager as a login result.
     */
    private var mIsLoginCallback = isLoginCallback
    /**
     * A non-empty value means a back model flow is active: after binding, the top SdkActivity's
     * base model gets a back press and no login result is reported.
     */
    private var mBackModel = backModel

    /**
     * 实名认证校验信息
     *
     * @param name
     * @param number
     */
    fun verify(name: String, number: String,uid: String? = null,token: String? = null) {
        //name check
        var finalUid = uid;
        // The uid and token fall back to the current account's values only when empty or null, so
        // values passed by the caller take precedence.
        var finalToken = token;
        if (TextUtils.isEmpty(name)) {
            ReplaceableUIManager.showToast(MDKTools.getString("name_empty"))
            return
        }
        // A single character such as "A" is rejected; two or more characters pass, with no upper
        // limit.
        if (name.length < 2) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_name"))
            return
        }
        //number check
        if (TextUtils.isEmpty(number)) {
            ReplaceableUIManager.showToast(MDKTools.getString("realname_empty"))
            return
        }
        // Only 15 or 18 characters pass, so a 17-character number fails. An 18-character number
        // also fails if an x appears anywhere but the end.
        if ((number.length != 18 && number.length != 15) || !isVaildXNumber(number)
        ) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_realname"))
            return
        }
        if (TextUtils.isEmpty(uid)) {
            finalUid = MDKConfig.getInstance().currentAccount.uid
        }
        if (TextUtils.isEmpty(token)) {
            finalToken = MDKConfig.getInstance().currentAccount.token
        }

        // All input checks come before this point, so a failed check never reaches the network;
        // the ticket is the first of two chained requests.
        compositeSubscription.add(
            createTicket(finalUid, finalToken).subscribe(object : ProgressSubscriber<TicketEntity?>() {
                override fun call(ticketEntity: TicketEntity?) {
                    // A null or unsuccessful ticket ends the flow here; goVerify runs only with a
                    // successful ticket and carries the resolved uid and token on.
                    if (ticketEntity != null && ticketEntity.isSuccess) {
                        goVerify(ticketEntity.getTicket(), name, number,finalUid,finalToken)
                    }
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("real_name_request")
                }
            })
        )
    }

    private fun goVerify(
        ticket: String,
        name: String, number: String,uid : String?,token : String?
    ) {
        MDKTracker.traceRealName(1, 16)
        compositeSubscription.add(
            bindIdentityCard(ticket, name, number).subscribe(object :
                ProgressSubscriber<BindRealNameEntity?>() {
                override fun call(bindRealNameEntity: BindRealNameEntity?) {
                    // Only status 1 is a bound real name.
                    if (bindRealNameEntity != null && !bindRealNameEntity.isSuccess) {
                        MDKTracker.traceRealName(1, 18)
                        return
                    }
                    //绑定成功
                    MDKConfig.getInstance().currentAccount?.identityCard = number
                    // The number is stored on the account before bindSuccess runs, so anything
                    // bindSuccess opens or calls already sees the bound identity card.
                    bindSuccess(bindRealNameEntity,uid,token)
                    MDKTracker.traceRealName(1, 17)
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("real_name_request")
                }

                // A failed request is traced with the same code as a rejected bind, after the base
                // subscriber's own error handling has run.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    MDKTracker.traceRealName(1, 18)
                }
            })
        )
    }

    // An "x" check digit is only valid as the last character
    private fun isVaildXNumber(number: String): Boolean {

            // Lowercasing makes "X" and "x" count alike. The number is valid when it has no x or
            // its first x is the last character: "12345678901234567X" has its x at index 17 =
            // length - 1 and passes, while "1234X…" fails, and so does "…xx" because its first x
            // sits at length - 2.
            return !(number.lowercase(Locale.getDefault())
                .contains("x") && (!number.lowercase(
                                Locale.getDefault()
                            ).endsWith("x") || number.lowercase(
                                Locale.getDefault()
                            )
                            .indexOf(
                                "x"
                            ) != number.length - 1))
    }
    /**
     * Asks the login domain for a ticket for the bind_realname action; uid and token may be null
     * here and go into the map unchanged.
     */
    private fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        val args = HashMap<String, String?>()
        args["action_type"] = "bind_realname"
        args["account_id"] = uuid
        args["game_token"] = token
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).createTicket(
                HttpCompleteUtils.completeNotSign(args)
            )
        )
    }
    private fun bindIdentityCard(
        ticket: String,
        name: String,
        card: String
    ): Observable<BindRealNameEntity> {
        // The name and the ID number are each encrypted with the same embedded public key, and
        // only the results go into the request map.
        val base64RealName = RSAUtils.encryptByPublicKey(
            name,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val base64IdCard = RSAUtils.encryptByPublicKey(
            card,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val args = HashMap<String, Any>()
        args["ticket"] = ticket
        args["realname"] = base64RealName
        args["identity"] = base64IdCard
        // is_crypto is sent as true alongside the two encrypted values.
        args["is_crypto"] = true
        // Unlike the ticket request, the bind request goes to the game domain.
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkGame
            ).bindRealName(HttpCompleteUtils.completeNotSign(args))
        )
    }
    /**
     * Success is reported to RealNameManager first, so its callback fires even when face
     * verification follows.
     */
    private fun bindSuccess(bindRealNameEntity: BindRealNameEntity?,uid: String?,token: String?) {
        ReplaceableUIManager.showToast(MDKTools.getString("realname_success"))
        RealNameManager.getInstance().callback(true)
        if (bindRealNameEntity != null) {
            // Runs only when there is a bind result: builds a login entity from the bound uid and
            // token plus the current account's name, mobile and email fields, to decide whether a
            // real-person check is still required.
            val loginEntity = LoginEntity()
            loginEntity.uid = uid
            loginEntity.token = token
            val mdkAccountEntity = MDKConfig.getInstance().currentAccount
            if (mdkAccountEntity != null) {
                loginEntity.name = mdkAccountEntity.notNullName
                loginEntity.mobile = mdkAccountEntity.notNullMobile
                loginEntity.email = mdkAccountEntity.notNullEmail
                loginEntity.emailVerify = mdkAccountEntity.notNullEmailVerify
            }
            val phoneLoginEntity = PhoneLoginEntity(loginEntity)
            phoneLoginEntity.updateRealPeopleInfo(bindRealNameEntity.operation, bindRealNameEntity.realName, bindRealNameEntity.idCard)
            // When face verification is needed, this interface closes here, and the back model and
            // login result steps below are skipped.
            if (phoneLoginEntity.needRealPerson()) {
                FaceVerifyActivity.navigate(phoneLoginEntity)
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                return
            }
        }
        // A flow with a back model goes on there, as a back press from this screen does.
        if (!TextUtils.isEmpty(mBackModel)) {
            (ActivityManager.getInstance().topActivity as? SdkActivity)?.baseModel?.onBackPressed(false)
        }
        // The login result is reported only for a login flow with no back model, for the uid and
        // token the real name was bound with.
        if (TextUtils.isEmpty(mBackModel) && mIsLoginCallback) {
            LoginManager.getInstance().loginResult(uid, token, false)
            LoginSuccessTipsManager.getInstance().showOld()
        }
        // Every path reaches this line except the face-verification one, which closes the
        // interface itself before returning.
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)

    }
}
