/*
 * Tests DataConvertorLtvAd against a real in-memory SQLite table: an LtvAd written with
 * toContentValues must read back unchanged through fromCursor, and an empty table must read as
 * null.
 */
package com.mibefen.sdk.storage.db.entities

import android.database.sqlite.SQLiteDatabase
import com.mibefen.sdk.engine.features.ltv.LtvAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataConvertorLtvAdTest {
    /**
     * create(null) opens an in-memory database; JUnit builds a new instance for each test, so each
     * test starts with an empty table.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE ltv_ad (_id INTEGER PRIMARY KEY, puuid TEXT, iuuid TEXT, padf INTEGER, cid TEXT, me INTEGER, me_ver TEXT, an INTEGER, an_ver TEXT, lt INTEGER, dt INTEGER, ct INTEGER, clicks INTEGER, rev REAL, pr TEXT, blocked_triggers TEXT)")
    }
    private val convertor = DataConvertorLtvAd()

    @Test
    fun roundTripsARowWithBlockedTriggers() {
        val ad = LtvAd().apply {
            pimp_id = "p"; imp_id = "i"; padf = 2; creative_id = "c"; mediation = 3; mediation_ver = "m1"
            ad_network = 4; ad_network_ver = "n1"; ad_loaded_ts = 10; ad_display_ts = 20; ad_close_ts = 30
            // blocked_triggers holds two values, so its TEXT column must keep both.
            ad_clicks = 5; revenue = 0.25; precision = "exact"; blocked_triggers = setOf(3, 7)
        }
        db.insert("ltv_ad", null, convertor.toContentValues(ad))
        val back = db.query("ltv_ad", null, null, null, null, null, null).use { it.moveToFirst(); convertor.fromCursor(it) }
        // One list comparison shows every field in a failure message. The timestamps are Long,
        // hence 10L.
        assertEquals(listOf("p", "i", 2, "c", 3, "m1", 4, "n1", 10L, 20L, 30L, 5, 0.25, "exact", setOf(3, 7)),
            with(back) { listOf(pimp_id, imp_id, padf, creative_id, mediation, mediation_ver, ad_network, ad_network_ver,
                ad_loaded_ts, ad_display_ts, ad_close_ts, ad_clicks, revenue, precision, blocked_triggers) })
    }

    @Test
    fun emptyCursorGivesNull() {
        // The table is empty and the cursor is never moved, so null is expected.
        assertNull(db.query("ltv_ad", null, null, null, null, null, null).use { convertor.fromCursor(it) })
    }
}
