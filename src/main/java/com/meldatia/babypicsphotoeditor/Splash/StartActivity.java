/*
 * Shows the app's start screen: it wires the buttons, loads a native ad and an interstitial, asks
 * for storage and camera permissions, and fills a grid with a list of apps. The list comes from a
 * JSON feed fetched by AppListLoadTask, or from SharedPreferences when the device is offline. The
 * two lists are static, so a later instance of this screen reuses them while the process lives,
 * and every successful parse also writes them to preferences. NetworkChangeReceiver, registered in
 * onCreate and unregistered in onDestroy, retries the load through scheduleAppListLoad when
 * connectivity returns.
 */
package com.meldatia.babypicsphotoeditor.Splash;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldatia.babypicsphotoeditor.R;
import com.meldatia.babypicsphotoeditor.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdManager;
import unnamed.AppGridAdapter;
import unnamed.AppItem;
import unnamed.JsonFetcher;
import unnamed.SdkInitializer;

public class StartActivity extends Activity {
    /**
     * Holds at most the first 8 feed entries, which are the ones the grid shows; being static, it
     * outlives this activity, and onCreate checks it before fetching again.
     */
    public static ArrayList<AppItem> appList = new ArrayList<AppItem>();
    private AppGridAdapter gridAdapter;
    /**
     * Holds feed entries from index 8 on, reshuffled after each addition and saved under
     * appGridPrefKey.
     */
    public static ArrayList<AppItem> shuffledAppList = new ArrayList<AppItem>();
    /**
     * Key of the top-level JSON array in the feed; the four keys below name the fields read from
     * each element.
     */
    static String jsonDataKey ="data";
    static String jsonNameKey = "name";
    static String jsonAppLinkKey = "app_link";
    static String jsonIconKey = "icon";
    static String jsonAccountLinkKey = "account_link";
    /**
     * SharedPreferences keys under which saveAppList stores each list as Gson JSON and loadAppList
     * reads it back.
     */
    public static String appListPrefKey = "applistmain";
    public static String appGridPrefKey = "appgridback";
    BroadcastReceiver networkReceiver;
    private GridView appGrid;
    boolean networkAvailable = false;
    /**
     * Set by parseResult on any non-null fetch result; the delayed load in scheduleAppListLoad
     * runs only while it is false.
     */
    boolean listLoaded = false;
    int loadCount = 0;
    int retryCount = 0;
    private NativeAd nativeAd;
    private File tempPhotoFile;
    private LinearLayout rateLayout;
    String storagePermissionMessage = "Storage Permission required for this app";
    String cropImageName = "SampleCropImage";
    /**
     * Reacts to wifi-state and connectivity broadcasts (see the filter in onCreate) by scheduling
     * another list load once a network is actually connected.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        boolean isFirstEvent = true;
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("Network Available ", "Flag No 11");

            if(isFirstEvent)
            {
                isFirstEvent = false;
                networkAvailable = true;
                Log.d("Network Available ", "Flag No 22");

            }

            // Both the radio check and isNetworkAvailable must pass, so a radio that is present
            // but not connected schedules nothing.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // devices without a radio of one kind report no info for it
            if ((wifi != null && wifi.isAvailable()) || (mobile != null && mobile.isAvailable())) {

                Log.d("Network Available ", "Flag No 1");
                if(isNetworkAvailable(context)) {
                    Log.d("Network Available ", "Flag No 2");
                    // The load runs 4000 ms later and checks the state again at that point;
                    // clearing listLoaded here lets that delayed check go ahead unless a fetch
                    // completes inside the delay.
                    scheduleAppListLoad(context);
                    networkAvailable = false;
                    listLoaded = false;
                }
            }
        }
    }
    /**
     * Returns whatever Gson yields for the stored string; when nothing was saved under
     * prefKey the string passed in is null.
     */
    public static ArrayList<AppItem> loadAppList(Context context, String prefKey)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A null default marks the missing-key case that onCreate tests before showing the saved
        // list.
        String appListJsonStr = prefs.getString(prefKey, null);
        Gson prefConv = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds AppItem
        // objects and not raw maps.
        return prefConv.fromJson(appListJsonStr, new TypeToken<ArrayList<AppItem>>(){}.getType());
    }




/**
 * Inner, non-static task, so its callbacks touch the activity's grid and the static lists
 * directly; the fetch runs off the main thread, while onPreExecute and onPostExecute run on it.
 */
