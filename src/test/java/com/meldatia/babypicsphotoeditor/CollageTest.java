/*
 * Drives the collage flow under Robolectric from the home screen's collage button through the
 * layout list to BpCollageActivity. openCollage feeds each started intent into the next activity
 * it builds, so each step checks that the one before launched the right screen. The tests check
 * slot placement in a square frame and filling a tapped slot from a gallery or camera result. They
 * also check that saving produces a PNG of the frame, whose Uri reaches the editor through
 * ImageHolder.uri. AppTest resets the static state that these screens share before each test.
 */
package com.meldatia.babypicsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.meldatia.babypicsphotoeditor.activity.BpCollageActivity;
import com.meldatia.babypicsphotoeditor.activity.BpCollageListActivity;
import com.meldatia.babypicsphotoeditor.activity.ImageEditActivity;
import com.meldatia.babypicsphotoeditor.activity.MainActivity;
import com.meldatia.babypicsphotoeditor.application.BabyApplication;
import com.meldatia.babypicsphotoeditor.custom.CustomFrame;
import com.meldatia.babypicsphotoeditor.imagetouch.ImageViewTouch;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ImageHolder;

public class CollageTest extends AppTest {
    /** From the home screen's collage button to the collage editor of the layout at position. */
    private static BpCollageActivity openCollage(int position) {
        // setup runs create, start and resume, so the button's listener is in place before the
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.collagebutton).performClick();
        Intent list = nextStarted();
        assertEquals(BpCollageListActivity.class.getName(), list.getComponent().getClassName());
        // Builds the list activity from the intent that was actually started, as the app would
        // launch it.
        GridView layouts = Robolectric.buildActivity(BpCollageListActivity.class, list).setup().get().findViewById(R.id.grid);
        // A null view is enough to fire the item click listener, which stores the layout's slots
        // in BabyApplication.collageItems before it starts the editor.
        layouts.performItemClick(null, position, position);
        // visible attaches the window, so the frame is measured and laid out and the slots get
        // real sizes.
        BpCollageActivity collage = Robolectric.buildActivity(BpCollageActivity.class, nextStarted()).setup().visible().get();
        // Runs the main-looper work queued in the next 200 ms, so any placement posted after
        // layout is done before the test reads positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return collage;
    }

    @Test
    public void chosenLayoutsSlotsArePlacedInASquareFrame() {
        // Position 3 is the fourth layout in collages.json; the assertions below expect it to hold
        // four slots in a two by two grid.
        BpCollageActivity collage = openCollage(3);
        assertEquals(4, BabyApplication.collageItems.size());
        CustomFrame frame = collage.findViewById(R.id.collageframe);
        assertEquals(4, frame.getChildCount());
        // CustomFrame passes its width spec as the height spec, so the frame is square.
        assertEquals(frame.getWidth(), frame.getHeight());
        ImageViewTouch last = (ImageViewTouch) frame.getChildAt(3);
        // Slot positions are fractions of the width on both axes, so in a 1000 px frame the last
        // of four quarter slots sits at (500, 500) and is 500 px wide. The tolerance of 1 covers
        // rounding.
        assertEquals(frame.getWidth() / 2f, last.getX(), 1);
        assertEquals(frame.getWidth() / 2f, last.getY(), 1);
        assertEquals(frame.getWidth() / 2, last.getWidth(), 1);
    }

    /** Taps the slot and picks the dialog's button; gives what that starts for a result. */
    private static ShadowActivity.IntentForResult tapAndChoose(BpCollageActivity collage, ImageViewTouch slot, int button) {
        // a tap, which the zoomable slot passes on as a click once it is sure no double tap follows
        long now = SystemClock.uptimeMillis();
        slot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slot.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing past the double-tap timeout lets the detector confirm the single tap, which
        // performClick turns into the slot's dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        // The positive button leads to the camera and the negative to the gallery, as the two
        // tests below rely on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the collage started for a result, or null if it started none.
        return shadowOf(collage).getNextStartedActivityForResult();
    }

    @Test
    public void galleryPickFillsTheTappedSlot() throws Exception {
        BpCollageActivity collage = openCollage(0);
        CustomFrame frame = collage.findViewById(R.id.collageframe);
        ImageViewTouch first = (ImageViewTouch) frame.getChildAt(0);
        ImageViewTouch second = (ImageViewTouch) frame.getChildAt(1);
        // The second slot is tapped so that the test can show the image lands only in the tapped
        // slot.
        ShadowActivity.IntentForResult pick = tapAndChoose(collage, second, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = writePng(new File(collage.getCacheDir(), "pick.png"), 300, 200);
        // Delivers a gallery-style result whose data is a file Uri, as a picker app returns.
        shadowOf(collage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Loading completes after the result is handled, so waitFor polls the looper until the
        // drawable appears or the polling runs out.
        waitFor(() -> second.getDrawable() != null);
        assertNotNull(second.getDrawable());
        // The first slot stays empty, so the result went to the tapped slot and no other.
        assertNull(first.getDrawable());
    }

    @Test
    public void cameraShotFillsTheTappedSlot() throws Exception {
        // Gives ACTION_IMAGE_CAPTURE a handler, so the capture intent resolves to an installed
        // activity.
        installActivity("camera", "camera.Capture", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        BpCollageActivity collage = openCollage(0);
        ImageViewTouch first = (ImageViewTouch) ((CustomFrame) collage.findViewById(R.id.collageframe)).getChildAt(0);
        ShadowActivity.IntentForResult capture = tapAndChoose(collage, first, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera app writes its shot where the Uri that it was handed points
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = writePng(new File(collage.getCacheDir(), "shot.png"), 200, 300);
        // Writes through the content resolver because the output Uri was handed out by the app and
        // may be a content Uri, not a plain path.
        try (OutputStream out = collage.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // The camera result carries no data, so the app has to read the shot from the Uri it
        // passed out.
        shadowOf(collage).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> first.getDrawable() != null);
        assertNotNull(first.getDrawable());
    }

    @Test
    public void saveOpensEditorWithAPngOfTheFrame() throws Exception {
        BpCollageActivity collage = openCollage(1);
        CustomFrame frame = collage.findViewById(R.id.collageframe);
        collage.findViewById(R.id.savebutton).performClick();
        // The save finishes after the click returns, so the test waits for ImageHolder.uri before
        // checking the started editor.
        waitFor(() -> ImageHolder.uri != null);
        assertEquals(ImageEditActivity.class.getName(), nextStarted().getComponent().getClassName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image header, so the PNG's pixel size can be compared
        // with the frame's without decoding the pixels.
        BitmapFactory.decodeFile(ImageHolder.uri.getPath(), size);
        assertEquals(frame.getWidth(), size.outWidth);
        assertEquals(frame.getHeight(), size.outHeight);
    }
}
