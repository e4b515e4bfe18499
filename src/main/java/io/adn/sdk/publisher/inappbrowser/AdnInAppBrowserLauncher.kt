package io.adn.sdk.publisher.inappbrowser

/** The publisher's way to put an SDK in-app browser on screen. */
interface AdnInAppBrowserLauncher {
    /** Gets the browser the SDK just created and saved in [AdnInAppBrowserRegistry]; it loads the link next. */
    fun launch(browser: AdnInAppBrowser)
}
