/*
 * Holds the SDK's text table in a single shared instance. Lookups read whichever table was set
 * last, and a table is only ever replaced as a whole.
 */
package com.torvinor.support.base

/**
 * The texts and the switches the SDK reads. The text table is the one the SDK loads when it starts
 * or the game sets its language (InitManager.parseS hands it over); until then every text is its
 * own key.
 */
class BaseInfo private constructor() {

    /**
     * Volatile, so a table set on one thread is seen by getString on another.
     */
    @Volatile
    private var texts: Map<String, String> = emptyMap()

    fun setTexts(texts: Map<String, String>) {
        // The map is kept, not copied, so later changes the caller makes to it show up in
        // getString.
        this.texts = texts
    }

    /** The text for [key]; a key the table does not hold is given back as it is. */
    fun getString(key: String): String = texts[key] ?: key

    /** The game's switches (e.g. "email_register_hide" -> "true"); none is set in this build. */
    fun getConfig(): Map<String, String> = emptyMap()

    companion object {
        private val instance = BaseInfo()

        fun getInstance(): BaseInfo = instance
    }
}
