package com.landaren.combo.plugin.ui

/**
 * The elements of one replaceable UI, by element id.
 */
interface IElementsManager {

    /** Adds the element, replacing one registered earlier under the same id. */
    fun registerElement(element: ComboElement)

    /** The element registered under id; throws NoSuchElementException when there is none. */
    fun getElement(id: String): ComboElement
}
