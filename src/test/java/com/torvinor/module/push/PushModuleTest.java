/*
 * Calls PushModule.invoke with a function name and a string argument, the way the game does, and
 * reads the answers recorded by the FrameworkHandler listener. Tag calls are queued and answered
 * on the main looper in call order, each under the name it was called with. Local notifications
 * are scheduled on the main looper and checked through Robolectric's notification manager. setUp
 * runs appOnCreate with the test application before any invoke.
 */
package com.torvinor.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.module.push.impl.PushImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The game's push calls through PushModule to PushImpl and JPush, and their results. */
@RunWith(RobolectricTestRunner.class)
public class PushModuleTest {

    private final List<String> results = new ArrayList<>();
    /**
     * A shared singleton, so the tag state left by one call is seen by the next.
     */
    private final PushModule push = PushModule.Companion.getInstance();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FrameworkHandler.Companion.getInstance().setListener((funcName, result) -> results.add(funcName + " " + result));
        push.appOnCreate(app);
    }

    /**
     * Splits only at the first space, because the JSON after it may contain spaces, and checks the
     * function name before parsing.
     */
    private JSONObject result(int index, String funcName) throws Exception {
        String[] parts = results.get(index).split(" ", 2);
        assertEquals(funcName, parts[0]);
        return new JSONObject(parts[1]);
    }

    @Test
    public void tagCallsReachTheGameUnderTheirOwnNames() throws Exception {
        push.invoke("push_set_tags", "[\"a\",\"b\"]");
        push.invoke("push_add_tags", "[\"c\",\"a\"]");
        push.invoke("push_delete_tags", "[\"a\"]");
        push.invoke("push_check_tag_bind_state", "b");
        push.invoke("push_set_tags", "not json");
        push.invoke("push_get_all_tags", null);
        push.invoke("push_clean_tags", null);
        // All seven calls only queue work; no result exists until the main looper runs.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // set gives [a,b]; adding c and a, then deleting a, leaves [b,c], so the duplicate a does
        // not survive the delete.
        assertEquals("[\"a\",\"b\"]", result(0, "push_set_tags").getJSONObject("data").getJSONArray("tags").toString());
        assertEquals("[\"b\",\"c\"]", result(2, "push_delete_tags").getJSONObject("data").getJSONArray("tags").toString());
        JSONObject check = result(3, "push_check_tag_bind_state");
        assertEquals(0, check.getInt("ret"));
        // b is still bound after the delete, so the check returns ret 0 with bind true.
        assertTrue(check.getJSONObject("data").getBoolean("bind"));
        // an unreadable tag list is refused and changes nothing
        assertTrue(result(4, "push_set_tags").getInt("ret") != 0);
        // The tag list is still [b,c] after the refused set.
        assertEquals("[\"b\",\"c\"]", result(5, "push_get_all_tags").getJSONObject("data").getJSONArray("tags").toString());
        assertEquals(0, result(6, "push_clean_tags").getJSONObject("data").getJSONArray("tags").length());
        // Exactly one result per call, seven in all, and nothing is left in PushImpl's tag queue.
        assertEquals(7, results.size());
        assertTrue(PushImpl.Companion.getInstance().getTagQueue().isEmpty());
    }

    @Test
    public void localNotificationsShowAtTheirTimeUntilRemoved() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification times are epoch seconds, so adding 60 schedules them one minute ahead.
        long inAMinute = System.currentTimeMillis() / 1000 + 60;
        push.invoke("push_add_local_notification", "{\"notification_id\":7,\"time\":" + inAMinute + ",\"title\":\"T\",\"content\":\"C\",\"ext\":\"x\"}");
        push.invoke("push_add_local_notification", "{\"notification_id\":8,\"time\":" + inAMinute + ",\"title\":\"T8\",\"content\":\"C8\"}");
        // An entry with no time never shows.
        push.invoke("push_add_local_notification", "{\"notification_id\":9,\"title\":\"no time\"}");
        // Removing id 8 before its time cancels it, so only id 7 appears later.
        push.invoke("push_remove_local_notification", "8");
        // After 30 seconds nothing has fired; the next 31 seconds pass the 60-second mark and id 7
        // is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, notifications.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getNotification(7);
        assertEquals("T", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", shown.extras.getString(Notification.EXTRA_TEXT));

        // Clearing removes notifications that are already shown, without running the looper.
        push.invoke("push_clear_local_notifications", null);
        assertEquals(0, notifications.size());
    }
}
