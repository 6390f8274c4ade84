/*
 * Checks that MainActivity reports the platform SDK level and handles two permissions: write
 * external storage and read phone state, always asked for in that order. PermissionCheck returns
 * true while at least one of them is denied. RequestPermissionCheck asks only for those still
 * denied, so granting them one by one shrinks the request until the check turns false.
 */
package com.google.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void checksAndRequestsOnlyTheDeniedPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        MainActivity check = new MainActivity();
        assertEquals(Build.VERSION.SDK_INT, check.getSDKVersionNumber());

        assertTrue(check.PermissionCheck(activity));
        check.RequestPermissionCheck(activity);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                shadow.getLastRequestedPermission().requestedPermissions);

        // After this grant only read phone state is missing, so the request drops to that one
        // entry and the check still reports a denial.
        shadow.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        check.RequestPermissionCheck(activity);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertTrue(check.PermissionCheck(activity));

        shadow.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(check.PermissionCheck(activity));
    }
}
