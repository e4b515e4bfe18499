package io.voodoo.adn.xenoss.internal.utils

import java.security.MessageDigest

/**
 * The MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
 */
internal fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
