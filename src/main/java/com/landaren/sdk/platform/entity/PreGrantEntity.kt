/*
 * Holds one read-only ticket string. It stays empty unless a deserializer writes the field
 * directly.
 */
package com.landaRen.sdk.platform.entity

class PreGrantEntity {
    val ticket = ""
}
