/*
 * Exercises several vendor classes under Robolectric and prints what each one does. It calls
 * default listener methods and reads their warnings back from the TempoUtils log tag, and builds
 * IronsourceRewardedAd with both constructors. It round-trips an LtvAd through DataConvertorLtvAd
 * and an in-memory SQLite table, then routes HttpURLConnection calls through
 * EmbraceioNetworkBridge to a local AdServer. These steps share only the printed output and
 * CreativeInfoManager.reports, which is cleared before the network section.
 */
package com.mibefen

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import adserver.AdServer
import com.fentetia.ads.InterstitialAdListener
import com.fentetia.ads.RewardedAdListener
import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.engine.mediators.levelplay.rewarded.IronsourceRewardedAd
import com.mibefen.sdk.storage.db.entities.DataConvertorLtvAd
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager
import com.safedk.android.internal.partials.EmbraceioNetworkBridge
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.net.HttpURLConnection
import java.net.URL

/** The vendor-side Java at work: listener defaults, the placement holder, the LtvAd row, a SafeDK bridge. */
@RunWith(RobolectricTestRunner::class)
class VendorExample {
    @Test
    fun run() {
        println("== listener defaults (logged through TempoUtils)")
        // An anonymous subclass with no overrides, so every call below runs the listener's own
        // default body.
        val interstitial = object : InterstitialAdListener() {}
        interstitial.onInterstitialAdFetchSucceeded()
        interstitial.onInterstitialAdDisplayed()
        println("interstitial consent=${interstitial.hasUserConsent()} adapter=${interstitial.onGetAdapterType()}")
        val rewarded = object : RewardedAdListener() {}
        rewarded.onRewardedAdClosed()
        println("rewarded version exchange=${rewarded.onVersionExchange("{\"v\":1}")}")
        // ShadowLog keeps every log line, but only lines tagged TempoUtils, written by the calls
        // above, are printed.
        ShadowLog.getLogsForTag("TempoUtils").forEach { println("log W/${it.tag}: ${it.msg}") }

        println("== IronsourceRewardedAd")
        println("placement: ${IronsourceRewardedAd("rewarded_main").placementId}, default: ${IronsourceRewardedAd().placementId}")

        println("== DataConvertorLtvAd with SQLite")
        // A null cursor factory gives a memory-backed database that is gone after close, so each
        // run starts from an empty table.
        val db = SQLiteDatabase.create(null)
        // The column names must match the keys that toContentValues writes, or insert fails and
        // returns -1.
        db.execSQL("CREATE TABLE ltv_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT, iuuid TEXT, padf INTEGER, cid TEXT, me INTEGER, me_ver TEXT, an INTEGER, an_ver TEXT, lt INTEGER, dt INTEGER, ct INTEGER, clicks INTEGER, rev REAL, pr TEXT, blocked_triggers TEXT)")
        val ad = LtvAd().apply {
            pimp_id = "p-1"; imp_id = "i-1"; padf = 2; creative_id = "c-9"; mediation = 1; mediation_ver = "8.1"
            ad_network = 4; ad_network_ver = "7.2"; ad_loaded_ts = 1000; ad_display_ts = 1500; ad_close_ts = 9000
            // linkedSetOf keeps insertion order, so the set prints with 3 before 7.
            ad_clicks = 1; revenue = 0.0125; precision = "exact"; blocked_triggers = linkedSetOf(3, 7)
        }
        val convertor = DataConvertorLtvAd()
        val values: ContentValues = convertor.toContentValues(ad)
        // insert returns the new row id, which is 1 for the first row of this fresh table, or -1
        // on failure.
        println("row id: ${db.insert("ltv_ad", null, values)} values: $values")
        // A new cursor sits before the first row, so moveToFirst must run before fromCursor reads;
        // use closes the cursor afterwards.
        db.query("ltv_ad", null, null, null, null, null, null).use { cursor ->
            cursor.moveToFirst()
            val back = convertor.fromCursor(cursor)
            println("read back: ${back.pimp_id} ${back.imp_id} padf=${back.padf} ${back.creative_id} me=${back.mediation}/${back.mediation_ver} " +
                "an=${back.ad_network}/${back.ad_network_ver} lt=${back.ad_loaded_ts} dt=${back.ad_display_ts} ct=${back.ad_close_ts} " +
                "clicks=${back.ad_clicks} rev=${back.revenue} ${back.precision} blocked=${back.blocked_triggers}")
        }
        db.close()

        println("== SafeDK bridge against the ad-server stand-in")
        // reports is shared state, and clearing it here means the loop at the end shows only
        // reports added during this section.
        CreativeInfoManager.reports.clear()
        val server = AdServer.start()
        // The finally block stops the server even if a connection call throws.
        try {
            val url = server.serve("/sdk/config.json", "{\"sessions\":true}", "application/json")
            // openConnection only builds the connection object; no request goes out until the
            // response code or the stream is asked for.
            val connection = URL(url).openConnection() as HttpURLConnection
            println("response code: ${EmbraceioNetworkBridge.httpUrlConnectionGetResponseCode(connection)}")
            // readBytes pulls the whole body into memory, and decodeToString decodes it as UTF-8.
            val body = EmbraceioNetworkBridge.urlConnectionGetInputStream(connection).readBytes().decodeToString()
            println("body: $body")
            EmbraceioNetworkBridge.httpUrlConnectionDisconnect(connection)
            // url only builds the address; nothing was served at this path.
            val missing = URL(server.url("/sdk/missing")).openConnection() as HttpURLConnection
            println("response code: ${EmbraceioNetworkBridge.httpUrlConnectionGetResponseCode(missing)} (not passed on)")
            println("requests at the server: ${server.requests}")
            CreativeInfoManager.reports.forEach { println("reached CreativeInfoManager: $it") }
        } finally {
            server.stop()
        }
    }
}
