package com.meldatia.babypicsphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import com.meldatia.babypicsphotoeditor.Splash.StartActivity;
import com.meldatia.babypicsphotoeditor.application.BabyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import listserver.ListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdManager;
import unnamed.ImageHolder;
import unnamed.ImageStore;

/** What the app tests share: the stand-in list server, fresh static state, and waiting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Read when the class loads, before any test changes it, so each test can restore it.
     */
    static final String LIST_URL = AdManager.listUrl;
    /**
     * Static, so the server starts once and serves every later test in this JVM.
     */
    private static boolean serverStarted;

    @Before
    public void resetApp() throws Exception {
        if (!serverStarted) {
            ListServer.start(ListServer.port());
            serverStarted = true;
        }
        // Static lists outlive a test, so each test starts with them empty.
        StartActivity.appList.clear();
        StartActivity.shuffledAppList.clear();
        AdManager.listUrl = LIST_URL;
        // Statics handed between screens are reset so that no test sees an image, path or layout
        // from an earlier one.
        ImageHolder.uri = null;
        ImageStore.savedImagePath = null;
        BabyApplication.collageItems = null;
        // Robolectric keeps its public folders and app folders apart from the storage root, which
        // a device holds them under
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // FileProvider keeps the folders that it first found; here each test has new ones
        Field providerPaths = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, reachable only through reflection.
        providerPaths.setAccessible(true);
        ((Map<?, ?>) providerPaths.get(null)).clear();
        // as a device does for an app that targets Android 7 or later
        StrictMode.enableDeathOnFileUriExposure();
    }

    /** Icons and lists still on their way land in this test, not in the next one's setup. */
    @After
    public void settle() throws InterruptedException {
        // About 300 ms in 10 rounds, with main-looper work run after each pause.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for work that other threads finish. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after about 5 s (100 × 50 ms), leaving the caller's assert to report
        // the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Installs an app whose activity takes the intents that filter matches. */
    static void installActivity(String packageName, String className, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, className);
        // Implicit intents passed to startActivity always carry CATEGORY_DEFAULT, so a filter
        // without it would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static Intent nextStarted() {
        // Takes from a queue: each call returns the next started intent, or null when none is
        // left.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static File writePng(File file, int width, int height) throws IOException {
        // Parent folders are made here, so callers can pass any path.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill, so the file decodes to a non-empty image.
        bitmap.eraseColor(0xFF3F51B5);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
