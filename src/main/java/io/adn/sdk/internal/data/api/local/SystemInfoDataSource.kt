package io.adn.sdk.internal.data.api.local

/**
 * Parses a 5- or 6-digit PLMN numeric string into MCC (first three digits)
 * and MNC (remaining digits). Returns null for anything else.
 */
internal fun parsePlmnMccMnc(operator: String): Pair<Int, Int>? {
    if (operator.length != 5 && operator.length != 6) return null
    if (!operator.all { it.isDigit() }) return null
    val mcc = operator.substring(0, 3).toIntOrNull() ?: return null
    // Leading zeros are dropped, so "31001" and "310001" both give (310, 1).
    val mnc = operator.substring(3).toIntOrNull() ?: return null
    return mcc to mnc
}
