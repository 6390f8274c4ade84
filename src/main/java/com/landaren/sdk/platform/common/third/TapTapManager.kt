/*
 * Connects the TapTap login SDK to the SDK's server-side verification. The first read of instance
 * creates the single TapTapManager; it initialises TapTap with the game's client id and registers
 * one login callback, which forwards a result code to whatever lambda is stored in callback. login
 * replaces that lambda and then starts TapTap login. The hosting activity must pass its results to
 * onActivityResult, or the callback never fires. compileTaptapModel builds the verify request, and
 * the two verify methods subscribe to it with or without the progress subscriber.
 */
package com.landaRen.sdk.platform.common.third

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import rx.Observable
import rx.Subscription
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.support.ToastUtils
import com.taptap.sdk.CallBackManager
import com.taptap.sdk.LoginManager
import com.taptap.sdk.LoginResponse
import com.taptap.sdk.TapTapLoginCallback
import com.taptap.sdk.TapTapSdk

class TapTapManager private constructor() {

    val callBackManager: CallBackManager = CallBackManager.Factory.create()
    /**
     * Starts as a no-op and is overwritten by each login call, so only the latest caller receives
     * results.
     */
    var callback: (Int, LoginResponse?) -> Unit = { _, _ -> }

    companion object {
        const val TYPE_SUCCESS = 0
        const val TYPE_CANCEL = 1
        const val TYPE_ERROR = 2

        /**
         * Reading instance loads TapTapHolder, whose initialiser runs the init block below exactly
         * once.
         */
        val instance: TapTapManager = TapTapHolder.holder
    }

    object TapTapHolder {
        val holder = TapTapManager()
    }

    init {
        // MDKConfig must already hold an activity and a game config before the first access,
        // because the SDK is initialised from them here.
        TapTapSdk.sdkInitialize(MDKConfig.getInstance().getActivity().applicationContext, MDKConfig.getInstance().getGameConfig().getTaptapClientId())
        LoginManager.getInstance().registerCallback(callBackManager, object : TapTapLoginCallback<LoginResponse>() {
            override fun onSuccess(loginResult: LoginResponse) {
                callback(TYPE_SUCCESS, loginResult)
                MDKTracker.traceLogin(4, 6)
            }

            override fun onCancel() {
                // Cancel and error both pass a null response; only success carries a
                // LoginResponse.
                callback(TYPE_CANCEL, null)
                ToastUtils.show(MDKTools.getString("login_cancel"))
                MDKTracker.traceLogin(4, 7)
            }

            override fun onError(throwable: Throwable) {
                callback(TYPE_ERROR, null)
                MDKTracker.traceLogin(4, 7)
                ToastUtils.show(MDKTools.getString("login_failed"))
            }
        })
    }

    fun login(activity: Activity?, callback: (Int, LoginResponse?) -> Unit) {
        // The callback is stored before login starts, so the response reaches this caller.
        this.callback = callback
        MDKTracker.traceLogin(4, 1)
        // Requests the "public_profile" permission; the activity is passed through even when null.
        LoginManager.getInstance().logInWithReadPermissions(activity, "public_profile")
    }

    fun init() {

    }

    /**
     * Forwards activity results to callBackManager, which is how TapTap delivers the login outcome
     * to the registered callback.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callBackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun compileTaptapModel(macKey: String?, kid: String?, noRegist: Boolean): Observable<PhoneLoginEntity> {
        // mac_key, kid and client_id are serialised to JSON, and its bytes are Base64-encoded into
        // access_token.
        val signKey: MutableMap<String, String?> = HashMap()
        signKey["mac_key"] = macKey
        signKey["kid"] = kid
        signKey["client_id"] = MDKConfig.getInstance().getGameConfig().getTaptapClientId()
        val params: MutableMap<String, Any> = HashMap()
        params["thirdparty"] = "tp"
        params["no_regist"] = noRegist
        params["access_token"] = Base64Utils.encode(GsonUtils.toString(signKey).toByteArray())
        // The params are completed without signing and posted to taptapVerify on the base login
        // domain; HttpUtils.compose wraps the resulting Observable.
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).taptapVerify(HttpCompleteUtils.completeNotSign(params)))
    }

    fun compilePresenterVerify(activity: Activity, model: ApiContract.TapTapVerify, macKey: String?, kid: String?, successCallback: (PhoneLoginEntity) -> Unit, failCallback: (Throwable) -> Unit = {}): Subscription? {
        // An empty macKey or kid skips the request and returns null, so callers must handle a null
        // Subscription.
        if (TextUtils.isEmpty(macKey) || TextUtils.isEmpty(kid)) {
            return null
        }
        // The progress subscriber writes the account id and type into MDKConfig before
        // successCallback runs; a null entity reaches neither.
        return model.taptapVerify(macKey, kid).subscribe(object : PhoneLoginEntityProgressSubscriber(activity) {
            override fun call0(phoneLoginEntity: PhoneLoginEntity) {
                successCallback(phoneLoginEntity)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                failCallback(e)
            }

            // API exceptions are not shown by the subscriber; the caller learns of them only
            // through failCallback, which runs after the superclass handling.
            override fun isApiExceptionShow(): Boolean {
                return false
            }
        }
        )
    }

    /**
     * Same request as above, but SimpleSubscriber shows no progress and does not write the account
     * into MDKConfig, and an error callback is required.
     */
    fun compileNoProgressPresenterVerify(activity: Activity, model: ApiContract.TapTapVerify, macKey: String, kid: String, successCallback: (PhoneLoginEntity) -> Unit, errorCallback: (Throwable) -> Unit): Subscription? {
        if (TextUtils.isEmpty(macKey) || TextUtils.isEmpty(kid)) {
            return null
        }
        return model.taptapVerify(macKey, kid).subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
            override fun call(phoneLoginEntity: PhoneLoginEntity) {
                successCallback(phoneLoginEntity)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errorCallback(e)
            }
        })
    }
}
