package com.landaRen.sdk.platform.common.mvp;

/**
 * The model of a page: the requests its presenter makes (the request sets of ApiContract extend
 * this).
 */
public interface BaseMvpModel {
}
