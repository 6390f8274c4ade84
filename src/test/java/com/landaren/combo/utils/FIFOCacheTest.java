/*
 * Tests FIFOCache, a bounded queue that drops its oldest item when full, together with the static
 * RuntimeDirector hook m__m that can take over its methods. While the hook claims a method's
 * index, the call goes to invocationDispatch with the cache as receiver plus the call's arguments,
 * and the real body is skipped.
 */
package com.landaren.combo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FIFOCacheTest {

    @Test
    public void keepsTheNewestItemsInArrivalOrder() {
        FIFOCache<String> cache = new FIFOCache<>(3);
        assertNull(cache.remove());
        cache.add("a");
        cache.add("b");
        cache.add("c");
        // With capacity 3, the fourth add evicts "a", leaving b, c and d with b at the head.
        cache.add("d");
        assertEquals(3, cache.size());
        assertEquals("b", cache.peek());
        assertEquals("b", cache.remove());
        assertEquals("c", cache.remove());
        assertEquals("d", cache.remove());
        assertEquals(0, cache.size());
        assertNull(cache.peek());
    }

    @Test
    public void aPatchClaimingAMethodRunsInsteadOfItsBody() {
        final List<Object[]> dispatched = new ArrayList<>();
        final FIFOCache<String> cache = new FIFOCache<>(3);
        FIFOCache.m__m = new RuntimeDirector() {
            @Override
            public boolean isRedirect(int index) {
                return index == 0 || index == 2;
            }

            @Override
            public Object invocationDispatch(int index, Object receiver, Object... args) {
                assertSame(cache, receiver);
                dispatched.add(args);
                // Only the size index returns a value, here 42. The add index yields null, which a
                // void method ignores.
                return index == 2 ? 42 : null;
            }
        };
        try {
            cache.add("a");
            assertEquals(42, cache.size());
            // Peek still gives null because the redirected add never stored "a".
            assertNull(cache.peek());
        } finally {
            // The hook is static, so it is reset in finally; otherwise a failing assert would
            // leave it redirecting every later test.
            FIFOCache.m__m = null;
        }
        assertArrayEquals(new Object[]{"a"}, dispatched.get(0));
        assertEquals(0, dispatched.get(1).length);
        assertEquals(0, cache.size());
    }
}
