package com.torvinor.support.base.annotations

/**
 * Marks a String field that is stored encrypted (see ClassFieldAESUtils).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AESFiled
