/*
 * Calls ShareModule.invoke with share_share requests and follows each one through the
 * storage-permission request, the share screen shown as an AlertDialog, and the Intent sent to the
 * target app. setUp installs a package with an activity that accepts ACTION_SEND for any type, so
 * platform 3 counts as installed. Every answer to the game goes through the listener, which
 * requires the share_share name and parses the result as JSON. Tests press dialog buttons and then
 * idle the main looper so that results and started activities can be read.
 */
package com.torvinor.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.base.SDKConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** A share asked for by the game, through ShareModule, ShareSDK and the target app. */
@RunWith(RobolectricTestRunner.class)
public class ShareModuleTest {

    /**
     * The two storage permissions granted to the share flow.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final List<JSONObject> results = new ArrayList<>();
    private final ShareModule share = ShareModule.Companion.getInstance();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKConfig.Companion.getInstance().setActivity(activity);
        // Any other function name, or a result that is not JSON, fails the test from inside the
        // callback.
        FrameworkHandler.Companion.getInstance().setListener((funcName, result) -> {
            assertEquals("share_share", funcName);
            try {
                results.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(result, e);
            }
        });
        share.appOnCreate(app);
        // WeChat is installed, with a share screen
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        pm.installPackage(wechat);
        ComponentName shareScreen = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareImgUI");
        pm.addActivityIfNotPresent(shareScreen);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(shareScreen, filter);
    }

    /**
     * Idles first because the share dialog is posted to the main looper; returns the most recent
     * dialog Robolectric saw.
     */
    private AlertDialog shareScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShareAsksForStorageThenReachesTheTargetApp() throws Exception {
        share.invoke("share_share", "{\"platform\":3,\"type\":3,\"title\":\"T\",\"content\":\"hello\",\"url\":\"https://a.example/x\"}");
        // Without storage permission, the share stops at a permission request with code 100325 and
        // reports nothing yet.
        assertEquals(100325, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(results.isEmpty());

        shadowOf(app).grantPermissions(STORAGE);
        // Grants the permissions, then delivers the result with both codes 0,
        // PackageManager.PERMISSION_GRANTED, to resume the share.
        share.onRequestPermissionsResult(100325, STORAGE, new int[]{0, 0});
        click(shareScreen(), AlertDialog.BUTTON_POSITIVE);

        JSONObject result = results.get(0);
        assertEquals(0, result.getInt("ret"));
        // The result repeats the requested platform and type.
        assertEquals(3, result.getJSONObject("data").getInt("platform"));
        assertEquals(3, result.getJSONObject("data").getInt("type"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The text extra joins content and url with a newline, and the title becomes the subject.
        assertEquals("hello\nhttps://a.example/x", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void cancelFailureAndMissingAppsReachTheGame() throws Exception {
        // Granted up front so each share goes straight to its screen or its error.
        shadowOf(app).grantPermissions(STORAGE);
        // cancelled on the share screen
        share.invoke("share_share", "{\"platform\":3,\"type\":1,\"content\":\"c\"}");
        // The negative button gives SHARE_SHARE_CANCEL.
        click(shareScreen(), AlertDialog.BUTTON_NEGATIVE);
        // Twitter needs no client check, but has no app to share through
        share.invoke("share_share", "{\"platform\":4,\"type\":1,\"content\":\"c\"}");
        click(shareScreen(), AlertDialog.BUTTON_POSITIVE);
        // Facebook must be installed to be offered
        share.invoke("share_share", "{\"platform\":8,\"type\":1,\"content\":\"c\"}");
        // Platform 12 and a request with no platform both end as SHARE_SHARE_FAILED.
        share.invoke("share_share", "{\"platform\":12,\"type\":1}");
        share.invoke("share_share", "{\"type\":1}");

        // Results arrive in call order, one per share, so index i matches the i-th call above.
        int[] expected = {ShareResult.SHARE_SHARE_CANCEL, ShareResult.SHARE_SHARE_FAILED, ShareResult.SHARE_SHARE_NOT_INSTALLED,
                ShareResult.SHARE_SHARE_FAILED, ShareResult.SHARE_SHARE_FAILED};
        assertEquals(expected.length, results.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(results.get(i).toString(), expected[i], results.get(i).getInt("ret"));
        }
        assertEquals(4, results.get(1).getJSONObject("data").getInt("platform"));
        // The not-installed result carries no data object.
        assertFalse(results.get(2).has("data"));
        // No share reached any app, including the confirmed platform 4 share, which had no app to
        // receive it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
