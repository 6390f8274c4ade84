/*
 * Drives the screen for choosing a saved account. The screen opens with the account
 * DBManager.firstNotTapTap returns, and the dropdown lists every account from allByLoginTime.
 * currentAccount is the account that login sends to the presenter. The dropdown's select callback
 * sets it, and compareCurrent replaces it after a delete. The RecyclerView and PopupWindow are
 * built lazily on the first dropdown tap and reused afterwards. onDestroy dismisses the popup and
 * any delete dialog before closing the select UI on UIStack.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.adapter.SelectAdapter
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.view.SelectLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.UIStack

class SelectUiActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<SelectUiPresenter>(sdkActivity) {
    private val adapter: SelectAdapter
    var list: RecyclerView? = null
    var mLayout: SelectLayout? = null
    private var window: PopupWindow? = null
    var data: MutableList<Account>? = null
    var currentAccount: Account? = null
    var delShowDialog: TwoBottomBtnDialog? = null

    init {
        MDKTools.analysisReport("player_show")
        val context = sdkActivity
        // "login_status" is saved as true each time this screen is constructed, before it is known
        // whether any account exists.
        PreferenceTools.saveBoolean(context, "login_status", true)

        // 获取最新的非taptap账号
        val account = DBManager.getInstance().firstNotTapTap
        // With no account stored, the screen finishes at once, leaving data null. The adapter
        // below is still built, so the adapter field is always initialised.
        if (account == null) {
            finish()
        } else {
            data = DBManager.getInstance().allByLoginTime
            currentAccount = account
            LogUtils.d("account:$account")
            val tipsAccount = account.getTipsAccount(true)
            val loginNotice = account.loginNotice
            val icon = account.icon
            mLayout = SelectLayout(context, tipsAccount, loginNotice, icon)
            sdkActivity.setContentView(mLayout)
            // Opening the dropdown flips the arrow to "up". The popup's dismiss listener in
            // showPopupWindow flips it back to "down".
            mLayout?.setRightClickListener {
                showPopupWindow()
                mLayout?.changeRightIcon(Icon.getIconPath("sdk/image/mdk/normal/select_up.png"))
            }
            mLayout?.setOtherLoginListener {
                // The initConfig.isNormal flag picks phone login or account login, and the same
                // choice is repeated in compareCurrent when no account remains.
                if (MDKConfig.getInstance().initConfig.isNormal) {
                    LoginManager.getInstance().phoneLogin(null)
                    mSdkActivity.finish()
                } else {
                    LoginManager.getInstance().accountLogin(null)
                    mSdkActivity.finish()
                }
                // clearAccount runs after the new login flow has started and this screen was asked
                // to finish.
                LoginManager.getInstance().clearAccount()
            }
            mLayout?.setLoginListener {
                mPresenter.startVerify(
                    currentAccount
                )
            }
            // Sets the window's y offset to 43 design units converted to pixels, moving the whole
            // dialog window vertically.
            val window = sdkActivity.window
            val params = window.attributes
            params.y = ScreenUtils.getDesignPx(context, 43f)
            sdkActivity.window.attributes = params
        }
        // The first callback handles picking a row: it makes that account current, refreshes the
        // header and closes the dropdown. The second callback handles a delete request for a row's
        // position and account.
        adapter = SelectAdapter(
                context, data,
                { account: Account ->
                    currentAccount = account
                    mLayout?.update(account)
                    if (window != null) {
                        window?.dismiss()
                    }
                }
        ) { position: Int, account: Account ->
            delShowDialog = TwoBottomBtnDialog(
                sdkActivity
            ) { which: Int ->
                if (which != TwoBottomBtnDialog.RIGHT) {
                    return@TwoBottomBtnDialog
                }
                // The database row is deleted before the in-memory list. The list entry is removed
                // by the adapter position, so that position must still match the entry in data.
                DBManager.getInstance().deleteById(account.getId())
                if (data != null) {
                    data!!.removeAt(position)
                }
                if (list != null) {
                    if (list?.adapter != null) {
                        list?.adapter!!.notifyDataSetChanged()
                    }
                }
                // Checks whether the deleted account was the one shown. If it was, the header is
                // replaced with another account, or a fresh login starts.
                compareCurrent(account)
                if (delShowDialog != null) {
                    delShowDialog!!.dismiss()
                }
            }
            delShowDialog?.show()
            return@SelectAdapter Unit
        }
    }

    private fun showPopupWindow() {
        // Repeated taps while the dropdown is open do nothing, so only one popup is shown at a
        // time.
        if (window != null && window!!.isShowing) {
            return
        }
        if (list == null) {
            list = RecyclerView(sdkActivity)
            list?.setLayoutManager(LinearLayoutManager(sdkActivity))
            list?.adapter = adapter
        }
        if (window == null) {
            // The popup is as wide as the layout's select area. Because it is focusable and has a
            // background, a touch outside it dismisses it and fires the dismiss listener.
            window = PopupWindow(list, mLayout!!.getSelectWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            if (window != null) {
                window?.setOnDismissListener {
                    mLayout?.changeRightIcon(
                        Icon.getIconPath("sdk/image/mdk/normal/select_down.png")
                    )
                }
            }
        }
        if (window != null) {
            window?.showAsDropDown(mLayout!!.selectView)
        }
    }

    override fun getPresenter(): SelectUiPresenter {
        return SelectUiPresenter(this)
    }

    /**
     * Compares by uid, not by object identity. For example, if uid A is shown and A is deleted,
     * the database is queried again after the delete. The result either becomes the new current
     * account or, when null, sends the user to login.
     */
    fun compareCurrent(account: Account) {
        if (currentAccount?.uid == account.uid) {
            val firstNotTapTap = DBManager.getInstance().firstNotTapTap
            currentAccount = firstNotTapTap
            if (firstNotTapTap == null) {
                // 登录
                if (MDKConfig.getInstance().initConfig.isNormal) {
                    LoginManager.getInstance().phoneLogin(null)
                    mSdkActivity.finish()
                } else {
                    LoginManager.getInstance().accountLogin(null)
                    mSdkActivity.finish()
                }
            } else {
                mLayout?.update(firstNotTapTap)
            }
        }
    }

    /**
     * Dismisses the dialog and the popup so they do not outlive the screen. window is cleared so a
     * later showPopupWindow would build a new one.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (delShowDialog != null) {
            delShowDialog!!.dismiss()
        }
        if (window != null) {
            window?.dismiss()
            window = null
        }
        UIStack.closeSelectUi()
    }
}
