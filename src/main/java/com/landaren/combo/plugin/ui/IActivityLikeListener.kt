/*
 * BaseActivityComboUIEvent forwards back press, destruction and activity results here, and the
 * result intent may be null.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * What the screen of a [BaseActivityComboUIEvent] reports back to the code that registered it.
 */
interface IActivityLikeListener {

    fun onBackPressed()

    fun onDestroyed()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
