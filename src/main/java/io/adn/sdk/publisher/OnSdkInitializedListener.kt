package io.adn.sdk.publisher

/**
 * Called when the sdk is completely initialized.
 */
interface OnSdkInitializedListener {
    /**
     * Takes no parameters, so completion is reported without a status or error.
     */
    fun onComplete()
}
