package com.landaren.combo.plugin.ui

import rx.subscriptions.CompositeSubscription

/**
 * Base of the presenters behind the SDK's own replaceable screens; currentInterfaceId is the id
 * of the event the presenter serves, so it can close that UI.
 */
open class BaseInterfacePresenter(val currentInterfaceId: String) : IUILifecycle {

    /** The presenter's requests. */
    val compositeSubscription = CompositeSubscription()
}
