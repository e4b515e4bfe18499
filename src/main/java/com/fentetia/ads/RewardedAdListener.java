package com.fentetia.ads;

/**
 * Each default here only logs a warning and returns, so subclasses override just the callbacks
 * they need.
 */
public abstract class RewardedAdListener {

	/* Customizable Callbacks */

	/** Called when the rewarded ad has been fetched from the the ad server successfully.*/
	public void onRewardedAdFetchSucceeded() {
		TempoUtils.Warn("RewardedAdListener.onRewardedAdFetchSucceeded()");
		return;
	}

	/** Called when the rewarded ad fails to be fetched from the the ad server successfully.*/
	public void onRewardedAdFetchFailed() {
		TempoUtils.Warn("RewardedAdListener.onRewardedAdFetchFailed()");
		return;
	}

	/** Called rewarded when the ad is closed.*/
	public void onRewardedAdClosed() {
		TempoUtils.Warn("RewardedAdListener.onRewardedAdClosed()");
		return;
	}

	/** Called when the rewarded ad is displayed successfully on the app.*/
	public void onRewardedAdDisplayed() {
		TempoUtils.Warn("RewardedAdListener.onRewardedAdDisplayed()");
		return;
	}

	// Get the user consent value: true, false or null.
	public Boolean hasUserConsent() {
		TempoUtils.Warn("MainActivity.hasUserConsent()");
		return null;
	}

	// Get the publisher's adapter type, or null.
	public String onGetAdapterType() {
		TempoUtils.Warn("RewardedAdListener.getAdapterType()");
		return null;
	}

	// Exchange version information; returns null by default.
	public String onVersionExchange(String json) {
		TempoUtils.Warn("RewardedAdListener.onVersionExchange()");
		// The json argument is ignored here; a subclass has to override this to send any version
		// data back.
		return null;
	}
}
