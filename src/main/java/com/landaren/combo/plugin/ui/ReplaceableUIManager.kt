/*
 * Keeps one event per interface id in a HashMap and is where UIs are shown. showUserInterface
 * calls the event's onShowRequested, adds the event to UIStack when its presenter asks, and then
 * calls show. Once a game-drawn BridgeProxyUIEvent is registered, it keeps its id against later
 * default registrations, which receive its elements manager instead. The SDK's elements therefore
 * land on the game's UI. Toasts reuse the same path through the Common.Toast id when such a UI
 * exists.
 */
package com.landaren.combo.plugin.ui

import android.util.Log
import com.landaren.combo.support.ToastUtils

/**
 * The replaceable UIs by id ("Login.PhoneLogin", "Common.Alert", ...). The SDK registers its own
 * (default) UI for an id with its elements, then shows and closes it by id.
 */
object ReplaceableUIManager {

    private const val TAG = "combo"
    private const val TOAST_ID = "Common.Toast"

    private val events = HashMap<String, AbstractComboUIEvent<out IUILifecycle>>()

    /** Whether a UI drawn by the game (a [BridgeProxyUIEvent]) has been registered. */
    var hasRegisterPluginUi = false
        private set

    /**
     * Registers event as the UI of its id, replacing the one before unless that is drawn by the
     * game. Returns the elements manager of the UI that will be shown for the id, where the caller
     * registers the elements.
     */
    fun registerDefaultInterfaceImpl(event: AbstractComboUIEvent<out IUILifecycle>): IElementsManager {
        val current = events[event.interfaceId]
        if (current is BridgeProxyUIEvent && event !is BridgeProxyUIEvent) {
            return current.elementsManager()
        }
        if (event is BridgeProxyUIEvent) {
            // Only ever set to true here, and never reset.
            hasRegisterPluginUi = true
        }
        events[event.interfaceId] = event
        return event.elementsManager()
    }

    /** The UI registered for interfaceId, or [UIStack.EMPTY_EVENT] when there is none. */
    fun getInterfaceEvent(interfaceId: String): AbstractComboUIEvent<out IUILifecycle> =
        events[interfaceId] ?: UIStack.EMPTY_EVENT

    fun showUserInterface(interfaceId: String) {
        val event = events[interfaceId]
        if (event == null) {
            Log.w(TAG, "no UI registered for $interfaceId")
            return
        }
        // Called before show, so an activity-based event knows a screen is on the way before show
        // starts one.
        event.onShowRequested()
        if (event.lifecyclePresenter.needTraceUIStack()) {
            UIStack.add(event)
        }
        event.show()
    }

    /** Closes the UI of interfaceId; an id with nothing registered is ignored. */
    fun closeUserInterface(interfaceId: String) {
        events[interfaceId]?.closeUI()
    }

    /** Shows text through the "Common.Toast" UI, or as a plain toast when none is registered. */
    fun showToast(text: String?) {
        val event = events[TOAST_ID]
        if (event == null) {
            ToastUtils.show(text)
            return
        }
        // The notice element is re-registered on each toast under the same id, replacing the
        // previous text.
        event.elementsManager().registerElement(
            ComboElementFactory.baseElement("$TOAST_ID.Notice", { _, _ -> }, text, true, null)
        )
        showUserInterface(TOAST_ID)
    }
}