class AppListLoadTask extends AsyncTask<String, Void, JSONObject>
{
    JSONArray appsArray;
    String url;
    Context appContext;
    AppListLoadTask(String loadUrl, Context context)
    {
        appsArray = new JSONArray();
        url = loadUrl;
        appContext = context;
    }
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Emptying both lists before the fetch means the grid data is empty until the result
        // arrives.
        appList.clear();
        shuffledAppList.clear();
    }
    @Override
    protected JSONObject doInBackground(String... strArray)
    {
        // The result is null when nothing usable came back; parseResult then leaves the lists
        // empty and listLoaded unchanged.
        return new JsonFetcher().fetch(url);
    }
    @Override
    protected void onPostExecute(JSONObject result)
    {
        parseResult(result);
    }

    protected void parseResult(JSONObject result)
    {
        if(result != null)
        {
            // Set before parsing, so a malformed feed still counts as loaded and stops further
            // delayed retries.
            listLoaded = true;

            try
            {
                appsArray = result.getJSONArray(jsonDataKey);
                // Two loads can overlap (a reconnect sends more than one broadcast), and the other
                // one may have filled the lists since onPreExecute: this result replaces them.
                appList.clear();
                shuffledAppList.clear();

                for(int i = 0; i < appsArray.length(); ++i)
                {
                    AppItem appItem = new AppItem();

                    JSONObject appObj = appsArray.getJSONObject(i);
                    String name = appObj.optString(jsonNameKey);
                    String appLink = appObj.optString(jsonAppLinkKey);
                    String accountLink = appObj.optString(jsonAccountLinkKey);
                    String iconUrl = appObj.optString(jsonIconKey);

                    appItem.setName(name);
                    appItem.setAppLink(appLink);
                    appItem.setAccountLink(accountLink);
                    appItem.setIconUrl(iconUrl);

                    // Splits by position: with 12 entries, indices 0 to 7 go to appList (8 items)
                    // and 8 to 11 to shuffledAppList (4 items); each add rewrites the whole list
                    // to preferences, so the last write holds the full list.
                    if(i < 8) {
                        appList.add(appItem);
                        saveAppList(appContext, appList, appListPrefKey);
                    }
                    else if(i > 7)
                    {
                        shuffledAppList.add(appItem);
                        // Reshuffling after every add mixes each new entry into the earlier ones,
                        // so the saved order differs from the feed order.
                        Collections.shuffle(shuffledAppList);
                        saveAppList(appContext, shuffledAppList, appGridPrefKey);
                    }
                }

            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even when the result was null or parsing failed; showAppList then leaves any
        // adapter already on the grid in place.
        showAppList(appContext);
    }
}

/**
 * Builds an adapter over the live static list; an empty list is not set, so a saved list shown
 * offline stays visible.
 */
void showAppList(Context context)
{
    gridAdapter = new AppGridAdapter(context, appList);

    if(appList.size() != 0) {
        appGrid.setAdapter(gridAdapter);
    }
}
/**
 * Callers must first check that loadAppList returns non-null, as onCreate does, since this passes
 * that result straight to the adapter.
 */
void showSavedAppList(Context context)
{
    AppGridAdapter adapter = new AppGridAdapter(context, loadAppList(this, appListPrefKey));
    appGrid.setAdapter(adapter);
}

/**
 * The Handler binds to the calling thread's looper; from the receiver and onCreate that is the
 * main thread, where the grid may be touched.
 */
public void scheduleAppListLoad(final Context context)
{
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
        public void run() {
            if(!listLoaded && isNetworkAvailable(context)) {
                try {
                    // A non-empty list means the list is already in memory, so the grid is only
                    // rebound; an empty list triggers a new fetch.
                    if (appList.size() == 0) {
                        // nothing loaded yet, fetch the list again
                        new AppListLoadTask(AdManager.listUrl, context).execute();
                    } else {
                        // list is already loaded, just show it
                        showAppList(context);
                    }
                } catch (Exception exc) {

                }
            }
        }
    }, 4000);
}
void saveAppList(Context context, ArrayList<AppItem> items, String prefKey)
{
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor prefEditor = prefs.edit();

    Gson converter = new Gson();
    prefEditor.putString(prefKey, converter.toJson(items));
    // commit writes synchronously on the calling thread, here the main thread after each parsed
    // entry.
    prefEditor.commit();
}
 private void loadNativeAd() {

        // The listener below must be set before loadAd, so the rendered view is added to
        // adContainer once the ad arrives; load errors, clicks and impressions are ignored.
        nativeAd = new NativeAd(this, AdManager.nativeAdId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeAdView.render(StartActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.adContainer);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }


            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    private void setupClickListeners() {

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // MainActivity starts first and the interstitial, if one is ready, shows on top of
                // it; with no ad loaded the user just moves on.
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                if (AdManager.interstitialAd.isLoaded()) {
                    AdManager.interstitialAd.show();
                }

            }
        });

        findViewById(R.id.layout_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The store is opened only when online; otherwise a toast explains why nothing
                // happens.
                if(isNetworkAvailable(StartActivity.this)) {

                    Uri uri = Uri.parse("market://details?id="
                            + getApplicationContext().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK open it in its own task.
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        // Devices with no handler for the market scheme fall back to the store's
                        // web page for the same package name.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();
                }
            }
        });


        findViewById(R.id.love_my_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Below Android M permissions are granted at install, so the gallery screen opens
                // directly; from M on it opens only when read access is already held, and
                // otherwise read access is requested with code 2.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivity(new Intent(StartActivity.this, LoveMyCreationActivity.class));

                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(StartActivity.this, LoveMyCreationActivity.class));

                    } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                2);
                    }
                }


                // This runs whether or not the gallery screen opened, so an interstitial can also
                // appear while the permission dialog is requested.
                if (AdManager.interstitialAd.isLoaded()) {
                    AdManager.interstitialAd.show();
                }
            }
        });


        final ImageView menuButton = (ImageView)findViewById(R.id.back);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                PopupMenu popup = new PopupMenu(StartActivity.this, menuButton);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the rate item has a case; returning true marks every click as
                        // handled, including items with no case.
                        switch (item.getItemId()) {

                            case R.id.item_rate_us:

                                if (AdManager.isNetworkAvailable(StartActivity.this)) {
                                    try {
                                        // Opens the market address from AdManager; if no app can
                                        // handle it a toast is shown, and any other failure is
                                        // swallowed.
                                        Uri uri = Uri.parse(AdManager.marketUrl);
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(goToMarket);

                                        } catch (ActivityNotFoundException e) {

                                            Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });

    }

    private void setupAppGrid() {
        appGrid = (GridView)findViewById(R.id.grid_apps);

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (AdManager.isNetworkAvailable(StartActivity.this)) {
                    try {

                        // Each grid item carries its own link, which is opened as a view intent; a
                        // bad link or missing handler is caught and ignored.
                        Uri uri = Uri.parse(((AppItem) parent.getItemAtPosition(position)).getAppLink());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        startActivity(goToMarket);

                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(StartActivity.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    private void requestPermission() {
        // The order here fixes the order of grantResults read in onRequestPermissionsResult: read,
        // write, camera.
        ActivityCompat.requestPermissions(this,new String[]
                {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                }, 101);
    }

    /**
     * True only when all three permissions are granted; onCreate asks for all three as soon as any
     * is missing.
     */
    public boolean hasAllPermissions() {
        int checkReadPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int checkCamera = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        int checkWritePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return checkReadPermission == PackageManager.PERMISSION_GRANTED &&
                checkCamera == PackageManager.PERMISSION_GRANTED &&
                checkWritePermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the exit screen, with CLEAR_TOP reusing
        // it if it is already on the stack, instead of finishing this activity.
        Intent exitIntent = new Intent(StartActivity.this, Exit_Activity.class);
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(exitIntent);
        if (AdManager.interstitialAd.isLoaded()) {
            AdManager.interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        rateLayout = (LinearLayout)findViewById(R.id.layout_rate);

        // The permission request is asynchronous, so onCreate carries on with ads and the list
        // while the dialog is shown.
        if(!hasAllPermissions()){

            requestPermission();

        }

            loadNativeAd();


        //<editor-fold desc="AdManager">
        AdManager.loadInterstitialAd(this, AdManager.interstitialAdId);
        //</editor-fold>

        //<editor-fold desc="SDK Initialize">
        SdkInitializer.initialize(getApplicationContext());
        //</editor-fold>

        AppEventsLogger.activateApp(this);




        final SpannableString content = new SpannableString("Privacy Policy");
        // The underline spans the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);




        networkAvailable = true;

        // load app list
        setupAppGrid();

        // A list already in memory, left from an earlier instance in this process, is shown
        // without fetching.
        if(appList.size() == 0) {

            if (isNetworkAvailable(this)) {

                new AppListLoadTask(AdManager.listUrl, this).execute();

            }
            else {

                // Offline, a load is left to the receiver; the last saved list fills the grid if
                // one was ever stored.
                listLoaded = false;
                if (loadAppList(this, appListPrefKey) != null) {
                    showSavedAppList(this);
                }

            }
        }
        else
        {
            // list is already loaded when user has comes from any other page
            showAppList(this);
        }
        // setup broadcast receiver for getting network notifications
        networkReceiver = new NetworkChangeReceiver();
        // Both wifi state and connectivity changes trigger NetworkChangeReceiver, so one reconnect
        // can schedule several loads. Each is gated by listLoaded, and the last result replaces
        // the lists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering here ties the receiver to this activity; onDestroy must unregister it, or
        // the activity leaks.
        registerReceiver(networkReceiver, filter);

        setupClickListeners();


        //<editor-fold desc="Setting Temp File">
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
        //</editor-fold>



    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 101:

                // Only request code 101, from requestPermission, gets feedback; indices 0 to 2
                // follow the order read, write, camera used there.
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean WritePermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean CameraPermission = grantResults[2] ==
                            PackageManager.PERMISSION_GRANTED;

                    // A single toast reports the result: granted only when all three were granted.
                    if (CameraPermission && WritePermission && StoragePermission) {
                        Toast.makeText(StartActivity.this, "Permission Granted", Toast
                                        .LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(StartActivity.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so a fetch started at that
        // moment can still come back null.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
