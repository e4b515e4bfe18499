/*
 * Converts LtvAd objects to and from SQLite rows. toContentValues writes fifteen named columns and
 * stores the blocked trigger set as a JSON string. fromCursor rebuilds an LtvAd by reading the
 * same fields by position from columns 1 to 15, then parses that JSON back into a Set<Integer>.
 * Both directions share one Gson instance, and the queried columns must sit at those positions in
 * the order the keys are written here, or values land in the wrong fields.
 */
package com.mibefen.sdk.storage.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.ltv.LtvAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

import internal.engine.core.DataConvertor;
import internal.engine.core.ErrorReporter;

public class DataConvertorLtvAd extends DataConvertor<LtvAd> {

    public final Gson gson = new GsonBuilder().create();

    public ContentValues toContentValues(LtvAd tempLtvAd) {
        ContentValues values = new ContentValues();
        // A null ad yields empty ContentValues rather than an exception.
        if (tempLtvAd == null) {
            return values;
        }
        values.put("puuid", tempLtvAd.getPimp_id());
        values.put("iuuid", tempLtvAd.getImp_id());
        values.put("padf", tempLtvAd.getPadf());
        values.put("cid", tempLtvAd.getCreative_id());
        values.put("me", tempLtvAd.getMediation());
        values.put("me_ver", tempLtvAd.getMediation_ver());
        values.put("an", tempLtvAd.getAd_network());
        values.put("an_ver", tempLtvAd.getAd_network_ver());
        values.put("lt", tempLtvAd.getAd_loaded_ts());
        values.put("dt", tempLtvAd.getAd_display_ts());
        values.put("ct", tempLtvAd.getAd_close_ts());
        values.put("clicks", tempLtvAd.getAd_clicks());
        values.put("rev", tempLtvAd.getRevenue());
        values.put("pr", tempLtvAd.getPrecision());
        try {
            // If serialization throws, the error is reported and the blocked_triggers key is left
            // out, while the other fourteen values are still returned.
            values.put("blocked_triggers", gson.toJson(tempLtvAd.getBlocked_triggers()));
        } catch (JsonIOException e) {
            ErrorReporter.report(e);
        }

        return values;
    }

    @Override
    public LtvAd fromCursor(Cursor cursor) {
        LtvAd tempLtvAd = null;

        // A null or empty cursor returns null. The row read is whichever one the cursor already
        // points at, since nothing here moves it, so the caller must position it first. Column 0
        // is never read.
        if (null != cursor && cursor.getCount() >= 1) {
            tempLtvAd = new LtvAd();

            tempLtvAd.setPimp_id(cursor.getString(1));
            tempLtvAd.setImp_id(cursor.getString(2));
            tempLtvAd.setPadf(cursor.getInt(3));
            tempLtvAd.setCreative_id(cursor.getString(4));
            tempLtvAd.setMediation(cursor.getInt(5));
            tempLtvAd.setMediation_ver(cursor.getString(6));
            tempLtvAd.setAd_network(cursor.getInt(7));
            tempLtvAd.setAd_network_ver(cursor.getString(8));
            tempLtvAd.setAd_loaded_ts(cursor.getLong(9));
            tempLtvAd.setAd_display_ts(cursor.getLong(10));
            tempLtvAd.setAd_close_ts(cursor.getLong(11));
            tempLtvAd.setAd_clicks(cursor.getInt(12));
            tempLtvAd.setRevenue(cursor.getDouble(13));
            tempLtvAd.setPrecision(cursor.getString(14));
            try {
                // The anonymous TypeToken subclass keeps the Set<Integer> element type, which
                // erasure would otherwise lose, so Gson parses "[1,2]" into Integer values.
                Type templateType = new TypeToken<Set<Integer>>() {
                }.getType();
                tempLtvAd.setBlocked_triggers(gson.fromJson(cursor.getString(15), templateType));
            } catch (Exception e) {
                // Unparsable triggers are ignored; the field stays unset
            }
        }

        return tempLtvAd;
    }
}
