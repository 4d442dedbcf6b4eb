package com.ixrevan.sns.core.data.model

/**
 * One service log entry: [event] happened at [location] ("file:line").
 */
data class LogParams(
    val event: String,
    val location: String,
    val tag: String?,
    val fileName: String?,
    val applicantId: String,
    val message: String,
    val stackTrace: String? = null,
)

/**
 * The entry as the request body; null values are left out.
 */
fun LogParams.asMap(): Map<String, String> = listOf(
    "event" to event,
    "location" to location,
    "tag" to tag,
    "fileName" to fileName,
    "applicantId" to applicantId,
    "message" to message,
    "stackTrace" to stackTrace,
).mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
