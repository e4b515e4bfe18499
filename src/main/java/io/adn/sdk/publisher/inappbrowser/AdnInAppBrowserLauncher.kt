package io.adn.sdk.publisher.inappbrowser

/** The publisher's way to put an SDK in-app browser on screen. */
interface AdnInAppBrowserLauncher
