// Stand-in for Facebook Audience Network's error (ad service, not served here).
package com.facebook.ads;

public class AdError {
}
