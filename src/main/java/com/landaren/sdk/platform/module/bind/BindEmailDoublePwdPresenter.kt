package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter

/**
 * Presenter of the double-password email bind page. The page only shows its form and starts no
 * request, so this presenter holds the email-bind model and adds nothing to the base.
 */
class BindEmailDoublePwdPresenter(activity: BindEmailDoublePwdActivity) :
    BaseMvpPresenter<BindEmailDoublePwdActivity, BindEmailModel>(activity, BindEmailModel())
