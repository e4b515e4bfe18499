/*
 * Writes tagged messages to Android's Log at one of five levels, but only while FORCE_LOGS is on.
 * isVerbose reads and sets that flag, so nothing is printed until a caller turns it on. Every
 * public entry point passes through log, which drops empty messages and maps the level to the
 * matching Log call.
 */
package io.adn.sdk.internal.common.logging

import android.util.Log

internal object Logger {

    private const val VERBOSE = 1

    private const val DEV = 2

    private const val INFO = 3

    private const val WARNING = 4

    private const val ERROR = 5

    private const val TAG = "adn.sdk"

    private var FORCE_LOGS = false

    var isVerbose: Boolean
        get() = FORCE_LOGS
        set(value) { FORCE_LOGS = value }

    private fun log(tag: String, msg: String, level: Int) {
        if (FORCE_LOGS) {
            if (msg.isNotEmpty())
                // Levels outside 1 to 5 can only come in through invoke's raw Int, and they fall
                // back to debug output.
                when (level) {
                    VERBOSE -> Log.v(tag, msg)
                    DEV -> Log.d(tag, msg)
                    INFO -> Log.i(tag, msg)
                    WARNING -> Log.w(tag, msg)
                    ERROR -> Log.e(tag, msg)
                    else -> Log.d(tag, msg)
                }
        }
    }

    operator fun invoke(tag: String, msg: String, level: Int) = log(tag, msg, level)

    fun v(tag: String, msg: String) = log(tag, msg, VERBOSE)

    fun d(tag: String, msg: String) = log(tag, msg, DEV)

    fun i(tag: String, msg: String) = log(tag, msg, INFO)

    /**
     * Always uses the fixed TAG, "adn.sdk".
     */
    fun w(msg: String) = log(TAG, msg, WARNING)

    /**
     * A null message is swapped for fixed text, so the error is still written instead of being
     * lost.
     */
    fun e(tag: String, msg: String?) = log(tag, msg ?: "An unknown error has occurred", ERROR)

    fun e(tag: String, throwable: Throwable) {
        log(tag, throwable.message ?: throwable.toString(), ERROR)
    }

}
