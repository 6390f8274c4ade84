/*
 * Runs the real-name face verification screen inside an SdkActivity and shows a FaceVerifyLayout
 * filled from the PhoneLoginEntity passed in the intent. A verify tap checks the agreement box and
 * asks for camera permission. It then fetches a ticket through RealPeopleService, exchanges the
 * ticket for a token, forces portrait and starts RPVerify. On AUDIT_PASS the ticket goes to
 * WaitResultActivity, whose result returns through onActivityResult and either completes login
 * through LoginManager or shows the failure toast. The saved ticket and the orientation captured
 * at construction are shared between these callbacks, and the orientation is restored whenever
 * RPVerify finishes.
 */
package com.landaRen.sdk.platform.module.shiren

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.text.TextUtils
import com.alibaba.security.realidentity.RPConfig
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.support.base.utils.PermissionUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.support.ToastUtils

/**
 * 实名认证页面
 */
class FaceVerifyActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity, intent) {
    companion object {
        val BIND_REALPEOPLE_OPT = "BindRealperson"
        val VERIFY_REALPEOPLE_OPT = "VerifyRealperson"
        /**
         * Starts SdkActivity from the activity held by MDKConfig. The "model" extra names this
         * class and "entity" carries the serializable PhoneLoginEntity that the constructor reads
         * back; CLEAR_TOP closes anything above an existing SdkActivity in the task.
         */
        fun navigate(entity: PhoneLoginEntity) {
            val activity = MDKConfig.getInstance().activity
            val intent = Intent(activity, SdkActivity::class.java).apply {
                putExtra(
                    "model",
                    FaceVerifyActivity::class.java.name
                )
                putExtra("entity", entity)
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            MDKConfig.getInstance().activity.startActivity(intent)
        }
    }

    /**
     * Request code passed to PermissionUtils for the camera request; results come back through
     * onRequestPermissionsResult and onActivityResult.
     */
    private val CAMERA_REQUEST_CODE = 205
    private var mainHandler: Handler? = null

    /**
     * Overwritten in init with the host's requested orientation, so resumeOrientation can undo the
     * portrait lock set by changeOrientation.
     */
    private var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND

    /**
     * Set by startVerify when a ticket arrives and read in onFinish. If it is still empty on
     * AUDIT_PASS, no wait screen opens and the page just stays.
     */
    var realPeopleTicket = ""

    /**
     * The cast is to a non-null type, so a missing or mistyped "entity" extra throws while the
     * object is being constructed.
     */
    val phoneLoginEntity =
        intent.extras?.getSerializable("entity") as PhoneLoginEntity

    /**
     * A null name or ID card shows as an empty string. The flag is true only when
     * realNameOperation equals BIND_REALPEOPLE_OPT; "VerifyRealperson", null or any other value
     * gives false.
     */
    private val faceVerifyLayout: FaceVerifyLayout =
        FaceVerifyLayout(
            sdkActivity,
            phoneLoginEntity.account.realName ?: "",
            phoneLoginEntity.account.identityCard ?: "",
            BIND_REALPEOPLE_OPT == phoneLoginEntity.realNameOperation
        )

    /**
     * One shared config is used for every RPVerify.startByNative call: sound off, and an alert
     * when the user exits the check.
     */
    var rpConfig = RPConfig.Builder()
        .setNeedSound(false)
        .setShouldAlertOnExit(true)
        .build()

    /**
     * The order matters here. The orientation is captured before anything can change it, and
     * RPVerify is initialised before startVerify can reach startByNative.
     */
    init {
        originalOrientation = sdkActivity.requestedOrientation
        RPVerify.init(sdkActivity)
        sdkActivity.setContentView(faceVerifyLayout)

        MDKTracker.traceRealPeople(1)
        kibanaReport("init")

        // The handler is bound to the main looper, so the delayed toasts in rpVerifyFailed and
        // rpVerifyCancel run on the UI thread.
        mainHandler = sdkActivity.mainLooper.run { Handler(this) }

        faceVerifyLayout.actionListener = object : FaceVerifyLayout.ActionListener {
            override fun onVerify(realName: String, identity: String) {
                // An unchecked agreement stops the flow here with a toast, before any trace or
                // permission request.
                if (!faceVerifyLayout.isAgreementChecked()) {
                    ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                    return
                }
                MDKTracker.traceRealPeople(3)
                // Verification starts only once camera permission is granted. The failure callback
                // is empty, so a refusal leaves the page unchanged.
                callPermission(object : PermissionUtils.RequestPermissionResultCallback {
                    override fun onSuccess() {
                        startVerify(phoneLoginEntity, object : RPEventListener() {
                            override fun onFinish(result: RPResult, code: String, msg: String) {
                                // Orientation is restored first, whatever the outcome, because
                                // startVerify forced portrait just before calling RPVerify.
                                resumeOrientation()
                                ComboLog.i("RPVerify onFinish $result $code $msg")
                                kibanaReport("finish", "$result $code $msg")
                                if (result == RPResult.AUDIT_PASS) {
                                    MDKTracker.traceRealPeople(5)
                                    if (!TextUtils.isEmpty(realPeopleTicket)) {
                                        WaitResultActivity.navigate(
                                            mSdkActivity,
                                            realPeopleTicket,
                                            getAction()
                                        )
                                    }
                                } else {
                                    // AUDIT_NOT with code "-1" shows the cancel toast. AUDIT_NOT
                                    // with "3101" traces 8 and then shows the failure toast. Every
                                    // other non-pass result shows the failure toast with no extra
                                    // trace.
                                    if (result == RPResult.AUDIT_NOT && code == "-1") {
                                        rpVerifyCancel()
                                    } else if (result == RPResult.AUDIT_NOT && code == "3101") {
                                        MDKTracker.traceRealPeople(8)
                                        rpVerifyFailed()
                                    } else {
                                        rpVerifyFailed()
                                    }

                                }
                            }
                        })
                    }

                    override fun onFailure() {
                    }
                })
            }

            override fun onModify() {
                // The edit screen replies through onActivityResult under
                // ModifyRealPeopleActivity.REQUEST_CODE, which updates the layout's name and ID.
                ModifyRealPeopleActivity.navigate(mSdkActivity, phoneLoginEntity)
            }

            override fun onHelp() {
                // Help and rule pages are traced with their own numbers; the three agreement and
                // privacy pages below load without a trace.
                MDKTracker.traceRealPeople(14)
                WebManager.getInstance().load(MdkDomain.webShirenHelp, null, null, WebActivity.TYPE_USER_CENTER, "", false)
            }

            override fun onShowRule() {
                MDKTracker.traceRealPeople(13)
                WebManager.getInstance().load(MdkDomain.webShirenRule, null, null, WebActivity.TYPE_USER_CENTER, "", false)
            }

            override fun onShowUserAgreement() {
                WebManager.getInstance().load(MdkDomain.webShirenUserAgreement, null, null, WebActivity.TYPE_USER_CENTER, "", false)
            }

            override fun onShowFaceAgreement() {
                WebManager.getInstance().load(MdkDomain.webShirenFaceAgreement, null, null, WebActivity.TYPE_USER_CENTER, "", false)
            }

            override fun onShowMinorPrivacy() {
                WebManager.getInstance().load(MdkDomain.webShirenMinorPrivacy, null, null, WebActivity.TYPE_USER_CENTER, "", false)
            }

            override fun onCancel() {
                // Cancel does not leave the page at once; it opens a confirmation dialog whose
                // right button completes login without verification.
                showCancelDialog()
            }

            override fun onBack() {
                showBackDialog()
            }
        }
    }

    /**
     * 认证失败
     */
    fun rpVerifyFailed() {
        MDKTracker.traceRealPeople(7)
        // The toast is posted 500 ms later on the main handler. mainHandler is assigned in init,
        // so it is set whenever this runs.
        mainHandler?.postDelayed(
            {
                ToastUtils.show(MDKTools.getString("real_people_verify_fail"))
            },
            500
        )
    }

    /**
     * 认证取消
     */
    fun rpVerifyCancel() {
        // Traces the same number as rpVerifyFailed; only the toast text differs.
        MDKTracker.traceRealPeople(7)
        mainHandler?.postDelayed(
            {
                ToastUtils.show(MDKTools.getString("real_people_verify_cancel"))
            },
            500
        )
    }

    /**
     * 认证成功
     */
    private fun verifySucceed() {
        // Reached only from WaitResultActivity.RESULT_OK. It reports login with the account's uid
        // and token, shows the tips through showOld and finishes the host.
        ToastUtils.show(MDKTools.getString("real_people_verify_success"))
        LoginManager.getInstance().loginResult(
            phoneLoginEntity.account.uid,
            phoneLoginEntity.account.token,
            false
        )
        LoginSuccessTipsManager.getInstance().showOld()
        sdkActivity.finish()
    }

    private fun verifyCancel() {
        // Does the same login steps as verifySucceed but without the success toast and with trace
        // 12. Declining verification from the cancel dialog therefore still logs the user in.
        MDKTracker.traceRealPeople(12)
        LoginManager.getInstance().loginResult(
            phoneLoginEntity.account.uid,
            phoneLoginEntity.account.token,
            false
        )
        LoginSuccessTipsManager.getInstance().showOld()
        sdkActivity.finish()
    }

    /**
     * 显示返回对话框
     */
    fun showBackDialog() {
        // The dialog gets the tip text, the left button "ensure_back" and the right button
        // "real_people_continue_verify".
        TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
            override fun onClick(index: Int) {
                // Only the left button acts. With an empty backModel the login UI is shown;
                // otherwise the activity finishes.
                if (index == TwoBottomBtnDialog.LEFT) {
                    MDKTracker.traceRealPeople(10)

                    if (TextUtils.isEmpty(backModel)) {
                        LoginManager.getInstance().showLoginUI()
                    } else {
                        sdkActivity.finish()
                    }
                }
            }
        }, MDKTools.getString("real_people_back_tip"), MDKTools.getString("ensure_back"),
            MDKTools.getString(
                "real_people_continue_verify"
            )
        ).show()
        // Trace 9 is recorded as soon as the dialog is shown, whichever button is later pressed;
        // trace 10 marks the confirmed back.
        MDKTracker.traceRealPeople(9)
    }

    /**
     * 显示取消对话框
     */
    fun showCancelDialog() {
        // Left button text is "back" and right button text is "continue_login".
        TwoBottomBtnDialog(sdkActivity, object : TwoBottomBtnDialog.OnClick {
            override fun onClick(index: Int) {
                // Only the right button completes login through verifyCancel; the left leaves the
                // page open.
                if (index == TwoBottomBtnDialog.RIGHT) {
                    verifyCancel()
                }
            }

        }, MDKTools.getString("real_people_anti_addiction_tip"), MDKTools.getString("back"),
            MDKTools.getString(
                "continue_login"
            )
        ).show()
        MDKTracker.traceRealPeople(11)
    }

    /**
     * 调用请求权限的函数
     */
    fun callPermission(callback: PermissionUtils.RequestPermissionResultCallback) {
        // The first UI parameter carries the camera explanation text. The second carries the texts
        // of the go-to-settings prompt, with an empty first string and the cancel and settings
        // button labels.
        PermissionUtils.requestPermission(
            sdkActivity,
            PermissionUtils.RequestPermissionParam(
                CAMERA_REQUEST_CODE, Manifest.permission.CAMERA, callback,
                PermissionUtils.TipsUIParam(
                    MDKTools.getString(
                        "real_people_request_camera_tip"
                    )
                ),
                PermissionUtils.GotoSettingUIParam(
                    "",
                    MDKTools.getString("real_people_setting_camera_tip"),
                    MDKTools.getString("combo_platform_cancel"),
                    MDKTools.getString(
                        "combo_qrcode_goto_setting"
                    )
                )
            )
        )
    }

    /**
     * 强制修改横竖屏
     */
    fun changeOrientation() {
        // Only writes when the value differs. resumeOrientation later compares against
        // originalOrientation.
        if (sdkActivity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            sdkActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 恢复横竖屏
     */
    fun resumeOrientation() {
        if (sdkActivity.requestedOrientation != originalOrientation) {
            sdkActivity.requestedOrientation = originalOrientation
        }
    }

    fun startVerify(phoneLoginEntity: PhoneLoginEntity, callback: RPEventListener) {
        // The ticket request is sent with getAction's string. The ticket is stored before
        // requestRealPerson, so onFinish can hand it to WaitResultActivity.
        RealPeopleService.requestTicket(
            sdkActivity,
            phoneLoginEntity.account.uid,
            phoneLoginEntity.account.token,
            getAction()
        ) { ticket ->
            realPeopleTicket = ticket

            RealPeopleService.requestRealPerson(ticket, phoneLoginEntity.realNameOperation)
                .subscribe(object : ProgressSubscriber<RealPersonEntity>() {

                    override fun call(entity: RealPersonEntity?) {

                        // A null entity or an empty token shows the failure toast and returns.
                        // RPVerify is then never started and the orientation is left as it was.
                        if (TextUtils.isEmpty(entity?.token)) {
                            ComboLog.w("requestRealPerson token is empty!")
                            ToastUtils.show(MDKTools.getString("real_people_verify_fail"))
                            return
                        }

                        // Portrait is forced just before the native check; the listener's onFinish
                        // restores the saved orientation.
                        changeOrientation()
                        MDKTracker.traceRealPeople(4)
                        kibanaReport("call verify")
                        RPVerify.startByNative(sdkActivity, entity?.token, rpConfig, callback)
                    }

                    // Request errors are logged and passed to ProgressSubscriber's own handling.
                    // There is no toast here and no orientation to undo.
                    override fun onError(e: Throwable?) {
                        ComboLog.w("requestRealPerson err! ${e?.message}")
                        super.onError(e)
                    }
                })

        }
    }

    /**
     * For example, "VerifyRealperson" maps to "verify_realperson", while "BindRealperson", null or
     * any other value maps to "bind_realperson".
     */
    fun getAction(): String {
        return if (VERIFY_REALPEOPLE_OPT == phoneLoginEntity.realNameOperation) {
            "verify_realperson"
        } else {
            "bind_realperson"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to PermissionUtils first, before the request codes below are
        // checked.
        PermissionUtils.onActivityResult(sdkActivity, requestCode, resultCode, data)
        // The wait screen's success finishes login, and its failure shows the failure toast. Other
        // result codes are ignored.
        if (requestCode == WaitResultActivity.REQUEST_CODE) {
            when (resultCode) {
                WaitResultActivity.RESULT_FAILED -> {

                    rpVerifyFailed()
                }
                WaitResultActivity.RESULT_OK -> {
                    verifySucceed()
                }
            }
        }
        // A changed real name refreshes the displayed name and ID.
        if (requestCode == ModifyRealPeopleActivity.REQUEST_CODE) {

            when (resultCode) {
                ModifyRealPeopleActivity.RESULT_OK -> {
                    // Missing extras become empty strings, and those empty values still replace
                    // what the layout shows.
                    val realName = data?.extras?.getString("user_name") ?: ""
                    val idcard = data?.extras?.getString("user_id") ?: ""
                    faceVerifyLayout.updateUserInfo(realName, idcard)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwards permission results to PermissionUtils, which calls the callback passed in
        // callPermission.
        PermissionUtils.onRequestPermissionsResult(
            sdkActivity,
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Returning true consumes the back press, so the page is only left through the back dialog.
     */
    override fun interceptBackPressed(): Boolean {
        showBackDialog()
        return true
    }


    /**
     * Each call sends a two-entry map. "init" and "call verify" send an empty result, while
     * "finish" sends the RPVerify result, code and message joined by spaces.
     */
    fun kibanaReport(stage: String, result: String = "") {
        MDKTools.kibanaReport(
            hashMapOf<String, Any>(
                "face_verify_stage" to stage,
                "face_verify_result" to result
            )
        )
    }
}
