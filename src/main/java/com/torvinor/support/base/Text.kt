/*
 * Each constant equals the number in its name: SIZE_28 is 28 design pixels, or 14 where a caller
 * halves it for sp.
 */
package com.torvinor.support.base

/**
 * Text sizes in design pixels, for ScreenUtils.getDesignPx / getPx (halved where a caller wants sp).
 */
object Text {
    val SIZE_16 = 16
    val SIZE_18 = 18
    val SIZE_20 = 20
    val SIZE_22 = 22
    val SIZE_24 = 24
    val SIZE_26 = 26
    val SIZE_28 = 28
    val SIZE_38 = 38
    val SIZE_42 = 42
}
