package io.privonor.wave

/** An error that carries a type code next to its message. */
open class CodedError(message: String, val errorType: String) : Exception(message)
