/*
 * Holds the ad unit ids and the store and list links as mutable static strings, plus one static
 * InterstitialAd. initAds must run first with an Activity. It initializes the Mobile Ads SDK with
 * the app id and loads the interstitial, which any screen can then show through the static field.
 * canShowAds is the same test as isNetworkAvailable.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The app's ad ids and links, and the one interstitial that every screen shares.
 */
public class AdManager {
    public static String adsId = "ca-app-pub-3940256099942544~3347511713";
    public static String bannerAdId = "ca-app-pub-3940256099942544/6300978111";
    public static String interstitialAdId = "ca-app-pub-3940256099942544/1033173712";
    public static String nativeAdId = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public static String marketUrl = "market://details?id=com.meldatia.babypicsphotoeditor";
    /**
     * The more-apps list. It is served on this machine by stubs/listserver, on the port given by
     * the system property list.port.
     */
    public static String listUrl = "http://localhost:" + System.getProperty("list.port", "8089") + "/apps.json";
    /**
     * Null until the first load. Each loadInterstitialAd call replaces it, dropping any ad loaded
     * before.
     */
    public static InterstitialAd interstitialAd;

    public static void initAds(Activity activity, String appId) {
        MobileAds.initialize(activity, appId);
        loadInterstitialAd(activity, interstitialAdId);
    }

    public static void loadInterstitialAd(Activity activity, String adUnitId) {
        // A new ad object on every call, tied to the given activity.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        // A default request without targeting; loading completes asynchronously, so the ad may not
        // be ready right after this returns.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static boolean canShowAds(Activity activity) {
        return isNetworkAvailable(activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as available. With no active network,
        // getActiveNetworkInfo gives null and the result is false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
