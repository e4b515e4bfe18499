/*
 * Reads the host app's version and package name once, at construction.
 */
package io.adn.sdk.internal.data.source.api.local

import android.content.Context
import android.content.pm.PackageInfo

internal class AppInfoApiImpl(
    val context: Context
) : AppInfoApi {

    /**
     * Falls back to an empty string if the package lookup throws or versionName is null.
     */
    override val appVersion: String = runCatching {
        val packageInfo: PackageInfo =
            context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.versionName.orEmpty()
    }.getOrElse { "" }

    override val appBundleId: String = context.packageName
}
