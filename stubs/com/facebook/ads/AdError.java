// Stand-in for the Facebook Audience Network SDK (not served here): why an ad failed to load.
package com.facebook.ads;

public class AdError {
}
