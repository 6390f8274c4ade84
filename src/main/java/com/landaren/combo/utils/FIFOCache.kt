package com.landaren.combo.utils

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.LinkedList

/**
 * Bounded queue: once it holds capacity items, each add drops the oldest first.
 */
class FIFOCache<T : Any?>(val capacity: Int) {

    val list: LinkedList<T> = LinkedList()

    fun add(item: T) {
        val m__m = FIFOCache.m__m
        // When the patch runtime's redirector claims this index, it handles the whole call and the
        // body below is skipped. Each method uses its own index, 0 to 3.
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, item)
            return
        }

        // With capacity 3 holding a, b, c, adding d evicts a.
        if (list.size >= capacity) {
            list.removeFirst()
        }
        list.addLast(item)
    }

    @Suppress("UNCHECKED_CAST")
    fun remove(): T? {
        val m__m = FIFOCache.m__m
        if (m__m != null && m__m.isRedirect(1)) {
            return m__m.invocationDispatch(1, this, *ArrayHelper.EMPTY) as T?
        }
        // Null means empty, unless a stored null item sits at the head.
        return if (list.isNotEmpty()) list.removeFirst() else null
    }

    fun size(): Int {
        val m__m = FIFOCache.m__m
        if (m__m != null && m__m.isRedirect(2)) {
            return m__m.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
        }
        return list.size
    }

    @Suppress("UNCHECKED_CAST")
    fun peek(): T? {
        val m__m = FIFOCache.m__m
        if (m__m != null && m__m.isRedirect(3)) {
            return m__m.invocationDispatch(3, this, *ArrayHelper.EMPTY) as T?
        }
        return list.peekFirst()
    }

    companion object {
        // Hotfix redirector, set by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
