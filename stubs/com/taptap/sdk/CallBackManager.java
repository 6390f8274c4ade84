/*
 * Stand-in for TapTap's CallBackManager (com.taptap.sdk.CallBackManager): the host activity hands
 * its activity results here, and the result of the TapTap login screen reaches the registered
 * callback.
 */
package com.taptap.sdk;

import android.content.Intent;

public interface CallBackManager {

    /** True when the result was the TapTap login screen's. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallBackManager create() {
            return new LoginCallBackManager();
        }
    }
}
