/*
 * Drives the email check for binding: a non-empty email is sent with the device id and any
 * verification results, and the server reply decides the next step. When the reply asks for
 * verification, a challenge is requested and the activity is told to start it; otherwise the email
 * and whether the account exists go to BindManager. Both requests are added to
 * compositeSubscription and show progress text through ProgressSubscriber.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaren.combo.support.ToastUtils

class BindEmailPresenter(activity: BindEmailActivity) :
    BaseMvpPresenter<BindEmailActivity, BindEmailModel>(
        activity,
        BindEmailModel()
    ) {
    fun checkEmail(
        email: String?,
        mmtKey: String? = null,
        geetestChallenge: String? = null,
        geetestValidate: String? = null,
        geetestSeccode: String? = null,
        aliData: String? = null
    ) {
        // An empty or null email stops here with a toast, so the email!! below cannot fail.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        val entity = MMTEntity()
        if (!TextUtils.isEmpty(mmtKey)) {
            entity.key = mmtKey!!
        }
        // The three geetest values are copied together whenever the challenge is present.
        if (!TextUtils.isEmpty(geetestChallenge)) {
            entity.geetestChallenge = geetestChallenge!!
            entity.geetestValidate = geetestValidate!!
            entity.geetestSeccode = geetestSeccode!!
        }
        if (!TextUtils.isEmpty(aliData)) {
            entity.aliData = aliData!!
        }
        compositeSubscription.add(
            mModel.checkAccount(email!!, MDKConfig.getInstance().gameConfig.deviceId, entity)
                .subscribe(object :
                    ProgressSubscriber<CheckAccountEntity>() {
                    override fun call(t: CheckAccountEntity) {
                        // A reply that demands verification starts a challenge instead of binding.
                        if (t.mmtRequred) {
                            startMMT()
                            return
                        }
                        BindManager.instance.bindEmailSinglePwd(
                            email, t.exist
                        )
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("phone_message_request")
                    }
                })
        )
    }

    fun startMMT() {
        compositeSubscription.add(mModel.createMMT("2").subscribe(object :
            ProgressSubscriber<CreateMMTEntity?>() {
            override fun call(createMMTEntity: CreateMMTEntity?) {
                // A null reply ends quietly without starting any challenge.
                if (createMMTEntity == null) {
                    return
                }
                // The activity gets mode 1 with the geetest data as JSON, or mode 2 with the ali
                // scene.
                if (createMMTEntity.isGee) {
                    mActivity.startMMT(1, createMMTEntity.toGeeJson())
                } else {
                    mActivity.startMMT(2, null, createMMTEntity.mmtData?.aliScene!!)
                }
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("phone_message_request")
            }
        }))
    }
}
