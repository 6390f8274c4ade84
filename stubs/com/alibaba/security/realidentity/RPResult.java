/*
 * Stand-in for the face-verification SDK's result (com.alibaba.security.realidentity.RPResult):
 * the outcome a check reports to its RPEventListener.
 */
package com.alibaba.security.realidentity;

public enum RPResult {
    /** The check passed. */
    AUDIT_PASS,
    /** The check did not pass; the code tells why ("-1": the user left it). */
    AUDIT_NOT
}
