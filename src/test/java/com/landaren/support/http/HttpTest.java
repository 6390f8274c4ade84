/*
 * Checks the two ways a server envelope moves through the HTTP layer. In the first,
 * HttpUtils.compose turns a BaseResponse into its data or into an APIException. In the second,
 * OkhttpHelper's get, post and postSync calls run against a local MockWebServer and report to
 * SimpleCallback subclasses. Replies arrive on other threads, so each test stores results in
 * arrays or ItemCallback fields and runs the Robolectric main looper through awaitMain until they
 * appear. The main-thread flags show that both success and failure handlers are delivered on the
 * main looper.
 */
package com.landaRen.support.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    @Test
    public void composeGivesTheDataOrAnApiExceptionOnTheMainThread() {
        // Slot 0 holds the data and slot 1 the error; an array lets the lambdas store results they
        // could not assign to a local.
        Object[] ok = new Object[2];
        HttpUtils.compose(Observable.just(reply("{\"retcode\":0,\"message\":\"OK\",\"data\":\"t-1\"}")))
                .subscribe(data -> ok[0] = data, e -> ok[1] = e);
        Object[] failed = new Object[2];
        // Starts true and is overwritten only inside the error handler, so it records the thread
        // that handler ran on.
        boolean[] onMain = {true};
        HttpUtils.compose(Observable.just(reply("{\"retcode\":-210,\"message\":\"token expired\",\"data\":null}")))
                .subscribe(data -> failed[0] = data, e -> {
                    failed[1] = e;
                    onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                });
        // Both subscriptions deliver through the main looper, so neither slot is set until
        // awaitMain idles it.
        awaitMain(() -> ok[0] != null && failed[1] != null);

        assertEquals("t-1", ok[0]);
        assertNull(ok[1]);
        assertNull(failed[0]);
        APIException e = (APIException) failed[1];
        assertEquals(-210, e.getCode());
        assertEquals("token expired", e.getDescrible());
        // -210 is the retcode this test expects isTokenInvalid to accept.
        assertTrue(e.isTokenInvalid());
        assertTrue(onMain[0]);
    }

    @Test
    public void simpleCallbackTellsTheEnvelopeOnTheMainThread() throws Exception {
        MockWebServer server = new MockWebServer();
        // Four replies are used in order by the four requests below: a success envelope, an error
        // envelope, an HTTP 500, and a plain body for postSync.
        server.enqueue(new MockResponse().setBody("{\"retcode\":0,\"message\":\"OK\",\"data\":{\"name\":\"cfg\",\"count\":2}}"));
        server.enqueue(new MockResponse().setBody("{\"retcode\":-276,\"message\":\"ticket expired\",\"data\":null}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.start();
        try {
            Map<String, String> header = new HashMap<>();
            header.put("mdk", "true");
            Map<String, String> query = new HashMap<>();
            query.put("game_key", "g 1");
            ItemCallback got = new ItemCallback();
            OkhttpHelper.get(server.url("/config").toString(), query, header, got);
            awaitMain(() -> got.done);
            RecordedRequest request = server.takeRequest();
            // The query map is appended to the URL with the space percent-encoded, so "g 1"
            // arrives as g%201.
            assertEquals("/config?game_key=g%201", request.getPath());
            assertEquals("true", request.getHeader("mdk"));
            assertEquals("cfg", got.item.name);
            assertEquals(2, got.item.count);
            assertTrue(got.onMain);

            Map<String, Object> who = new HashMap<>();
            who.put("account", "7");
            Map<String, Object> order = new HashMap<>();
            order.put("who", who);
            ItemCallback expired = new ItemCallback();
            OkhttpHelper.post(server.url("/order").toString(), order, header, expired, false);
            awaitMain(() -> expired.done);
            request = server.takeRequest();
            // The nested map comes out as nested JSON in the body, sent with a JSON content type.
            assertEquals("{\"who\":{\"account\":\"7\"}}", request.getBody().readUtf8());
            assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
            assertEquals(-276, expired.code);
            assertEquals("ticket expired", expired.message);
            assertTrue(expired.onMain);

            ItemCallback broken = new ItemCallback();
            OkhttpHelper.get(server.url("/config").toString(), null, header, broken);
            awaitMain(() -> broken.done);
            // An HTTP 500 never reaches envelope parsing; the callback gets
            // APIException.NETWORK_ERROR instead of a server retcode.
            assertEquals(APIException.NETWORK_ERROR, broken.code);
            // Takes the 500 request off the server so the next takeRequest returns the postSync
            // one.
            server.takeRequest();

            // postSync returns the body as a raw string without reading an envelope, so a body
            // with no retcode comes back unchanged.
            assertEquals("{\"code\":0}", OkhttpHelper.postSync(server.url("/report").toString(), "[1]", header));
            assertEquals("[1]", server.takeRequest().getBody().readUtf8());
        } finally {
            server.shutdown();
        }
    }

    public static class Item {
        String name;
        int count;
    }

    /**
     * Records whichever of success or failure arrives and the thread it arrived on; done is
     * volatile so the polling loop in awaitMain sees the write.
     */
    static class ItemCallback extends SimpleCallback<Item> {
        volatile boolean done;
        boolean onMain;
        Item item;
        int code;
        String message;

        @Override
        public void onUiSuccess(Item t) {
            item = t;
            finish();
        }

        @Override
        public void onUiFailure(int code, String msg) {
            this.code = code;
            this.message = msg;
            finish();
        }

        /**
         * onMain is written before the volatile done, so a reader that sees done also sees the
         * thread check.
         */
        private void finish() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    /**
     * Parses through a TypeToken so Gson keeps String as the type argument of data.
     */
    private static BaseResponse<String> reply(String json) {
        return new Gson().fromJson(json, new TypeToken<BaseResponse<String>>() {
        }.getType());
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    private static void awaitMain(BooleanSupplier condition) {
        // Ten-second deadline; fail throws, which also ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs the queued main-looper tasks, then sleeps briefly so background threads can
            // post more.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
