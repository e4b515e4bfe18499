/*
 * Checks the public AdnSdk entry points against a local server whose base URL is written to the
 * adn.host property before each test. The tests cover initialization and its startup request,
 * settings that show up in the debug info and in the Base64 bid token, and publisher signal
 * events. SdkHolder keeps the initializer for the whole process, so any test that resets its
 * status puts the old value back.
 */
package io.adn.sdk

import adserver.AdServer
import android.util.Base64
import io.adn.sdk.internal.SdkHolder
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnSdk
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdnSdkTest {
    private lateinit var server: AdServer

    @Before
    fun setUp() {
        server = AdServer.start()
        // The property is set before any SDK call, so every request from this test goes to the
        // local server.
        System.setProperty("adn.host", server.url(""))
    }

    @After
    fun tearDown() = server.stop()

    private fun initialize(): List<AdnInitializationStatus> {
        val statuses = mutableListOf<AdnInitializationStatus>()
        // The SDK is initialized twice, and the test below expects a Success status from each
        // call.
        AdnSdk.initialize(RuntimeEnvironment.getApplication()) { statuses += it }
        AdnSdk.initialize(RuntimeEnvironment.getApplication()) { statuses += it }
        return statuses
    }

    private fun bidToken(placement: AdnAdPlacement): String? {
        var token: String? = null
        AdnSdk.getBidToken(placement) { token = it }
        // The token callback is awaited with waitFor. If it never comes, the function returns null
        // after 20 s.
        waitFor { token != null }
        return token
    }

    @Test
    fun initializeSucceedsOnceAndRunsTheStartupWork() {
        // An earlier test may already have initialized the SDK, so the status is reset to force
        // the startup work to run again.
        SdkHolder.sdkInitializer.status.set(AdnInitializationStatus.NotInitialized)
        assertEquals(listOf(AdnInitializationStatus.Success, AdnInitializationStatus.Success), initialize())
        assertTrue(AdnSdk.isInitialized())
        // The startup work must post a body containing "sdk_init" to the /sdk path.
        waitFor { server.requests.any { it.body.contains("\"sdk_init\"") } }
        assertTrue(server.requests.any { it.path == "/sdk" && it.body.contains("\"sdk_init\"") })
    }

    @Test
    fun settingsReachDebugInfoAndTheBidToken() {
        initialize()
        AdnSdk.setMediationType(AdnMediationType.IRONSOURCE)
        AdnSdk.setTestMode(true)
        AdnSdk.setAdsMuted(true)
        // A valid integer, a value of the wrong type and an unknown key are set in turn.
        // Afterwards the debug info must read TCF Mode: Disabled and must not list the unknown
        // key.
        AdnSdk.setSdkParameter("tcf_mode", 0)
        AdnSdk.setSdkParameter("tcf_mode", "x")
        AdnSdk.setSdkParameter("unknown_key", 1)
        // A JSON string and a map are both accepted, and the token must contain level 3 and cohort
        // a from them.
        AdnSdk.setPublisherSignals("""{"level":3}""")
        AdnSdk.setPublisherSignals(mapOf("cohort" to "a"))
        val info = AdnSdk.logSdkDebugInfo()
        assertTrue(info, info.contains("Mediation Type: IRONSOURCE") && info.contains("TCF Mode: Disabled"))
        assertTrue(info, info.contains("Publisher Signal [cohort]: a") && !info.contains("unknown_key"))

        // The token is Base64-encoded JSON, so decoding it exposes every setting as a plain field.
        val token = JSONObject(String(Base64.decode(bidToken(AdnAdPlacement.REWARDED), Base64.DEFAULT)))
        assertEquals("Rewarded Video", token.getString("placement"))
        // The mediation type appears in the token in lowercase.
        assertEquals("ironsource", token.getString("mediation"))
        assertEquals(1, token.getInt("test_mode"))
        assertEquals(1, token.getInt("ads_muted"))
        assertEquals(3, token.getInt("level"))
        assertEquals("a", token.getString("cohort"))
    }

    @Test
    fun bidTokenIsEmptyWhenNotInitialized() {
        val initializer = SdkHolder.sdkInitializer
        val status = initializer.status.get()
        initializer.status.set(AdnInitializationStatus.NotInitialized)
        // The status and its flow are reset together and restored together in the finally block,
        // so they never disagree for later tests.
        initializer.statusFlow.value = AdnInitializationStatus.NotInitialized
        try {
            // An uninitialized SDK answers with an empty string rather than null, which ends
            // waitFor immediately.
            assertEquals("", bidToken(AdnAdPlacement.INTERSTITIAL))
        } finally {
            initializer.status.set(status)
            initializer.statusFlow.value = status
        }
    }

    @Test
    fun publisherSignalsEventIsPostedToTheCollectorBeforeAndAfterInitialization() {
        val status = SdkHolder.sdkInitializer.status.get()
        SdkHolder.sdkInitializer.status.set(AdnInitializationStatus.NotInitialized)
        // This event is sent while the SDK reports NotInitialized. The wait below requires it to
        // reach the server anyway, with its body unchanged.
        AdnSdk.sendPublisherSignalsEvent("""{"event":"install"}""")
        SdkHolder.sdkInitializer.status.set(status)
        initialize()
        AdnSdk.sendPublisherSignalsEvent("""{"event":"purchase"}""")
        val posted = { body: String -> server.requests.any { it.method == "POST" && it.path == "/sdk" && it.body == body } }
        waitFor { posted("""{"event":"install"}""") && posted("""{"event":"purchase"}""") }
        assertTrue(posted("""{"event":"install"}""") && posted("""{"event":"purchase"}"""))
    }
}
