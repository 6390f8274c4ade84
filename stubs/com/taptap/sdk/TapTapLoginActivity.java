/*
 * Part of the TapTap login stand-in: the screen where a player signs in to TapTap with a nickname
 * and lets the game use the account. The nickname names the TapTap account (kid is derived from
 * it, so the same nickname is the same account); mac_key is a fresh secret for each login. Back
 * cancels. Nothing leaves the device.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class TapTapLoginActivity extends Activity {

    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_KID = "kid";
    static final String EXTRA_MAC_KEY = "mac_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("TapTap");
        root.addView(title);
        final EditText name = new EditText(this);
        name.setHint("TapTap nickname");
        root.addView(name);
        Button authorize = new Button(this);
        authorize.setText("Authorize");
        authorize.setOnClickListener(v -> authorize(name.getText().toString().trim()));
        root.addView(authorize);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(cancel);
        setContentView(root);
        // without a client id the app is not registered with TapTap and nothing can be authorized
        authorize.setEnabled(!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_CLIENT_ID)));
    }

    private void authorize(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_NAME, nickname);
        data.putExtra(EXTRA_KID, "tap-" + sha256(nickname).substring(0, 16));
        data.putExtra(EXTRA_MAC_KEY, UUID.randomUUID().toString().replace("-", ""));
        setResult(RESULT_OK, data);
        finish();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
