/*
 * Runs a dynamic share through BiliSharePlatform, with the target app faked in Robolectric's
 * package manager. setUp puts the client id and secret in this app's metadata. It installs
 * tv.danmaku.bili with an activity that answers ACTION_SEND for any type, creates an image file,
 * and records each ShareManager outcome as a string. A share starts ShareTransFormActivity, which
 * starts the app for a result; the result then reaches the listener.
 */
package com.landaren.sora.share.bilibili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bilibili.bplus.followingshare.ShareTransFormActivity;
import com.landaren.sora.share.core.DynamicAction;
import com.landaren.sora.share.core.ShareData;
import com.landaren.sora.share.core.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** A Bilibili dynamic through BiliSharePlatform, the Bilibili app, and ShareManager. */
@RunWith(RobolectricTestRunner.class)
public class BiliSharePlatformTest {

    private final List<String> outcomes = new ArrayList<>();
    private Application app;
    private Activity activity;
    private ShadowPackageManager pm;
    private Bundle metaData;
    private String image;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pm = shadowOf(app.getPackageManager());
        metaData = new Bundle();
        metaData.putString("BiliShareClientID", "cid");
        metaData.putString("BiliShareClientSecret", "secret");
        pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        PackageInfo bili = new PackageInfo();
        bili.packageName = "tv.danmaku.bili";
        pm.installPackage(bili);
        ComponentName shareScreen = new ComponentName("tv.danmaku.bili", "tv.danmaku.bili.Share");
        pm.addActivityIfNotPresent(shareScreen);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(shareScreen, filter);
        File file = new File(app.getCacheDir(), "shot.png");
        // The file must exist; the missing-image case below uses a path next to it that does not.
        assertTrue(file.createNewFile());
        image = file.getPath();
        ShareManager.INSTANCE.setListener(new ShareManager.Listener() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }

            @Override
            public void onFailure(int code, String msg) {
                outcomes.add(code + " " + msg);
            }

            @Override
            public void onUninstalled() {
                outcomes.add("uninstalled");
            }
        });
    }

    private void share(String... images) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, images);
        // The text "hello", the image paths and the topic id "topic-1" are what the expected
        // extras below come from.
        new BiliSharePlatform().share(activity, "6", new ShareData(new DynamicAction("hello", list, "topic-1")));
    }

    /** The Bilibili app answers the share screen that BiliSharePlatform started. */
    private Intent answer(int resultCode) {
        // Robolectric only records starts, so the share screen is built from the recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareTransFormActivity.class.getName(), started.getComponent().getClassName());
        ShareTransFormActivity screen = Robolectric.buildActivity(ShareTransFormActivity.class, started).setup().get();
        ShadowActivity.IntentForResult toApp = shadowOf(screen).getNextStartedActivityForResult();
        // Null when the screen did not start the app; otherwise the given result code is delivered
        // to the screen as the app's answer.
        if (toApp != null) {
            shadowOf(screen).receiveResult(toApp.intent, resultCode, null);
        }
        assertTrue(screen.isFinishing());
        // Returns the intent sent to the app, or the share-screen intent when none was sent.
        return toApp == null ? started : toApp.intent;
    }

    @Test
    public void aDynamicReachesTheBilibiliApp() {
        share(image);
        Intent toApp = answer(Activity.RESULT_OK);
        assertEquals(Collections.singletonList("success"), outcomes);
        assertEquals("tv.danmaku.bili", toApp.getPackage());
        assertEquals("hello", toApp.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("cid", toApp.getStringExtra("share_biz_client_id"));
        assertEquals("topic-1", toApp.getStringExtra("share_biz_topic_id"));
        // With no bypass entry, the package extra is this app's own package name.
        assertEquals(app.getPackageName(), toApp.getStringExtra("share_biz_package"));
    }

    @Test
    public void cancelFailuresAndAMissingAppReachShareManager() {
        // shared in another package's name, and cancelled in the app
        metaData.putString("BiliSharePackageNameByPass", "com.other.game");
        share(image);
        assertEquals("com.other.game", answer(Activity.RESULT_CANCELED).getStringExtra("share_biz_package"));
        // an image that is not there
        share(image + ".gone");
        answer(Activity.RESULT_OK);
        // no client secret in the manifest
        metaData.remove("BiliShareClientSecret");
        share(image);
        // With the app removed, the next share ends as uninstalled.
        pm.deletePackage("tv.danmaku.bili");
        share(image);

        // There are exactly four outcomes for four shares, so each share reports once, in call
        // order. Code -1 marks the missing image and -2 the missing secret.
        assertEquals(4, outcomes.size());
        assertEquals("cancel", outcomes.get(0));
        assertEquals("-1 no image at " + image + ".gone", outcomes.get(1));
        assertEquals("-2 bili share clientSecret null", outcomes.get(2));
        assertEquals("uninstalled", outcomes.get(3));
    }
}
