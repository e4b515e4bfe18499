/*
 * Reports the active network's transport type through ConnectivityManager.
 */
package io.adn.sdk.internal.data.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal interface NetworkStatusService {
    /** The active connection's type ("wifi", "cellular", "ethernet"), or null when offline. */
    fun currentConnectionType(): String?
}

internal class NetworkStatusServiceImpl(private val context: Context) : NetworkStatusService {
    /**
     * Any exception thrown while querying yields null, the same result as having no network.
     */
    override fun currentConnectionType(): String? = runCatching {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This return inside runCatching leaves the whole function with null when there is no
        // active network or no capabilities.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return null
        // The checks run in order, so a network with both Wi-Fi and cellular transport reports
        // wifi.
        when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }.getOrNull()
}
