/*
 * Stand-in for JPush (cn.jpush.android.api.JPushInterface), kept in memory in the app's process:
 * the registration id, alias and tags of this device, and local notifications, which are shown
 * through Android's NotificationManager at their time. Tag results reach the app's
 * JPushMessageReceiver as a broadcast after the call returns, carrying the call's sequence.
 * Nothing leaves the device.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import cn.jpush.android.data.JPushLocalNotification;

public final class JPushInterface {

    private static final String TAG = "JPush";
    private static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static final String CHANNEL_ID = "jpush_local";

    /** A tag is empty, too long, has a character outside the rule, or there are too many. */
    private static final int ERROR_INVALID_TAGS = 6001;
    /** init has not run. */
    private static final int ERROR_NOT_INITIALIZED = 6013;

    private static final int MAX_TAG_BYTES = 40;
    private static final int MAX_TAGS = 1000;
    private static final Pattern TAG_RULE = Pattern.compile("[\\p{L}\\p{N}_+\\-.@#!$%:]+");

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> TAGS = new LinkedHashSet<>();
    /** Local notifications by id: pending ones with the runnable that shows them, shown ones with null. */
    private static final Map<Long, Runnable> LOCAL = new HashMap<>();

    private static boolean debugMode;
    private static Context appContext;
    private static String alias;

    private JPushInterface() {
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this device: its registration id is made once and kept across starts. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(appContext);
        if (!prefs.contains("registration_id")) {
            // The id is 19 hex characters of a random UUID, made on the device at once. The real
            // JPush gets its registration id from its servers after init, so there
            // getRegistrationID can return an empty string for a while.
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        log("init, registration id " + getRegistrationID(context));
    }

    /** The registration id, or "" before init. */
    public static synchronized String getRegistrationID(Context context) {
        return appContext == null ? "" : prefs(appContext).getString("registration_id", "");
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        // The alias is stored with no check and no result broadcast, unlike the real JPush, which
        // reports alias results to JPushMessageReceiver's onAliasOperatorResult with the call's
        // sequence.
        JPushInterface.alias = alias;
        log("alias " + alias + " (sequence " + sequence + ")");
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, tags, true, true);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, tags, false, true);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, tags, false, false);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        if (appContext != null) {
            TAGS.clear();
        }
        sendResult(context, sequence, appContext == null ? ERROR_NOT_INITIALIZED : 0, null);
    }

    public static synchronized void getAllTags(Context context, int sequence) {
        sendResult(context, sequence, appContext == null ? ERROR_NOT_INITIALIZED : 0, null);
    }

    public static synchronized void checkTagBindState(Context context, int sequence, String tag) {
        int code = appContext == null ? ERROR_NOT_INITIALIZED
                : invalid(Arrays.asList(tag)) ? ERROR_INVALID_TAGS : 0;
        sendResult(context, sequence, code, tag == null ? "" : tag);
    }

    private static synchronized void changeTags(Context context, int sequence, Set<String> tags,
                                                boolean replace, boolean add) {
        int code;
        if (appContext == null) {
            code = ERROR_NOT_INITIALIZED;
        } else if (tags == null || invalid(tags)) {
            code = ERROR_INVALID_TAGS;
        } else {
            Set<String> result = new LinkedHashSet<>(replace ? tags : TAGS);
            if (!replace && add) {
                result.addAll(tags);
            } else if (!add) {
                result.removeAll(tags);
            }
            code = result.size() > MAX_TAGS ? ERROR_INVALID_TAGS : 0;
            if (code == 0) {
                TAGS.clear();
                TAGS.addAll(result);
            }
        }
        sendResult(context, sequence, code, null);
    }

    private static boolean invalid(Collection<String> tags) {
        if (tags.isEmpty()) {
            return true;
        }
        for (String tag : tags) {
            if (tag == null || tag.getBytes(StandardCharsets.UTF_8).length > MAX_TAG_BYTES
                    || !TAG_RULE.matcher(tag).matches()) {
                return true;
            }
        }
        return false;
    }

    /** Broadcasts the result to the app's JPushMessageReceiver; it arrives after this call returns. */
    private static void sendResult(Context context, int sequence, int errorCode, String checkTag) {
        log("tag result " + errorCode + " (sequence " + sequence + "), tags " + TAGS);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("sequence", sequence);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("tags", new ArrayList<>(TAGS));
        if (checkTag != null) {
            intent.putExtra("check_tag", checkTag);
            intent.putExtra("check_state", errorCode == 0 && TAGS.contains(checkTag));
        }
        context.sendBroadcast(intent);
    }

    /** The result a broadcast of this stand-in carries, or null for any other intent. */
    public static JPushMessage readResult(Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return null;
        }
        ArrayList<String> tags = intent.getStringArrayListExtra("tags");
        return new JPushMessage(intent.getIntExtra("sequence", -1), intent.getIntExtra("error_code", 0),
                new LinkedHashSet<>(tags == null ? new ArrayList<String>() : tags),
                intent.getStringExtra("check_tag"), intent.getBooleanExtra("check_state", false));
    }

    /** Shows the notification at its broadcastTime (at once if that has passed); the same id replaces one still pending. */
    public static synchronized void addLocalNotification(Context context, final JPushLocalNotification notification) {
        if (appContext == null) {
            log("local notification before init is dropped");
            return;
        }
        final long id = notification.getNotificationId();
        removeLocalNotification(context, id);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                synchronized (JPushInterface.class) {
                    if (LOCAL.get(id) != this) {
                        return;
                    }
                    LOCAL.put(id, null);
                    notificationManager().notify((int) id, build(notification));
                }
            }
        };
        LOCAL.put(id, show);
        MAIN.postDelayed(show, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
        log("local notification " + id + " at " + notification.getBroadcastTime());
    }

    /** Drops the local notification with this id, pending or shown. */
    public static synchronized void removeLocalNotification(Context context, long notificationId) {
        if (!LOCAL.containsKey(notificationId)) {
            return;
        }
        Runnable pending = LOCAL.remove(notificationId);
        if (pending != null) {
            MAIN.removeCallbacks(pending);
        }
        notificationManager().cancel((int) notificationId);
    }

    /** Drops every local notification, pending or shown; other notifications stay. */
    public static synchronized void clearLocalNotifications(Context context) {
        for (Long id : new ArrayList<>(LOCAL.keySet())) {
            removeLocalNotification(context, id);
        }
    }

    private static Notification build(JPushLocalNotification local) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Local", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        int icon = appContext.getApplicationInfo().icon;
        Bundle extras = new Bundle();
        extras.putString("cn.jpush.android.EXTRA", TextUtils.isEmpty(local.getExtras()) ? "{}" : local.getExtras());
        return builder.setContentTitle(local.getTitle())
                .setContentText(local.getContent())
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setWhen(local.getBroadcastTime())
                .setAutoCancel(true)
                .addExtras(extras)
                .build();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
