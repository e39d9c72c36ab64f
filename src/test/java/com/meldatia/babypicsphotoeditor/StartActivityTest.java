/*
 * Tests the start screen, which fetches a list of other apps from AdManager.listUrl on a
 * background thread, shows eight of them in its grid and keeps the list in preferences for offline
 * use. launch builds StartActivity, waits for the grid's adapter and empties the queue of intents
 * started at launch, so each test's nextStarted sees only what its own clicks start. setOnline
 * switches the active network through the shadow ConnectivityManager. Store links are checked as
 * market: or web intents, depending on whether an activity can take them.
 */
package com.meldatia.babypicsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.meldatia.babypicsphotoeditor.Splash.Exit_Activity;
import com.meldatia.babypicsphotoeditor.Splash.LoveMyCreationActivity;
import com.meldatia.babypicsphotoeditor.Splash.StartActivity;
import com.meldatia.babypicsphotoeditor.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.AdManager;

public class StartActivityTest extends AppTest {
    private StartActivity launch() throws InterruptedException {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_apps);
        waitFor(() -> grid.getAdapter() != null);
        // Keeps taking started intents until none are left, so the queue is empty before the test
        // acts.
        while (nextStarted() != null) {
            // the permission request at launch
        }
        return activity;
    }

    private static int gridCount(android.app.Activity activity) {
        GridView grid = activity.findViewById(R.id.grid_apps);
        // A grid with no adapter yet counts as 0, so callers can compare counts without a null
        // check.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi network as the active one; offline sets null, as when no
        // network is up.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void launchShowsFirstEightAppsAndSavesTheRest() throws Exception {
        StartActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.start));
        assertNotNull(activity.findViewById(R.id.love_my_creation));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.adContainer)).getChildCount());
        assertEquals(8, gridCount(activity));
        // The fetched list is saved with 8 entries under appListPrefKey and 4 under
        // appGridPrefKey, and the launch asks for permissions with request code 101.
        assertEquals(8, StartActivity.loadAppList(activity, StartActivity.appListPrefKey).size());
        assertEquals(4, StartActivity.loadAppList(activity, StartActivity.appGridPrefKey).size());
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void failedFetchLeavesGridEmpty() throws Exception {
        // Pointing the list URL at a missing path makes the fetch fail. After half a second for
        // the background request and an idle of the looper, the grid must still have no adapter.
        AdManager.listUrl = LIST_URL + ".missing";
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((GridView) activity.findViewById(R.id.grid_apps)).getAdapter());
    }

    @Test
    public void offlineShowsSavedListAndReloadsWhenNetworkReturns() throws Exception {
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        // The first launch fills the static appList with 8 entries and saves them. Clearing
        // appList and going offline makes the second launch fill its grid from the saved list
        // without refilling appList.
        waitFor(() -> StartActivity.appList.size() == 8);
        first.pause().stop().destroy();
        StartActivity.appList.clear();
        setOnline(false);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(8, gridCount(activity));
        assertTrue(StartActivity.appList.isEmpty());

        // a reconnect sends both broadcasts, and each schedules a load
        setOnline(true);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // a layout that the icons ask for holds the broadcasts back to the next frame, so this
        // runs the clock a second past the receiver's 4 s delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The reload runs off the main thread, so the test polls for 8 entries and then settles.
        // It checks the count again so that the second scheduled load must not leave 16 entries.
        waitFor(() -> StartActivity.appList.size() == 8);
        settle();
        assertEquals(8, StartActivity.appList.size());
    }

    @Test
    public void gridCellOpensItsAppLinkOrAsksForConnection() throws Exception {
        StartActivity activity = launch();
        GridView grid = activity.findViewById(R.id.grid_apps);
        // Cell 2 opens the market page of the third sample app; offline, the same click starts
        // nothing and only toasts.
        grid.performItemClick(null, 2, 2);
        assertEquals(Uri.parse("market://details?id=com.example.sample3"), nextStarted().getData());

        setOnline(false);
        grid.performItemClick(null, 2, 2);
        assertNull(nextStarted());
        assertEquals("Start Internet Connection", latestToast());
    }

    @Test
    public void rateButtonOpensStoreOrItsWebPage() throws Exception {
        StartActivity activity = launch();
        // Every intent resolves by default, so the first press opens the market link.
        activity.findViewById(R.id.layout_rate).performClick();
        assertEquals("market://details?id=com.meldatia.babypicsphotoeditor", nextStarted().getDataString());

        // no app takes market links: the web page opens
        shadowOf(app()).checkActivities(true);
        // With checkActivities(true), a start fails when no activity matches. With only an http
        // viewer installed, the market link fails and the web page opens instead.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("http");
        installActivity("browser", "browser.Main", browser);
        activity.findViewById(R.id.layout_rate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.meldatia.babypicsphotoeditor", nextStarted().getDataString());

        // Offline, the rate button only shows a toast.
        setOnline(false);
        activity.findViewById(R.id.layout_rate).performClick();
        assertEquals("No Internet Connection Available", latestToast());
    }

    @Test
    public void menuRateUsOpensMarketUrlOrSaysNoMarketApp() throws Exception {
        StartActivity activity = launch();
        // The back view opens a popup menu, and its click listener is called directly with the
        // rate item.
        activity.findViewById(R.id.back).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_rate_us));
        assertEquals(AdManager.marketUrl, nextStarted().getDataString());

        // With checking on and nothing installed to take the market link, the same item only
        // toasts.
        shadowOf(app()).checkActivities(true);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_rate_us));
        assertEquals(" unable to find market app", latestToast());
    }

    @Test
    public void startOpensHome() throws Exception {
        launch().findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void permissionResultIsToasted() throws Exception {
        StartActivity activity = launch();
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int granted = PackageManager.PERMISSION_GRANTED;
        // Request code 101 with all three permissions granted toasts granted; a single denial
        // among them toasts denied.
        activity.onRequestPermissionsResult(101, asked, new int[]{granted, granted, granted});
        assertEquals("Permission Granted", latestToast());
        activity.onRequestPermissionsResult(101, asked, new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        assertEquals("Permission Denied", latestToast());
    }

    @Test
    public void backOpensExitScreenWithTheOtherApps() throws Exception {
        StartActivity activity = launch();
        // Back opens the exit screen, which is built from that intent and shows 4 apps. A cell
        // opens a sample app's market page, and the No button finishes the screen.
        activity.onBackPressed();
        Intent exit = nextStarted();
        assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());

        Exit_Activity exitActivity = Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
        assertEquals(4, gridCount(exitActivity));
        ((GridView) exitActivity.findViewById(R.id.grid_apps)).performItemClick(null, 0, 0);
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.example.sample"));
        exitActivity.findViewById(R.id.exit_no).performClick();
        assertTrue(exitActivity.isFinishing());
    }

    @Test
    public void loveMyCreationOpensCreationsOnceReadIsAllowed() throws Exception {
        StartActivity activity = launch();
        activity.findViewById(R.id.love_my_creation).performClick();
        // Without read permission, the button asks for it with request code 2, and the intent that
        // request queued is taken off. Once the permission is granted, the same press opens the
        // creations list.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        nextStarted();

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.love_my_creation).performClick();
        assertEquals(LoveMyCreationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
