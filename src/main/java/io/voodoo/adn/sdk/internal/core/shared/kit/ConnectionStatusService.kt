package io.voodoo.adn.sdk.internal.core.shared.kit

/**
 * Use this service to perform action when the network is back
 */
internal interface ConnectionStatusService {

    /**
     * Wait until a connected network is available
     *
     * @return the info of the connected network
     */
    suspend fun awaitConnection(): ConnectionInfo

    /**
     * @return the current connection state
     */
    fun currentConnectionInfo(): ConnectionInfo?

    fun isNetworkAvailable(): Boolean
}
