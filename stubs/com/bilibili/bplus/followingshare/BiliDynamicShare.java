/*
 * Stand-in for the Bilibili share SDK's entry (com.bilibili.bplus.followingshare.BiliDynamicShare):
 * a dynamic is shared by ShareTransFormActivity, which hands it to the Bilibili app on the device
 * and tells the outcome to the listener held here in shareCallBack. Nothing leaves the device.
 */
package com.bilibili.bplus.followingshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bilibili.bplus.followingshare.api.entity.AppInfo;
import com.bilibili.bplus.followingshare.api.entity.MediaRequest;

public final class BiliDynamicShare {

    /** The Bilibili apps that take a dynamic, by package name. */
    private static final String[] APP_PACKAGES = {"tv.danmaku.bili", "com.bilibili.app.blue", "com.bilibili.app.in"};

    private static final BiliDynamicShare INSTANCE = new BiliDynamicShare();

    /** The listener of the share under way. */
    private DynamicShareListener shareCallBack;

    private BiliDynamicShare() {
    }

    public static BiliDynamicShare getInstance() {
        return INSTANCE;
    }

    /** Whether a Bilibili app that takes dynamics is installed. */
    public static boolean hasSupportShareApp(Context context) {
        return installedApp(context) != null;
    }

    static String installedApp(Context context) {
        for (String pkg : APP_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
                // try the next one
            }
        }
        return null;
    }

    /** Shares the request as a dynamic of this app; the outcome reaches listener. */
    public static void shareMedia(Activity activity, MediaRequest request, DynamicShareListener listener, AppInfo appInfo) {
        synchronized (INSTANCE) {
            INSTANCE.shareCallBack = listener;
        }
        Intent intent = new Intent(activity, ShareTransFormActivity.class);
        intent.putExtra("share_publish", true);
        intent.putExtra("share_description", request.getInputContent());
        intent.putExtra("share_images", request.getLocalImages());
        intent.putExtra("share_from", request.getFrom());
        intent.putExtra("share_biz_client_id", appInfo.getClientId());
        intent.putExtra("share_biz_client_secret", appInfo.getSecret());
        intent.putExtra("share_biz_topic_id", appInfo.getTopicId());
        intent.putExtra("share_biz_package", activity.getPackageName());
        intent.putExtra("share_biz_app_name", getApplicationName(activity));
        intent.putExtra("share_type", 1);
        activity.startActivity(intent);
    }

    /** The app's label as the launcher shows it. */
    public static String getApplicationName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /** The listener of the share under way, which only one outcome may reach. */
    synchronized DynamicShareListener takeCallback() {
        DynamicShareListener listener = shareCallBack;
        shareCallBack = null;
        return listener;
    }
}
