/*
 * Mixed helpers for the SDK: input checks, hiding the keyboard, reading streams and text tables,
 * loading and applying fonts, and the request signature. Fonts go through createTypeface, which
 * caches each Typeface by path under a lock. applyFont walks a view tree recursively with one
 * loaded typeface. sign and signNew both lead to hmacSign, which builds sorted key=value text,
 * writing non-string values with GsonUtils. It then writes the HMAC as hex with toHex, the same
 * routine MD5Utils uses.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tools {

    /**
     * The pattern is anchored at both ends and matched whole, so "10000000000" passes but 12
     * digits, spaces or a country prefix fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** Typefaces already loaded, by path: loading a font file is slow and every screen asks. */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private Tools() {
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /** Removes every match of regEx from the text. */
    public static String stringFilter(String text, String regEx) {
        // regEx is a regular expression, compiled on each call, not literal text: "[^0-9]" turns
        // "a1b2" into "12".
        return Pattern.compile(regEx).matcher(text).replaceAll("");
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // Without a focused view, the decor view's token is used; it belongs to the same window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard whether it was shown explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readByIs(InputStream in) throws IOException {
        // The finally closes the stream even when reading fails, so the caller hands the stream
        // over to this method.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once at the end, so a UTF-8 character split across two
            // 4096-byte reads stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Reads a text table, a flat JSON object of key -> text, from the file at filePath when it
     * exists, else from the asset at assetPath. Returns null when neither can be read.
     */
    public static Map<String, String> parseS(Context context, String filePath, String assetPath) {
        String json = null;
        try {
            // A file at filePath takes precedence. A null filePath, a missing file or a directory
            // falls back to the asset.
            File file = filePath == null ? null : new File(filePath);
            if (file != null && file.isFile()) {
                json = readByIs(new FileInputStream(file));
            } else {
                json = readByIs(context.getAssets().open(assetPath));
            }
            JSONObject object = new JSONObject(json);
            // ConcurrentHashMap refuses null values, hence the isNull check before each put.
            Map<String, String> strings = new ConcurrentHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!object.isNull(key)) {
                    // Android's getString coerces a non-string value to text, so the number 3
                    // becomes "3".
                    strings.put(key, object.getString(key));
                }
            }
            return strings;
        } catch (IOException | JSONException e) {
            LogUtils.w("text table not read: " + filePath + " / " + assetPath, e);
            return null;
        }
    }

    /**
     * Loads the font at path: a file when one exists there, else an asset of that name. Returns
     * null for an empty path; a font that cannot be loaded throws.
     */
    public static Typeface createTypeface(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The lock is held while a font loads, so two threads asking for the same path load it
        // only once; a thread asking for a different path waits too.
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(path);
            if (typeface == null) {
                // A path naming an existing file is read from storage; otherwise it is taken as an
                // asset path.
                if (new File(path).isFile()) {
                    typeface = Typeface.createFromFile(path);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                }
                // Only fonts that load are cached. A load that throws leaves no entry, so the next
                // call tries again.
                TYPEFACES.put(path, typeface);
            }
            return typeface;
        }
    }

    public static void applyFont(View root, String path, Typeface typeface) {
        applyFont(root, path, typeface, Collections.<Integer>emptyList());
    }

    /**
     * Sets the typeface on every TextView (and so EditText and Button) in the tree under root,
     * except views whose id is in ignoreIds. A null typeface is loaded from path.
     */
    public static void applyFont(View root, String path, Typeface typeface, List<Integer> ignoreIds) {
        if (root == null) {
            return;
        }
        if (typeface == null) {
            // The font is loaded once here, so the recursion below passes this typeface on and
            // does no cache lookup for each view.
            typeface = createTypeface(root.getContext(), path);
            if (typeface == null) {
                return;
            }
        }
        // An ignored ViewGroup skips its whole subtree, not just itself.
        if (ignoreIds != null && ignoreIds.contains(root.getId())) {
            return;
        }
        // A TextView is never a ViewGroup, so at most one branch applies; other views are left
        // unchanged.
        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            // Keeps a bold or italic style the view already has.
            Typeface current = textView.getTypeface();
            // The two-argument setTypeface turns on fake bold or skew when the new typeface lacks
            // the requested style.
            textView.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), path, typeface, ignoreIds);
            }
        }
    }

    /**
     * The request signature, the same rule as {@link #signNew}.
     */
    public static String sign(Map<String, ?> params, String key) {
        return hmacSign(params, key);
    }

    /**
     * The request signature that the server checks:
     * <ol>
     * <li>take every entry except the one named "sign" and those whose value is null;</li>
     * <li>sort them by key (String order, as a TreeMap does);</li>
     * <li>write each as {@code key=value} and join them with "&amp;"; a String value is written
     * as it is, any other value as its JSON text (1 -> "1", true -> "true", a map -> "{...}");</li>
     * <li>HMAC-SHA256 over the UTF-8 bytes of that text, keyed with the UTF-8 bytes of key
     * (the app key);</li>
     * <li>the result is the 64 lower-case hex digits of the MAC.</li>
     * </ol>
     * For example {app_id=1, device="d", data="x"} signs "app_id=1&amp;data=x&amp;device=d".
     * The params map is not changed. Without a key nothing can be signed: the result is "" and
     * the server refuses the request.
     */
    public static String signNew(Map<String, ?> params, String key) {
        return hmacSign(params, key);
    }

    private static String hmacSign(Map<String, ?> params, String key) {
        if (key == null || key.isEmpty()) {
            LogUtils.e("no app key to sign the request with");
            return "";
        }
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys by String.compareTo, which compares UTF-16 code units, so
        // "Z" sorts before "a". Sorting a copy leaves params untouched.
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            // A null value drops its key entirely, so {a=1, b=null} signs "a=1"; an empty string
            // is kept and writes "b=".
            if ("sign".equals(entry.getKey()) || value == null) {
                continue;
            }
            // The separator goes before every entry written except the first, so skipped entries
            // leave no leading or doubled "&".
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=')
                    .append(value instanceof String ? (String) value : GsonUtils.toString(value));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // HmacSHA256 gives 32 bytes, so toHex returns 64 digits.
            return toHex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Every Java and Android runtime provides HmacSHA256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Package-private so MD5Utils can use it. Each byte becomes two lower-case digits, high nibble
     * first. The & 0xf masks undo sign extension, so the byte -1 gives "ff".
     */
    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
