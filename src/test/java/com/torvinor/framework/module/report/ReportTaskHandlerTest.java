/*
 * Runs the report queue from end to end. A ReportTaskHandler runs on its own HandlerThread,
 * receives WHAT_ADD messages that carry ReportEntity objects, and uploads them as a JSON array to
 * SdkServer. The server's address reaches the code through the sdk.host system property. The test
 * first sees one event arrive. It then makes the server refuse uploads and checks that the failed
 * batch is tried three times, then kept and sent with the next added event.
 */
package com.torvinor.framework.module.report;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/**
 * The report queue. Nothing in the SDK creates one, so the test does what its owner would:
 * a ReportTaskHandler on its own thread, sent WHAT_ADD messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTaskHandlerTest {

    @Test
    public void batchesReachTheServerAndFailedOnesGoWithTheNext() throws Exception {
        SdkServer server = SdkServer.start();
        // Cleared in finally so later tests do not inherit this server's address.
        System.setProperty("sdk.host", server.baseUrl());
        try {
            HandlerThread thread = new HandlerThread(ReportTaskHandler.THREAD_NAME);
            thread.start();
            Handler queue = new ReportTaskHandler(thread.getLooper());
            add(queue, "e1");
            await(() -> server.store().reports().size() == 1);
            assertEquals(Arrays.asList("e1"), events(server.store().reports().get(0)));

            // the server fails: three tries, then the events wait for the next report
            server.store().setUploadFails(true);
            add(queue, "e2");
            await(() -> server.store().uploadsRefused() == 3);
            // Waits half a second after the third refusal to confirm that no fourth attempt
            // follows.
            Thread.sleep(500);
            assertEquals(3, server.store().uploadsRefused());
            server.store().setUploadFails(false);
            add(queue, "e3");
            await(() -> server.store().reports().size() == 2);
            // e2, kept after its failed tries, goes out in one batch together with e3, in the
            // order they were added.
            assertEquals(Arrays.asList("e2", "e3"), events(server.store().reports().get(1)));
        } finally {
            System.clearProperty("sdk.host");
            server.stop();
        }
    }

    private static void add(Handler queue, String event) {
        // Uses an empty map and the current time; only the event name is checked when the report
        // arrives.
        ReportEntity entity = new ReportEntity(event, Collections.emptyMap(), System.currentTimeMillis());
        // Message.obtain sets the handler as the target, so sendToTarget queues the entity on the
        // report thread.
        Message.obtain(queue, ReportTaskHandler.WHAT_ADD, entity).sendToTarget();
    }

    /**
     * Collects the event field of each object in an uploaded JSON array body.
     */
    private static List<String> events(String body) throws Exception {
        JSONArray batch = new JSONArray(body);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < batch.length(); i++) {
            events.add(batch.getJSONObject(i).getString("event"));
        }
        return events;
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds; the assertion that follows shows whether
     * the condition was met.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }
}
