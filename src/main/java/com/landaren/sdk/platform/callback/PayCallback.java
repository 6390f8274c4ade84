/*
 * Receives how a payment ended: success with the order id, failure, user cancel, or an unknown
 * outcome. All but the last carry the pay platform type.
 */
package com.landaRen.sdk.platform.callback;

import java.util.Map;

/**
 * The end of a payment. type is the pay platform (1 Alipay, 2 WeChat, 3 Huabei), 0 when the
 * payment ended before one was chosen.
 */
public interface PayCallback {

    /**
     * @param userData the game's login data of the account, refreshed when a guest bound a phone
     *                 to pay; empty otherwise
     */
    void onSuccess(int type, String orderId, Map<String, Object> userData);

    void onFailed(int type, String msg);

    void onCancel(int type, String msg);

    /** The outcome could not be learned. */
    void onUnknown(String msg);
}
