package io.adn.sdk

import adserver.AdServer
import android.app.Activity
import io.adn.sdk.publisher.AdnSdk
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric

/** Starts the stand-in ad server, points the SDK at it and initializes the SDK from an activity of [type]. */
class InitializedSdk<T : Activity>(private val type: Class<T>) : ExternalResource() {
    lateinit var server: AdServer
    lateinit var activity: T

    override fun before() {
        server = AdServer.start()
        System.setProperty("adn.host", server.url(""))
        activity = Robolectric.buildActivity(type).setup().get()
        if (!AdnSdk.isInitialized()) AdnSdk.initialize(activity) {}
    }

    override fun after() = server.stop()
}
