/*
 * Both entry points share copyWith, which creates an empty copy through reflection and copies
 * every instance field from the original. Only marked String fields pass through AESUtils on the
 * way.
 */
package com.torvinor.support.base.utils

import android.content.Context
import com.torvinor.support.base.annotations.AESFiled
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Encrypts or decrypts the String fields marked [AESFiled] of an object, on a copy: the object
 * given is left as it is, and null stays null. The class needs a no-argument constructor.
 */
object ClassFieldAESUtils {

    @JvmStatic
    fun <T : Any> encrypt(context: Context, obj: T?): T? = obj?.let { copyWith(it) { AESUtils.encrypt(context, it) } }

    @JvmStatic
    fun <T : Any> decrypt(context: Context, obj: T?): T? = obj?.let { copyWith(it) { AESUtils.decrypt(context, it) } }

    private fun <T : Any> copyWith(obj: T, change: (String?) -> String?): T {
        val constructor = obj.javaClass.getDeclaredConstructor()
        constructor.isAccessible = true
        // Whatever the constructor sets is overwritten below, so the copy ends up with the
        // original's values, not the defaults.
        val copy = constructor.newInstance()
        for (field in fieldsOf(obj.javaClass)) {
            val value = field.get(obj)
            val marked = field.type == String::class.java && field.isAnnotationPresent(AESFiled::class.java)
            // Other fields are copied by reference: a list or a nested object is shared between
            // original and copy, and marked fields inside it are left as they are.
            field.set(copy, if (marked) change(value as String?) else value)
        }
        return copy
    }

    /** The instance fields of [type] and of its superclasses. */
    private fun fieldsOf(type: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var current: Class<*>? = type
        // Walks up the superclass chain, stopping before Object. A superclass field hidden by a
        // same-named subclass field is still its own Field and is copied too.
        while (current != null && current != Any::class.java) {
            for (field in current.declaredFields) {
                if (!Modifier.isStatic(field.modifiers)) {
                    field.isAccessible = true
                    fields.add(field)
                }
            }
            current = current.superclass
        }
        return fields
    }
}
