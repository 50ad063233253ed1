// Stand-in for AppLovin's SDK configuration (ad service, not served here): carries nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
