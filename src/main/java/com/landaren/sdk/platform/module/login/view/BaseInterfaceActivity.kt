/*
 * Base activity for replaceable interfaces: it resolves the UI event registered under interfaceId,
 * takes that event's element manager for findElementById, and passes lifecycle callbacks to the
 * event when it is a BaseActivityComboUIEvent. The event is looked up again on each callback
 * rather than cached, so whatever ReplaceableUIManager returns at that moment receives the call.
 */
package com.landaRen.sdk.platform.module.login.view

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

open class BaseInterfaceActivity(interfaceId: String, sdkActivity: SdkActivity) : BaseActivity(sdkActivity, sdkActivity.intent) {
    private val elementsManager: IElementsManager =
        ReplaceableUIManager.getInterfaceEvent(interfaceId).elementsManager()
    private var eventId: String? = interfaceId

    /**
     * Gives the event the hosting SdkActivity before any forwarded callback can reach it.
     */
    init {
        var event = ReplaceableUIManager.getInterfaceEvent(interfaceId)
        if (event is BaseActivityComboUIEvent<*>) {
            event.setActivity(sdkActivity)
        }
    }

    protected fun findElementById(elementId: String): ComboElement? {
        return elementsManager.getElement(elementId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        getBaseActivityComboUIEvent()?.run {
            onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The base teardown runs first, then the event is told the activity was destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        getBaseActivityComboUIEvent()?.run {
            onDestroyed()
        }
    }

    /**
     * Back presses go only to the event; the code and clearTop arguments are not used and super is
     * not called.
     */
    override fun onBackPressed(code: Boolean, clearTop: Boolean) {
        getBaseActivityComboUIEvent()?.run {
            onBackPressed()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getBaseActivityComboUIEvent(): BaseActivityComboUIEvent<out IUILifecycle>? {
        val event = eventId?.let { ReplaceableUIManager.getInterfaceEvent(it) }
        return event as? BaseActivityComboUIEvent<out IUILifecycle>
    }

    override fun comboUIEvent(): Boolean {
        return true
    }
}
