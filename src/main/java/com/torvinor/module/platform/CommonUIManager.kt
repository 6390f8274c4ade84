/*
 * Registers and shows the three common UIs through ReplaceableUIManager. Each show call first gets
 * the event for its id through defaultEvent. It then registers fresh elements on that event's
 * elements manager, each with its text, its visibility and a handler that forwards to the caller's
 * action. It attaches back handling, and only then asks ReplaceableUIManager to show the id. The
 * default toast shows its notice element's text as a toast. The default alert and confirm start
 * SdkActivity with a screen class name over the MDKConfig activity.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultElementsManager
import com.landaren.combo.plugin.ui.IActivityLikeListener
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.module.platform.view.ConfirmActivity
import org.json.JSONObject

/**
 * The common replaceable UIs: "Common.Toast" (a message), "Common.Alert" (a message with a
 * confirm button, an optional close button and an optional check box) and "Common.Confirm" (a
 * question with a left and a right button). The show calls register the elements on the UI
 * registered for the id (a caller may register its own just before), or on the default UI.
 */
object CommonUIManager {

    /**
     * These ids also prefix the element ids, as in "Common.Alert.Notice".
     */
    private const val TOAST = "Common.Toast"
    private const val ALERT = "Common.Alert"
    private const val CONFIRM = "Common.Confirm"

    /** The buttons of "Common.Alert". */
    interface IAlertAction {
        fun onCloseButtonClick(jsonData: JSONObject?, callback: INormalCallback?)

        fun onConfirmButtonClick(jsonData: JSONObject?, callback: INormalCallback?)

        fun onBackPressed()
    }

    /** The buttons of "Common.Confirm". */
    interface IConfirmAction {
        fun onLeftButtonClick(input: JSONObject?, callback: INormalCallback?)

        fun onRightButtonClick(input: JSONObject?, callback: INormalCallback?)

        fun onBackPressed()
    }

    /** Registers the default UI of each common id that has none yet. */
    fun registerCommonUIEvents() {
        // defaultEvent skips any id that already has a UI registered, so calling this again
        // changes nothing.
        defaultEvent(TOAST)
        defaultEvent(ALERT)
        defaultEvent(CONFIRM)
    }

    fun showAlertUI(notice: String?, button: String?, showClose: Boolean, action: IAlertAction) {
        // Passes no check box: a null label and hidden.
        showAlertWithCheckBoxUI(notice, button, null, showClose, false, action)
    }

