package com.landaRen.sdk.platform.callback;

/**
 * The pay results of an order placed for a cloud game; they arrive as those of {@link PayCallback}.
 */
public interface CloudPayCallback extends PayCallback {
}
