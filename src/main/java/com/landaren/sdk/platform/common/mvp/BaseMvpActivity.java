/*
 * Base for SDK pages that own a presenter. Each constructor asks the subclass for it through
 * getPresenter right after the base page is built. onDestroy passes the destruction on to the
 * presenter so that its requests stop.
 */
package com.landaRen.sdk.platform.common.mvp;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;

/**
 * A page (the model SdkActivity hosts) with a presenter that does its work. The presenter is made
 * while the page is built, before the subclass's own fields and init code, which may use it.
 *
 * @param <P> the page's presenter
 */
public abstract class BaseMvpActivity<P extends BaseMvpPresenter<?, ?>> extends BaseActivity {

    protected P mPresenter;

    public BaseMvpActivity(SdkActivity sdkActivity) {
        super(sdkActivity);
        mPresenter = getPresenter();
    }

    /**
     * With the Intent the page was opened with: its back_model becomes the page to go back to.
     */
    public BaseMvpActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        mPresenter = getPresenter();
    }

    /**
     * Runs inside the base constructor, so it must not rely on the subclass's own fields, which
     * are still unset at that point.
     */
    protected abstract P getPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
