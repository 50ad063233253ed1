// Stand-in for AppLovin MAX's error (ad service, not served here).
package com.applovin.mediation;

public interface MaxError {
}
