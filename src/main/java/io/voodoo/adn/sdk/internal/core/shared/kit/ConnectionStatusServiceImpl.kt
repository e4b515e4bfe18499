/*
 * Tracks the device's current network as a StateFlow of ConnectionInfo, where null means no
 * connected network. The init block refreshes the value once and then registers a default-network
 * callback. After that, capability changes re-read the active network and a lost network clears
 * the value. awaitConnection suspends on that flow, while isNetworkAvailable queries the system
 * directly each time.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager

import androidx.core.net.ConnectivityManagerCompat

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal class ConnectionStatusServiceImpl(context: Context) : ConnectionStatusService {

	private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	private val currentConnectionInfoEvent = MutableStateFlow<ConnectionInfo?>(null)
	/**
	 * Guards startListenNetworkState so the callback is registered at most once per instance.
	 */
	private val isListen = AtomicBoolean(false)

	/**
	 * This must be initialised before the init block at the end of the class, because property
	 * initialisers and init blocks run in source order.
	 */
	private val networkCallback = NetworkStateCallback()

	/**
	 * Returns null when there is no connected network. If the system query throws, it falls back
	 * to a non-metered Unknown connection instead of null.
	 */
	private fun getConnectionInfo(): ConnectionInfo? =
		runCatching {
			legacyConnectionInfo()
		}.getOrElse {
			ConnectionInfo(false, ConnectionType.Unknown)
		}

	private fun legacyConnectionInfo(): ConnectionInfo? {
		val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
		// A network that exists but is still connecting counts as no connection.
		if (activeNetwork == null || !activeNetwork.isConnected) {
			return null
		}
		val type = activeNetwork.type
		return ConnectionInfo(
			ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager),
			when (type) {
				ConnectivityManager.TYPE_WIFI -> {
					ConnectionType.WIFI
				}

				ConnectivityManager.TYPE_MOBILE -> mobileConnectionType(activeNetwork.subtype)

				ConnectivityManager.TYPE_ETHERNET -> ConnectionType.Ethernet
				else -> ConnectionType.Unknown
			},
		)
	}

	/**
	 * Maps a mobile subtype to a generation; for example, NETWORK_TYPE_LTE becomes Mobile4g, and
	 * any subtype not listed becomes MobileUnknown.
	 */
	private fun mobileConnectionType(type: Int): ConnectionType = when (type) {
		TelephonyManager.NETWORK_TYPE_1xRTT,
		TelephonyManager.NETWORK_TYPE_CDMA,
		TelephonyManager.NETWORK_TYPE_GPRS,
		TelephonyManager.NETWORK_TYPE_EDGE,
		TelephonyManager.NETWORK_TYPE_IDEN, -> ConnectionType.Mobile2g

		TelephonyManager.NETWORK_TYPE_EHRPD,
		TelephonyManager.NETWORK_TYPE_EVDO_0,
		TelephonyManager.NETWORK_TYPE_EVDO_A,
		TelephonyManager.NETWORK_TYPE_EVDO_B,
		TelephonyManager.NETWORK_TYPE_HSDPA,
		TelephonyManager.NETWORK_TYPE_HSPA,
		TelephonyManager.NETWORK_TYPE_HSPAP,
		TelephonyManager.NETWORK_TYPE_HSUPA,
		TelephonyManager.NETWORK_TYPE_UMTS, -> ConnectionType.Mobile3g

		TelephonyManager.NETWORK_TYPE_LTE -> ConnectionType.Mobile4g
		TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.Mobile5g
		else -> ConnectionType.MobileUnknown
	}

	private fun refreshCurrentConnectionInfo() {
		currentConnectionInfoEvent.value = getConnectionInfo()
	}

	private fun resetCurrentConnectionInfo() {
		currentConnectionInfoEvent.value = null
	}

	private fun startListenNetworkState() {
		if (isListen.get()) return
		isListen.set(true)

		// The value is filled before registering, so readers see the current state without waiting
		// for the first callback.
		refreshCurrentConnectionInfo()
		connectivityManager.registerDefaultNetworkCallback(networkCallback)
	}

	/**
	 * The value is refreshed first so a connection made since the last callback is seen at once.
	 * Otherwise this suspends until a callback publishes a non-null value, which the predicate
	 * guarantees for the returned element.
	 */
	override suspend fun awaitConnection(): ConnectionInfo {
		refreshCurrentConnectionInfo()
		return currentConnectionInfoEvent
			.first { it != null }!!
	}

	override fun currentConnectionInfo(): ConnectionInfo? {
		return currentConnectionInfoEvent.value
	}

	/**
	 * Independent of the cached flow: it is true only if the active network reports the internet
	 * capability.
	 */
	override fun isNetworkAvailable(): Boolean {
		return connectivityManager.activeNetwork
			?.let(connectivityManager::getNetworkCapabilities)
			?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
			?: false
	}

	init {
		startListenNetworkState()
	}

	/**
	 * An inner class, so its overrides can update the enclosing service's flow.
	 */
	private inner class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
		override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
			super.onCapabilitiesChanged(network, networkCapabilities)
			refreshCurrentConnectionInfo()
		}

		override fun onLost(network: Network) {
			super.onLost(network)
			resetCurrentConnectionInfo()
		}
	}
}
