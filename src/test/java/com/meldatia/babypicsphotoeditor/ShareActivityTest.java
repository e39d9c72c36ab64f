/*
 * Tests the share screen for a saved creation and the creations list that opens it. Share_Activity
 * shows the image at the static ImageStore.savedImagePath, so tests first write a small PNG into
 * ImageStore.getFolder() and point that path at it. openShare builds the activity and runs the
 * main looper half a second ahead, so work it posts with a delay, such as the rating dialog, has
 * happened. Started intents are read back in order and compared with the expected target, and
 * rating choices are checked in the "mypref" shared preferences.
 */
package com.meldatia.babypicsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.meldatia.babypicsphotoeditor.Splash.LoveMyCreationActivity;
import com.meldatia.babypicsphotoeditor.Splash.Share_Activity;
import com.meldatia.babypicsphotoeditor.Splash.StartActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ImageStore;

public class ShareActivityTest extends AppTest {
    /** The device's media provider, as far as the share screen uses it: the rows it deletes. */
    public static class MediaRows extends ContentProvider {
        /**
         * Holds the first selection argument of each delete call, in call order, so a test can see
         * which file's media row was removed.
         */
        final ArrayList<String> deletedPaths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Takes the file path from the first selection argument and reports one row removed.
            deletedPaths.add(selectionArgs[0]);
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static Share_Activity openShare() {
        Share_Activity share = Robolectric.buildActivity(Share_Activity.class).setup().get();
        // Advances the main looper clock by 500 ms so work the screen posts with a delay has run
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return share;
    }

    private static File saveCreation() throws Exception {
        // Writes a 60 by 40 PNG named Creation1.png in the creations folder and makes it the saved
        // image that the share screen displays.
        File creation = writePng(new File(ImageStore.getFolder(), "Creation1.png"), 60, 40);
        ImageStore.savedImagePath = creation.getAbsolutePath();
        return creation;
    }

    private static String startedClass() {
        return nextStarted().getComponent().getClassName();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("mypref", Context.MODE_PRIVATE);
    }

    @Test
    public void creationTappedInListIsShown() throws Exception {
        // One file in the folder gives the creations grid exactly one cell. Clicking that cell
        // must set savedImagePath to the file before the share screen opens, and the screen's
        // image view must then hold a drawable.
        File creation = writePng(new File(ImageStore.getFolder(), "Creation2.png"), 60, 40);
        GridView grid = Robolectric.buildActivity(LoveMyCreationActivity.class).setup().get().findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(creation.getAbsolutePath(), ImageStore.savedImagePath);
        assertEquals(Share_Activity.class.getName(), startedClass());
        assertNotNull(((ImageView) openShare().findViewById(R.id.imag)).getDrawable());
    }

    @Test
    public void appButtonsShareToTheInstalledAppOnly() throws Exception {
        saveCreation();
        Share_Activity share = openShare();
        share.findViewById(R.id.fab1_new).performClick();
        // With no matching app installed, the first button only shows a not-installed toast.
        assertEquals("Facebook is not installed...", latestToast());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        installActivity("com.whatsapp", "com.whatsapp.ContactPicker", send);
        share.findViewById(R.id.fab2_new).performClick();
        assertEquals("Share with WhatsApp", latestToast());
        Intent sent = nextStarted();
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // a file: Uri may not leave the app: the other app gets the creation through the provider
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertTrue(stream.toString().endsWith("Creation1.png"));
    }

    @Test
    public void shareButtonScansThenOpensChooser() throws Exception {
        saveCreation();
        // The chooser follows the completion of the media scan, so the looper is idled to run any
        // work posted from the scan callback before the check.
        openShare().findViewById(R.id.fab4_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndOpensCreations() throws Exception {
        // Registering MediaRows under the media store authority lets the test see which media row
        // the delete removes.
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        File creation = saveCreation();
        Share_Activity share = openShare();
        share.findViewById(R.id.fab5_new).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the file. The next press of the delete button opens a
        // new dialog, and its Yes removes the file and its media row, then opens the creations
        // list.
        confirm.findViewById(R.id.deletePopupButtonNo).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(creation.exists());

        share.findViewById(R.id.fab5_new).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deletePopupButtonYes).performClick();
        assertFalse(creation.exists());
        // The media delete is given the file's canonical path, so that form is compared.
        assertEquals(creation.getCanonicalPath(), media.deletedPaths.get(0));
        assertEquals(LoveMyCreationActivity.class.getName(), startedClass());
    }

    @Test
    public void homeAndBackNavigate() throws Exception {
        saveCreation();
        Share_Activity share = openShare();
        // The feedback button goes to the start screen; the close button and the back key both go
        // to the creations list.
        share.findViewById(R.id.feedback_btn).performClick();
        assertEquals(StartActivity.class.getName(), startedClass());
        share.findViewById(R.id.dialog_close_btn).performClick();
        assertEquals(LoveMyCreationActivity.class.getName(), startedClass());
        share.onBackPressed();
        assertEquals(LoveMyCreationActivity.class.getName(), startedClass());
    }

    @Test
    public void ratingDialogRemembersRateNowAndCountsLater() throws Exception {
        saveCreation();
        openShare();
        Dialog rating = ShadowDialog.getLatestDialog();
        // The first share screen shows the rating dialog, and its close button only hides it.
        rating.findViewById(R.id.address_dialog_close_btn).performClick();
        assertFalse(rating.isShowing());

        openShare();
        // Pressing Later stores 4 under Counter_Later_Now and records laterDoneKey in the
        // preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.laterText).performClick();
        assertEquals(4, prefs().getInt("Counter_Later_Now", 0));
        assertTrue(prefs().contains(Share_Activity.laterDoneKey));
        // the Later count clears the choices and asks again
        openShare();
        assertFalse(prefs().contains(Share_Activity.laterDoneKey));
        rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());

        // Rate now opens the app's market page and records rateDoneKey; after that, a new share
        // screen leaves the dialog hidden.
        rating.findViewById(R.id.rateNowText).performClick();
        assertEquals("market://details?id=com.meldatia.babypicsphotoeditor", nextStarted().getDataString());
        assertTrue(prefs().contains(Share_Activity.rateDoneKey));
        openShare();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
