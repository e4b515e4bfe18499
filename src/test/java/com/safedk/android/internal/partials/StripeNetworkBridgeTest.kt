/*
 * Checks that the StripeNetworkBridge wrappers return what plain HttpURLConnection calls return
 * and report only successful responses to CreativeInfoManager. A local AdServer serves one path
 * and leaves another missing.
 */
package com.safedk.android.internal.partials

import adserver.AdServer
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class StripeNetworkBridgeTest {
    @Test
    fun returnsTheRealCodeAndPassesOnlySuccessOn() {
        val server = AdServer.start()
        try {
            val ok = server.serve("/ok", "{}", "application/json")
            val missing = server.url("/missing")
            // The report list is shared, so clearing it first leaves only this test's reports.
            CreativeInfoManager.reports.clear()
            assertEquals(200, StripeNetworkBridge.httpUrlConnectionGetResponseCode(URL(ok).openConnection() as HttpURLConnection))
            assertEquals(404, StripeNetworkBridge.httpUrlConnectionGetResponseCode(URL(missing).openConnection() as HttpURLConnection))
            // Exactly one report is expected, for the 200 response; the 404 adds none.
            assertEquals(listOf(true), CreativeInfoManager.reports.map { it.startsWith("com.stripe response $ok ") })
            val failed = URL(missing).openConnection() as HttpURLConnection
            // HttpURLConnection throws FileNotFoundException when reading the body of a 404; the
            // bridge must let it through, and the code is still readable afterwards.
            assertThrows(FileNotFoundException::class.java) { StripeNetworkBridge.urlConnectionGetInputStream(failed) }
            assertEquals(404, failed.responseCode)
        } finally {
            server.stop()
        }
    }
}
