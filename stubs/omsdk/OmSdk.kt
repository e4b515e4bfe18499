// Stand-in for the IAB Open Measurement SDK (not served by the registry): activation only, recorded.
package omsdk

import io.adn.sdk.internal.OmSdkInitializer

internal object OmSdk : OmSdkInitializer {
    @Volatile
    var isActive = false
        private set

    override fun initialize() {
        isActive = true
    }
}
