/*
 * Tracks shown events in an ArrayList without duplicates and runs the close listeners when it
 * empties. remove notifies only when the event was on the stack and was the last one, and drop
 * removes without notifying. closeSelectUi notifies whenever the stack is already empty. Listeners
 * are kept for good, since none is removed here.
 */
package com.landaren.combo.plugin.ui

/**
 * The replaceable UIs on screen, in the order they were shown (only those whose presenter asks to
 * be traced). When the last one closes, the UI as a whole has been closed: the close listeners are
 * told (the SDK cancels a login still in progress). Used from the main thread.
 */
object UIStack {

    /**
     * The event of no UI: what ReplaceableUIManager gives for an id with nothing registered. It is
     * never shown, so it is never on the stack and removing it (as SdkActivity does when any of its
     * screens ends) changes nothing.
     */
    val EMPTY_EVENT: AbstractComboUIEvent<IUILifecycle> =
        object : AbstractComboUIEvent<IUILifecycle>("", DefaultElementsManager("")) {
            override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

            override fun show() {
            }

            override fun close() {
            }
        }

    private val events = ArrayList<AbstractComboUIEvent<*>>()
    private val closeListeners = ArrayList<() -> Unit>()

    fun registerCloseListener(listener: () -> Unit) {
        closeListeners.add(listener)
    }

    /** Puts a shown event on the stack (once). */
    fun add(event: AbstractComboUIEvent<*>) {
        if (!events.contains(event)) {
            events.add(event)
        }
    }

    /** Takes a closed event off the stack; taking off the last one tells the close listeners. */
    fun remove(event: AbstractComboUIEvent<*>) {
        // With A and B on the stack, removing A notifies no one. Removing B then empties the stack
        // and notifies, and removing B again does nothing.
        if (events.remove(event) && events.isEmpty()) {
            notifyClosed()
        }
    }

    /** Takes an event off the stack without telling anyone: its screen ended as the flow went on. */
    fun drop(event: AbstractComboUIEvent<*>) {
        events.remove(event)
    }

    /**
     * The account picker, a screen of its own outside the replaceable UIs, has closed: with no UI
     * on the stack (the picker handed over to none) the UI as a whole has been closed.
     */
    fun closeSelectUi() {
        if (events.isEmpty()) {
            notifyClosed()
        }
    }

    private fun notifyClosed() {
        // Iterates over a copy, so a listener that registers another listener while running does
        // not disturb the loop.
        for (listener in ArrayList(closeListeners)) {
            listener()
        }
    }
}
