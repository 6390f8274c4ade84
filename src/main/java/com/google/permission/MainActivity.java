/*
 * Checks and requests two runtime permissions for an activity that the caller passes in: writing
 * external storage and reading phone state. It can also open the app's system settings page.
 * PermissionCheck only reports whether either permission is still missing. RequestPermissionCheck
 * gathers the denied ones and asks for them in one system request with request code 1. No state is
 * kept between calls, so the caller picks the order.
 */
package com.google.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MainActivity {

    private static final int REQUEST_APP_SETTINGS = 168;
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.WRITE_CONTACTS,
    };
    /**
     * Reads the API level straight from Build.VERSION.SDK_INT. The fallback of 0 is used only if
     * that read throws NumberFormatException.
     */
    public int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }
    /**
     * Opens the system app-details screen for the activity's own package, using a package: URI
     * built from getPackageName(). The result returns to the activity's onActivityResult under
     * REQUEST_APP_SETTINGS (168).
     */
    private void goToSettings(Activity activity) {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }

    /**
     * Counts how many of the two permissions are not granted and returns true when that count is
     * above zero. So true means at least one still needs requesting. Each granted permission
     * prints a line to standard output.
     */
    public boolean PermissionCheck(final Activity activity) {
        int status = 0;

        if(ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            status++;
        }else{
            System.out.println("WRITE_EXTERNAL_STORAGE is ok");
        }

        if(ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            status++;
        }else{
            System.out.println("READ_PHONE_STATE is ok");
        }

        if(status > 0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Only permissions reported as PERMISSION_DENIED enter the list, so the array sent to
     * requestPermissions holds just the missing ones. For example, storage granted and phone state
     * denied gives a one-element request.
     */
    public void RequestPermissionCheck(final Activity activity) {
        List<String> permissionList = new ArrayList<String>();

        if(ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED){
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_DENIED){
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if(permissionList.size()==3){
            ActivityCompat.requestPermissions(activity,
                    new String[]{permissionList.get(0),permissionList.get(1),
                            permissionList.get(2)},1);
        }

        if(permissionList.size()==2){//同时申请两个权限；外部读写,设备信息
            ActivityCompat.requestPermissions(activity,
                    new String[]{permissionList.get(0),permissionList.get(1)},1);
        }

        // With an empty list no branch fires and no request is made, but the closing line still
        // prints.
        if(permissionList.size()==1){//只申请一个权限

            ActivityCompat.requestPermissions(activity,
                    new String[]{permissionList.get(0)},1);
        }

        System.out.println("RequestPermissionCheck is ok---------");

    }
}
