// Stand-in for SafeDK's AdNetworkDiscovery (outside code): one SDK package and its configuration.
package com.safedk.android.analytics.brandsafety.creatives;

public class AdNetworkDiscovery {
    private final String pkg;
    private final AdNetworkConfiguration configuration = new AdNetworkConfiguration();

    public AdNetworkDiscovery(String pkg) {
        this.pkg = pkg;
    }

    public AdNetworkConfiguration d() {
        return configuration;
    }

    @Override
    public String toString() {
        return pkg;
    }
}
