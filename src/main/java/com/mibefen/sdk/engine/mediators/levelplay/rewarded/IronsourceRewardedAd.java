/*
 * Holds a rewarded ad's placement id, set once at construction and returned unchanged by the
 * getter.
 */
package com.mibefen.sdk.engine.mediators.levelplay.rewarded;

public class IronsourceRewardedAd {

    private final String placementId;

    /**
     * Leaves the id null, so getPlacementId returns null.
     */
    public IronsourceRewardedAd() {
        this.placementId = null;
    }

    public IronsourceRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

}
