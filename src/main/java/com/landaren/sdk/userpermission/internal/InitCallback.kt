package com.landaRen.sdk.userpermission.internal

/**
 * Handed to [UserAgreementHandler.init], which keeps it; the handler reports nothing through it.
 */
interface InitCallback
