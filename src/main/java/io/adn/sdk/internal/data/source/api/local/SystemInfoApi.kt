/*
 * Queries device state such as battery, connectivity, sound and disk space, plus locale,
 * orientation and hardware identity; every is/has check returns Int rather than Boolean.
 */
package io.adn.sdk.internal.data.source.api.local

internal interface SystemInfoApi {
    // Device Info
    fun availableDiskSpaceInMB(): Int
    fun batteryLevel(): Int
    fun isBatteryCharging(): Int
    fun isBatterySaverEnabled(): Int
    fun doNotDisturbStatus(): Int
    fun isNightModeEnabled(): Int
    fun isBluetoothEnabled(): Int
    fun isAirplaneModeEnabled(): Int
    fun isSoundEnabled(): Int
    fun keyboardLanguages(): List<String>
    fun locale(): String
    fun hasHeadset(): Int
    fun totalDiskSpaceInMB(): Int
    fun isWalking(): Int
    fun orientation(): String
    val osVersion: String
    val manufacturer: String
    val model: String
    val ppi: Int
}
