/*
 * Stateless helpers for IDs, timestamps, hashing, optional string replacement and awaiting
 * asynchronous tasks from coroutines.
 */
package io.adn.sdk.internal.common.utils

import com.google.android.gms.tasks.Task
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal fun randomUUID(): String = UUID.randomUUID().toString()

/** The current time in UTC, ISO 8601 with milliseconds. */
internal fun utcNow(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date())

internal fun Boolean.toInt(): Int = if (this) 1 else 0

/**
 * The string is encoded as UTF-8, and each of the 16 MD5 digest bytes becomes two lowercase hex
 * digits, so the result is always 32 characters long.
 */
internal fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** Replaces [regex] with [value]; leaves the string as it is when [value] is null. */
internal fun String.replaceIfNotNull(regex: Regex, value: String?): String =
    if (value == null) this else replace(regex, value)

/** Waits for a Play services task. */
internal suspend fun <T> Task<T>.await(): T =
    suspendCancellableCoroutine { cont ->
        addOnCompleteListener { task ->
            val error = task.exception
            // The listener fires on both success and failure. A non-null exception resumes the
            // coroutine by throwing it; otherwise the task's result is returned.
            if (error != null) cont.resumeWithException(error) else cont.resume(task.result)
        }
    }
