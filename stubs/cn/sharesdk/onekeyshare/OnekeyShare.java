/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare): the share screen
 * for one platform. It shows the content with a share and a cancel button; share hands the
 * content to the platform, cancel (or back) ends with onCancel.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mob.MobSDK;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private String platformName;
    private boolean disappearShareToast;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setPlatform(String platformName) {
        this.platformName = platformName;
    }

    /** True hides the toast that otherwise tells of a finished share. */
    public void setDisappearShareToast(boolean disappear) {
        this.disappearShareToast = disappear;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public PlatformActionListener getCallback() {
        return callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null || !MobSDK.isPolicyGranted()) {
            if (callback != null) {
                callback.onError(platform, Platform.SHARE, new IllegalStateException(platform == null
                        ? "platform not set up: " + platformName : "privacy policy not accepted"));
            }
            return;
        }
        final Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        final PlatformActionListener outcome = new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                if (!disappearShareToast) {
                    Toast.makeText(context, p.getName() + ": OK", Toast.LENGTH_SHORT).show();
                }
                if (callback != null) {
                    callback.onComplete(p, action, result);
                }
            }

            @Override
            public void onError(Platform p, int action, Throwable throwable) {
                if (callback != null) {
                    callback.onError(p, action, throwable);
                }
            }

            @Override
            public void onCancel(Platform p, int action) {
                if (callback != null) {
                    callback.onCancel(p, action);
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(platformName)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        platform.share(context, params, outcome);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        outcome.onCancel(platform, Platform.SHARE);
                    }
                })
                .show();
    }
}
