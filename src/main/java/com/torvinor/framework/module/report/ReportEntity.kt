package com.torvinor.framework.module.report

/**
 * One event waiting in the report queue; a batch of them is sent as a JSON array.
 * Equality is identity, so removing a sent batch from the queue leaves an equal event that was
 * queued later in place.
 */
class ReportEntity(
    val event: String,
    val data: Map<String, Any?>,
    /** When the event happened (ms since the epoch); a batch may go out much later. */
    val time: Long = System.currentTimeMillis()
)
