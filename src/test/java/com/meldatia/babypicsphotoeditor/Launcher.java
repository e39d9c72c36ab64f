/*
 * Launches the app as a device does and saves a picture of its first screen. The list server is
 * started on its configured port, and the manifest's launch intent is resolved to its activity
 * class and built. After a wait, the window's decor view is drawn into a bitmap and written to
 * target/screen.png. The server is stopped in the finally block, so a failed launch does not leave
 * the port bound.
 */
package com.meldatia.babypicsphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import listserver.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device does: the stand-in list server first, then the manifest's launcher
 * activity. What the screen shows is written to target/screen.png.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        HttpServer server = ListServer.start(ListServer.port());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // asSubclass makes the launch fail at once if the launcher class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            GridView grid = activity.findViewById(R.id.grid_apps);
            // the list and its icons arrive from other threads: give them time
            for (int i = 0; i < 50 && (grid == null || grid.getAdapter() == null || i < 20); i++) {
                // The loop runs at least 20 rounds (2 s) so the icons can arrive, and stops at 50
                // rounds (5 s) even if the grid or its adapter never appears; each round idles the
                // main looper so posted results get applied.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            // The decor view's size comes from the configured w360dp-h640dp-xhdpi screen, and
            // NATIVE graphics mode makes draw produce real pixels in the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The start screen is in " + png.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }
}
