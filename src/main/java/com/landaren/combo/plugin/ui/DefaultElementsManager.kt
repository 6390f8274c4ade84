/*
 * Stores elements in a LinkedHashMap keyed by element id, so a re-registered id replaces the old
 * element but keeps its first position. interfaceId only names the UI in the lookup error.
 */
package com.landaren.combo.plugin.ui

/**
 * The elements of the UI called interfaceId, kept in memory.
 */
class DefaultElementsManager(private val interfaceId: String) : IElementsManager {

    private val elements = LinkedHashMap<String, ComboElement>()

    override fun registerElement(element: ComboElement) {
        elements[element.id] = element
    }

    override fun getElement(id: String): ComboElement =
        elements[id] ?: throw NoSuchElementException("$interfaceId has no element $id")
}
