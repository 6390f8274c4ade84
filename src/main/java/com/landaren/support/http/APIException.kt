/*
 * Carries a nonzero reply code and the server's text as an exception, so HttpUtils.compose can
 * send a failed envelope down an Observable's error path. Each predicate is a getter comparing
 * code with one companion constant. TICKET_EXPIRED, ACCOUNT_INVALID and the two local codes have
 * no predicate and can only be tested through code. NETWORK_ERROR and DATA_ERROR are never built
 * into an exception in this code: SimpleCallback hands them straight to onUiFailure.
 */
package com.landaRen.support.http

/**
 * A reply whose retcode is not 0: [code] is the retcode, [describle] the server's message (also
 * the exception's message). The predicates test [code] against the table below, which the
 * server uses too.
 */
class APIException(val code: Int, val describle: String?) : Exception(describle) {

    /**
     * Computed over the unchanging code, so the answer never changes: code -210 makes
     * isTokenInvalid true and every other predicate false, because no two constants are equal.
     */
    val isTokenInvalid: Boolean get() = code == TOKEN_INVALID
    val isTokenInvalidWhenPay: Boolean get() = code == PAY_TOKEN_INVALID
    val isGuestFull: Boolean get() = code == GUEST_FULL
    val isEmailReg: Boolean get() = code == EMAIL_REGISTERED
    val isEmailNoReg: Boolean get() = code == EMAIL_NOT_REGISTERED
    val isPhoneNoReg: Boolean get() = code == PHONE_NOT_REGISTERED
    val isTaptapNoReg: Boolean get() = code == TAPTAP_NOT_REGISTERED
    val isBindRepeated: Boolean get() = code == BIND_REPEATED
    val isPayRisk: Boolean get() = code == PAY_RISK
    val isAi: Boolean get() = code == AI_LIMIT

    /**
     * As const vals these compile to static final int fields of APIException, so Java can name
     * them as APIException.TOKEN_INVALID, even in switch cases.
     */
    companion object {
        /** Local: the request got no usable reply (no connection, timeout, an HTTP error status). */
        const val NETWORK_ERROR = -1

        /** Local: the reply was not the JSON envelope. */
        const val DATA_ERROR = -2

        /** The phone number has no account. */
        const val PHONE_NOT_REGISTERED = -101

        /** The e-mail address has no account. */
        const val EMAIL_NOT_REGISTERED = -102

        /** The e-mail address already has an account. */
        const val EMAIL_REGISTERED = -103

        /** The TapTap user has no account bound yet. */
        const val TAPTAP_NOT_REGISTERED = -104

        /** The phone (or TapTap user) is already bound to another account. */
        const val BIND_REPEATED = -105

        /** This device has used up its guest accounts. */
        const val GUEST_FULL = -106

        /** The login token is not (or no longer) valid: the user must log in again. */
        const val TOKEN_INVALID = -210

        /** The action ticket has expired. */
        const val TICKET_EXPIRED = -276

        /** The stored account can no longer be used to log in. */
        const val ACCOUNT_INVALID = -288

        /** The pay server found the login token not valid. */
        const val PAY_TOKEN_INVALID = -301

        /** The pay server refused the order for risk control. */
        const val PAY_RISK = -302

        /** The pay server refused the order under the anti-indulgence (minor) limits. */
        const val AI_LIMIT = -303
    }
}
