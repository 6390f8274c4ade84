package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.BaseInterfacePresenter

/**
 * The presenter of a common screen (an alert, a tip) whose buttons the caller handles: it has
 * nothing of its own beyond the base.
 */
class CommonPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId)
