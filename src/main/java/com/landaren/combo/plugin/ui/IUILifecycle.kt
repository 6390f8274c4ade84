/*
 * ReplaceableUIManager asks needTraceUIStack before each show. The default true puts the event on
 * UIStack, while NONE returns false, so events that use NONE never affect when close listeners
 * run.
 */
package com.landaren.combo.plugin.ui

/**
 * The presenter behind a replaceable UI event, as the UI manager sees it.
 */
interface IUILifecycle {

    /**
     * Whether showing the UI puts its event on [UIStack], so that closing the last such UI tells
     * the stack's close listeners. A loading screen that hands over to another screen opts out.
     */
    fun needTraceUIStack(): Boolean = true

    /** For an event with no presenter (a toast, a tip): it never goes on the stack. */
    object NONE : IUILifecycle {
        override fun needTraceUIStack(): Boolean = false
    }
}
