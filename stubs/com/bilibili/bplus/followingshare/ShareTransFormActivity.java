/*
 * Stand-in for the Bilibili share SDK's ShareTransFormActivity
 * (com.bilibili.bplus.followingshare.ShareTransFormActivity): it checks the dynamic in its
 * extras, hands it to the Bilibili app's share screen, and tells BiliDynamicShare's listener
 * what the app answered (OK success, CANCELED cancel); a dynamic that cannot be handed over
 * fails at once.
 */
package com.bilibili.bplus.followingshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareTransFormActivity extends Activity {

    private static final int REQUEST_SHARE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(toApp(getIntent()), REQUEST_SHARE);
        } catch (Exception e) {
            finishWith(Activity.RESULT_FIRST_USER, e.getMessage());
        }
    }

    private Intent toApp(Intent extras) {
        if (TextUtils.isEmpty(extras.getStringExtra("share_biz_client_id"))
                || TextUtils.isEmpty(extras.getStringExtra("share_biz_client_secret"))) {
            throw new IllegalArgumentException("no client id or secret");
        }
        String app = BiliDynamicShare.installedApp(this);
        if (app == null) {
            throw new IllegalStateException("no Bilibili app");
        }
        ArrayList<Uri> images = new ArrayList<>();
        String[] paths = extras.getStringArrayExtra("share_images");
        for (String path : paths == null ? new String[0] : paths) {
            if (!new File(path).isFile()) {
                throw new IllegalArgumentException("no image at " + path);
            }
            images.add(Uri.fromFile(new File(path)));
        }
        String text = extras.getStringExtra("share_description");
        if (TextUtils.isEmpty(text) && images.isEmpty()) {
            throw new IllegalArgumentException("nothing to share");
        }
        Intent intent = new Intent(images.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND)
                .setPackage(app)
                .setType(images.isEmpty() ? "text/plain" : "image/*")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtras(extras);
        if (images.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
        } else if (images.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        }
        if (getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            throw new IllegalStateException(app + " has no share screen");
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            finishWith(resultCode, "Bilibili answered " + resultCode);
        }
    }

    private void finishWith(int resultCode, String failure) {
        DynamicShareListener listener = BiliDynamicShare.getInstance().takeCallback();
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onSuccess();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancel();
            } else {
                listener.onFailure(failure);
            }
        }
        finish();
    }
}
