package com.fentetia.ads;

/**
 * Every callback has a default body that only logs a warning, so a subclass overrides just the
 * events it cares about, and any callback left un-overridden still shows up in the log.
 */
public abstract class InterstitialAdListener {

	/* Customizable Callbacks */

	/** Called when the interstitial ad has been fetched from the the ad server successfully.*/
	public void onInterstitialAdFetchSucceeded() {
		TempoUtils.Warn("InterstitialAdListener.onInterstitialAdFetchSucceeded()");
		return;
	}

	/** Called when the interstitial ad fails to be fetched from the the ad server successfully.*/
	public void onInterstitialAdFetchFailed() {
		TempoUtils.Warn("InterstitialAdListener.onInterstitialAdFetchFailed()");
		return;
	}

	/** Called interstitial when the ad is closed.*/
	public void onInterstitialAdClosed() {
		TempoUtils.Warn("InterstitialAdListener.onInterstitialAdClosed()");
		return;
	}

	/** Called when the interstitial ad is displayed successfully on the app.*/
	public void onInterstitialAdDisplayed() {
		TempoUtils.Warn("InterstitialAdListener.onInterstitialAdDisplayed()");
		return;
	}

	// Get the user consent value: true, false or null.
	public Boolean hasUserConsent() {
		TempoUtils.Warn("InterstitialAdListener.isHasConsent()");
		// The default is null rather than false, leaving consent unset instead of refused.
		return null;
	}

	// Get the publisher's adapter type, or null.
	public String onGetAdapterType() {
		TempoUtils.Warn("InterstitialAdListener.getAdapterType()");
		return null;
	}

	// Exchange version information; returns null by default.
	public String onVersionExchange(String json) {
		TempoUtils.Warn("InterstitialAdListener.onVersionExchange()");
		return null;
	}
}