    /** checkBoxText labels the check box, which starts unchecked and shows when showCheckBox. */
    fun showAlertWithCheckBoxUI(
        notice: String?,
        button: String?,
        checkBoxText: String?,
        showClose: Boolean,
        showCheckBox: Boolean,
        action: IAlertAction
    ) {
        val event = defaultEvent(ALERT)
        val elements = event.elementsManager()
        // The notice element takes no input, so its handler does nothing.
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.Notice", { _, _ -> }, notice, true, null))
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.ConfirmButton",
            { input, callback -> action.onConfirmButtonClick(input, callback) }, button, true, null))
        // The close button has no text, and showClose alone decides whether it appears; its
        // handler is registered even when the button is hidden.
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.CloseButton",
            { input, callback -> action.onCloseButtonClick(input, callback) }, "", showClose, null))
        // The check box handler records the page's "checked" value on the registered element, so a
        // later read of the element reports the box's state; optBoolean gives false when the key
        // is missing.
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.CheckBox",
            { input, _ -> elements.getElement("$ALERT.CheckBox").isChecked = input.optBoolean("checked") },
            checkBoxText, showCheckBox, null, 0L))
        // Back reaches the action only on activity-based UIs; see onBack.
        onBack(event) { action.onBackPressed() }
        // The alert is shown after all elements are registered, so the screen finds them when it
        // starts.
        ReplaceableUIManager.showUserInterface(ALERT)
    }

    /** An alert whose one button, like back, only closes it. */
    fun showDefaultAlert(notice: String?, button: String?) {
        // All three paths close the alert; with showClose false, the close button stays hidden.
        showAlertUI(notice, button, false, object : IAlertAction {
            override fun onCloseButtonClick(jsonData: JSONObject?, callback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface(ALERT)
            }

            override fun onConfirmButtonClick(jsonData: JSONObject?, callback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface(ALERT)
            }

            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface(ALERT)
            }
        })
    }

    fun showDefaultConfirm(notice: String?, left: String?, right: String?, action: IConfirmAction) {
        // Follows the same order as the alert: elements first, then back handling, then show.
        val event = defaultEvent(CONFIRM)
        val elements = event.elementsManager()
        elements.registerElement(ComboElementFactory.baseElement("$CONFIRM.Notice", { _, _ -> }, notice, true, null))
        elements.registerElement(ComboElementFactory.baseElement("$CONFIRM.LeftButton",
            { input, callback -> action.onLeftButtonClick(input, callback) }, left, true, null))
        elements.registerElement(ComboElementFactory.baseElement("$CONFIRM.RightButton",
            { input, callback -> action.onRightButtonClick(input, callback) }, right, true, null))
        onBack(event) { action.onBackPressed() }
        ReplaceableUIManager.showUserInterface(CONFIRM)
    }

    /** Back on an SDK screen of the UI goes to back. */
    private fun onBack(event: AbstractComboUIEvent<*>, back: () -> Unit) {
        // A toast, or any other UI that is not activity-based, has no back key to handle, so
        // nothing is attached.
        if (event !is BaseActivityComboUIEvent<*>) {
            return
        }
        event.registerActivityLikeListener(object : IActivityLikeListener {
            override fun onBackPressed() {
                back()
            }

            // Only back matters here; the other activity callbacks are ignored.
            override fun onDestroyed() {
            }

            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            }
        })
    }

    /** The UI registered for id, after registering the default one if there was none. */
    private fun defaultEvent(id: String): AbstractComboUIEvent<out IUILifecycle> {
        // UIStack.EMPTY_EVENT marks an id with no UI, and it is compared by identity.
        val current = ReplaceableUIManager.getInterfaceEvent(id)
        if (current !== UIStack.EMPTY_EVENT) {
            return current
        }
        // Only TOAST, ALERT and CONFIRM reach here from this object, so the else branch builds the
        // confirm screen.
        ReplaceableUIManager.registerDefaultInterfaceImpl(
            when (id) {
                TOAST -> toastEvent()
                ALERT -> screenEvent(ALERT, AlertActivity::class.java.name)
                else -> screenEvent(CONFIRM, ConfirmActivity::class.java.name)
            }
        )
        // The event is read again so the caller gets what ReplaceableUIManager now holds for the
        // id.
        return ReplaceableUIManager.getInterfaceEvent(id)
    }

    private fun toastEvent() =
        object : AbstractComboUIEvent<IUILifecycle>(TOAST, DefaultElementsManager(TOAST)) {
            // A toast has no lifecycle to follow, so it returns IUILifecycle.NONE.
            override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

            override fun show() {
                // Shows the text of the "Common.Toast.Notice" element; close has nothing to undo.
                ToastUtils.show(findElementById("$TOAST.Notice").text)
            }

            override fun close() {
            }
        }

    /** A UI shown by model (a screen class run in SdkActivity) over the game's activity. */
    private fun screenEvent(id: String, model: String) =
        object : BaseActivityComboUIEvent<BaseInterfacePresenter>(id) {
            // There is one presenter per event, made when the event is built and returned for
            // every showing.
            private val presenter = BaseInterfacePresenter(id)

            override fun getLifecyclePresenter(): BaseInterfacePresenter = presenter

            override fun show() {
                val activity = MDKConfig.getInstance().activity
                val intent = Intent(activity, SdkActivity::class.java)
                intent.putExtra(SdkActivity.MODEL_NAME, model)
                // Assigning flags replaces any set earlier, leaving only FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }

            // Closing finishes the activity that the base class passes in.
            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }
}
