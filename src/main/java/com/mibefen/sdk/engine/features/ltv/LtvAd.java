/*
 * Holds one ad's lifetime-value record as mutable fields: identifiers, the mediation and ad
 * network with their version strings, load, display and close timestamps, a click count, revenue
 * with a precision string, and a set of blocked trigger ids. Each getter and setter reads or
 * writes its one field directly, with no checks, conversion or locking, so values come back
 * exactly as stored and no call order is needed.
 */
package com.mibefen.sdk.engine.features.ltv;

import java.util.Set;

/** One shown ad's lifetime-value record: ids, mediation and network, times, clicks, revenue. */
public class LtvAd {

    /**
     * String and Set fields start null and numeric fields start at 0 until their setter runs.
     */
    private String pimp_id;
    private String imp_id;
    private int padf;
    private String creative_id;
    private int mediation;
    private String mediation_ver;
    private int ad_network;
    private String ad_network_ver;
    /**
     * The three timestamps are independent longs with no ordering check; one never set reads 0,
     * the same as one set to 0.
     */
    private long ad_loaded_ts;
    private long ad_display_ts;
    private long ad_close_ts;
    /**
     * Only setAd_clicks changes this count; nothing here increments it.
     */
    private int ad_clicks;
    private double revenue;
    private String precision;
    /**
     * The getter returns the very Set passed to the setter, not a copy, so a change made through
     * either reference shows in this record.
     */
    private Set<Integer> blocked_triggers;

    public String getPimp_id() {
        return pimp_id;
    }

    public void setPimp_id(String pimp_id) {
        this.pimp_id = pimp_id;
    }

    public String getImp_id() {
        return imp_id;
    }

    public void setImp_id(String imp_id) {
        this.imp_id = imp_id;
    }

    public int getPadf() {
        return padf;
    }

    public void setPadf(int padf) {
        this.padf = padf;
    }

    public String getCreative_id() {
        return creative_id;
    }

    public void setCreative_id(String creative_id) {
        this.creative_id = creative_id;
    }

    public int getMediation() {
        return mediation;
    }

    public void setMediation(int mediation) {
        this.mediation = mediation;
    }

    public String getMediation_ver() {
        return mediation_ver;
    }

    public void setMediation_ver(String mediation_ver) {
        this.mediation_ver = mediation_ver;
    }

    public int getAd_network() {
        return ad_network;
    }

    public void setAd_network(int ad_network) {
        this.ad_network = ad_network;
    }

    public String getAd_network_ver() {
        return ad_network_ver;
    }

    public void setAd_network_ver(String ad_network_ver) {
        this.ad_network_ver = ad_network_ver;
    }

    public long getAd_loaded_ts() {
        return ad_loaded_ts;
    }

    public void setAd_loaded_ts(long ad_loaded_ts) {
        this.ad_loaded_ts = ad_loaded_ts;
    }

    public long getAd_display_ts() {
        return ad_display_ts;
    }

    public void setAd_display_ts(long ad_display_ts) {
        this.ad_display_ts = ad_display_ts;
    }

    public long getAd_close_ts() {
        return ad_close_ts;
    }

    public void setAd_close_ts(long ad_close_ts) {
        this.ad_close_ts = ad_close_ts;
    }

    public int getAd_clicks() {
        return ad_clicks;
    }

    public void setAd_clicks(int ad_clicks) {
        this.ad_clicks = ad_clicks;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public Set<Integer> getBlocked_triggers() {
        return blocked_triggers;
    }

    public void setBlocked_triggers(Set<Integer> blocked_triggers) {
        this.blocked_triggers = blocked_triggers;
    }
}
