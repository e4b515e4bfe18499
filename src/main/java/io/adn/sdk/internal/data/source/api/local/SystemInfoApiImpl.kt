/*
 * Reports device and system state for SystemInfoApi. Hardware and OS values are read once at
 * construction, and each method queries a system service, a setting or the resource configuration
 * on every call. Most queries run inside runCatching, so a failure becomes a sentinel instead of
 * an exception: -1 for numbers, an empty string for text, an empty list for keyboard languages.
 * Yes/no states pass through the toInt helper. No mutable state is shared, so the calls can happen
 * in any order.
 */
package io.adn.sdk.internal.data.source.api.local

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import io.adn.sdk.internal.common.utils.toInt

class SystemInfoApiImpl(
    val context: Context,
) : SystemInfoApi {
    /**
     * These four values are captured when the object is built, so they do not follow later
     * configuration changes.
     */
    override val ppi = context.resources.displayMetrics.densityDpi
    override val osVersion: String = Build.VERSION.SDK_INT.toString()
    override val model: String = Build.MODEL
    override val manufacturer = Build.MANUFACTURER

    override fun availableDiskSpaceInMB(): Int = runCatching {
        val path = Environment.getDataDirectory().path
        // Free blocks times block size, divided by 1,048,576. For example, 1,000,000 blocks of
        // 4096 bytes give 4,096,000,000 bytes, which integer division turns into 3906 MB.
        StatFs(path).availableBlocksLong.times(StatFs(path).blockSizeLong).div(1024 * 1024).toInt()
    }.getOrDefault(-1)

    override fun batteryLevel(): Int = runCatching {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }.getOrDefault(-1)

    override fun doNotDisturbStatus(): Int = runCatching {
        // Throws when the setting is missing, which yields -1
        (Settings.Global.getInt(context.contentResolver, "zen_mode") != 0).toInt()
    }.getOrDefault(-1)

    override fun hasHeadset(): Int = runCatching {
        // Because runCatching is inline, this return exits hasHeadset itself, so it answers 0
        // rather than -1 when no AudioManager is available.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return 0
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

        // Only wired headsets, wired headphones and Bluetooth A2DP or SCO outputs count.
        devices.any {
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
        }.toInt()
    }.getOrDefault(-1)

    override fun isAirplaneModeEnabled(): Int = runCatching {
        (Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0).toInt()
    }.getOrDefault(-1)

    override fun isBatteryCharging(): Int = runCatching {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver reads the last sticky battery broadcast without registering anything. If
        // none exists, chargePlug is null and no plug type matches.
        val batteryStatus: Intent? = context.registerReceiver(null, filter)
        val chargePlug = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        (chargePlug == BatteryManager.BATTERY_PLUGGED_AC ||
            chargePlug == BatteryManager.BATTERY_PLUGGED_USB ||
            chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS).toInt()
    }.getOrDefault(-1)

    override fun isBatterySaverEnabled(): Int = runCatching {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.isPowerSaveMode.toInt()
    }.getOrDefault(-1)

    override fun isBluetoothEnabled(): Int {
        return 0
    }

    /**
     * Only the night bits of uiMode are compared, so the other uiMode flags do not affect the
     * answer.
     */
    override fun isNightModeEnabled(): Int = runCatching {
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES).toInt()
    }.getOrDefault(-1)

    override fun isSoundEnabled(): Int = runCatching {
        // A missing AudioManager, a vibrate ringer and a silent ringer all give the not-enabled
        // value, not -1.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        (audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL).toInt()
    }.getOrDefault(-1)

    override fun isWalking(): Int {
        return 0
    }

    override fun keyboardLanguages(): List<String> = runCatching {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return@runCatching emptyList()
        // Only the current input method subtype is read, so the list holds at most one tag. It is
        // empty when there is no subtype or its locale is empty.
        val inputMethodSubtype = inputMethodManager.currentInputMethodSubtype
        val languageTag = inputMethodSubtype?.locale

        if (languageTag.isNullOrEmpty()) {
            emptyList()
        } else {
            listOf(languageTag)
        }
    }.getOrDefault(emptyList())

    override fun locale(): String = runCatching {
        // Uses the first locale in the configuration's list, or an empty string when there is
        // none.
        context.resources.configuration.locales[0]?.toString() ?: ""
    }.getOrDefault("")

    override fun orientation(): String = runCatching {
        // Any value other than landscape, including an undefined orientation, is reported as
        // portrait.
        when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "portrait"
        }
    }.getOrDefault("")

    override fun totalDiskSpaceInMB(): Int = runCatching {
        val path = Environment.getDataDirectory().path
        // Same arithmetic as availableDiskSpaceInMB, but with the total block count.
        StatFs(path).blockCountLong.times(StatFs(path).blockSizeLong).div(1024 * 1024).toInt()
    }.getOrDefault(-1)
}
