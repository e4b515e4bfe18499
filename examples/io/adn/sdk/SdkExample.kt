package io.adn.sdk

import adserver.AdServer
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

/** The ad SDK's start: does the host game's part against the ad-server stand-in and prints each callback. */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun start() {
        val server = AdServer.start()
        System.setProperty("adn.host", server.url(""))
        server.serve("/omsdk/android/script/1.6.9/omsdk-v1.js", "var omsdk = {};", "text/javascript")
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

        AdnSdk.setVerbose(true)
        AdnSdk.sendPublisherSignalsEvent("""{"event":"level_start","level":1}""")
        AdnSdk.initialize(activity) { println("initialize: $it (isInitialized=${AdnSdk.isInitialized()}, version ${AdnSdk.getVersion()})") }
        AdnSdk.initialize(activity) { println("initialize again: $it") }

        AdnSdk.setAdsMuted(true)
        AdnSdk.setMediationType(AdnMediationType.MAX)
        AdnSdk.setTestMode(true)
        AdnSdk.setSdkParameter("enable_self_attribution_tracking", true)
        AdnSdk.setSdkParameter("tcf_mode", "0")
        AdnSdk.setSdkParameter("no_such_parameter", 1)
        AdnSdk.setPublisherSignals("""{"player_level":12}""")
        AdnSdk.setPublisherSignals(mapOf("cohort" to "b"))
        AdnSdk.setPublisherSignalsContext("ctx-1")
        print(AdnSdk.logSdkDebugInfo())

        val done = CountDownLatch(1)
        AdnSdk.getBidToken(AdnAdPlacement.INTERSTITIAL) { token ->
            println("bid token: $token")
            println("bid token, decoded: ${String(android.util.Base64.decode(token, 0))}")
            done.countDown()
        }
        while (done.count > 0) runMain(100)
        AdnSdk.sendPublisherSignalsEvent("""{"event":"level_end","level":1}""")

        runMain(1500)
        server.requests.forEach { println("stand-in received: $it") }
        server.stop()
    }

    /** Lets the SDK's main-thread work run for a while (the test runs on the main thread). */
    private fun runMain(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
