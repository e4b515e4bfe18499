package io.adn.sdk.publisher.inappbrowser

/** An in-app browser the SDK opened, found in [AdnInAppBrowserRegistry] by its [uuid]. */
interface AdnInAppBrowser {
    val uuid: String

    fun release()
}
