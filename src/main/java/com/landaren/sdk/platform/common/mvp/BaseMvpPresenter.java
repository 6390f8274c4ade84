/*
 * Holds a page and its model for presenter subclasses and collects their request subscriptions in
 * one CompositeSubscription. It also hands real-name flows a callback that ignores both outcomes.
 */
package com.landaRen.sdk.platform.common.mvp;

import rx.subscriptions.CompositeSubscription;

import com.landaRen.sdk.platform.callback.RealNameCallback;

/**
 * The presenter of a BaseMvpActivity page: it runs the page's requests through its model and
 * keeps their subscriptions, which end when the page is destroyed.
 *
 * @param <T> the page
 * @param <M> the page's model
 */
public class BaseMvpPresenter<T, M extends BaseMvpModel> {

    protected T mActivity;
    protected M mModel;
    /**
     * Subclasses add each request's subscription here so that onDestroy can end them all at once.
     */
    protected CompositeSubscription compositeSubscription = new CompositeSubscription();

    public BaseMvpPresenter(T activity, M model) {
        this.mActivity = activity;
        this.mModel = model;
    }

    /**
     * The callback to hand RealNameManager when the page sends the new account to real-name
     * verification. That flow reports the login result itself, so the callback adds nothing.
     */
    protected RealNameCallback goRealNameCallback() {
        return new RealNameCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
            }
        };
    }

    /** Called by the page's onDestroy: requests still under way are dropped. */
    public void onDestroy() {
        // Once unsubscribed, a CompositeSubscription also unsubscribes anything added later, so
        // this presenter cannot run new requests after the page is destroyed.
        compositeSubscription.unsubscribe();
    }
}
