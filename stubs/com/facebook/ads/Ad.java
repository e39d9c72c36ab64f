// Stand-in for the Facebook Audience Network SDK (not served here): an ad that a listener hears of.
package com.facebook.ads;

public interface Ad {
}
