// Stand-in for AppLovin MAX's ad (ad service, not served here).
package com.applovin.mediation;

public interface MaxAd {
}
