/*
 * Drives the photo editor's flows end to end under Robolectric. A photo picked from the gallery or
 * taken with the camera goes to uCrop's crop screen, and the crop result opens the editor. A
 * sticker chosen in the sticker picker joins the editor's frame, and saving opens the share screen
 * with a PNG the size of that frame. Each step builds the next activity from the intent the
 * previous one started and hands its answer back through receiveResult, so the order of steps in a
 * test matters. The static ImageHolder.uri and ImageStore.savedImagePath carry the image from one
 * activity to the next.
 */
package com.meldatia.babypicsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.meldatia.babypicsphotoeditor.Splash.Share_Activity;
import com.meldatia.babypicsphotoeditor.activity.BpStickerActivity;
import com.meldatia.babypicsphotoeditor.activity.ImageEditActivity;
import com.meldatia.babypicsphotoeditor.activity.MainActivity;
import com.meldatia.babypicsphotoeditor.gallery.GalleryActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ImageHolder;
import unnamed.ImageStore;

public class EditorFlowTest extends AppTest {
    /**
     * Simulates a tap on the item at position by sending a down and then an up event at the item's
     * centre; for an item at left 0 with width 100, x is 50. The item must already be laid out,
     * because findViewByPosition gives null otherwise and child.getLeft() would then throw.
     */
    private static void tap(RecyclerView recycler, int position) {
        View child = recycler.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, so the recycler treats them as one gesture.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Checks that the started-for-result intent targets UCropActivity with uCrop's request code,
     * and returns the Uri it was asked to crop so callers can compare it with the chosen photo.
     */
    private static Uri cropInput(ShadowActivity.IntentForResult crop) {
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        return crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
    }

    @Test
    public void galleryPickIsCroppedForTheEditor() throws Exception {
        // Writes a 40 by 30 PNG into the public DCIM Camera folder, so the gallery has exactly one
        // image to list.
        File photo = writePng(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/baby.png"), 40, 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gallerybutton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The gallery is built from the very intent main started, so it runs as if it had been
        // launched for a result.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        GridView grid = gallery.findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking position 0 selects the only photo, and the gallery must answer RESULT_OK.
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // a cancelled pick is ignored
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Handing the gallery's own result intent back to main must start a crop of the same file
        // that was written.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(photo), cropInput(crop));

        // visible() attaches the crop screen to a window so its image view can load the bitmap,
        // and waitFor polls until the drawable is set, because it does not arrive at once.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().visible().get();
        ImageView cropView = cropper.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        waitFor(() -> cropView.getDrawable() != null);
        // The crop action sits in uCrop's options menu, so a RoboMenu is filled through
        // onCreateOptionsMenu and its crop item is selected directly.
        Menu menu = new RoboMenu(cropper);
        cropper.onCreateOptionsMenu(menu);
        cropper.onOptionsItemSelected(menu.findItem(com.yalantis.ucrop.R.id.menu_crop));
        // The result intent appears only once the crop is saved, so the test waits for it and then
        // hands its code and data to main.
        waitFor(() -> shadowOf(cropper).getResultIntent() != null);
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(ImageEditActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A non-empty file at ImageHolder.uri shows that the cropped output was written where the
        // editor reads it.
        assertTrue(new File(ImageHolder.uri.getPath()).length() > 0);
    }

    @Test
    public void cameraPhotoGoesToCrop() throws Exception {
        installActivity("camera", "camera.Capture", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.camerabutton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, cropInput(shadowOf(main).getNextStartedActivityForResult()));
    }

    @Test
    public void stickerIsPlacedAndSaveOpensShareWithThePng() throws Exception {
        // The editor reads its source image from ImageHolder.uri, so a 200 by 150 PNG is written
        // to the cache and set there before the activity is built.
        ImageHolder.uri = Uri.fromFile(writePng(new File(app().getCacheDir(), ".jpg"), 200, 150));
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class).setup().visible().get();
        FrameLayout frame = editor.findViewById(R.id.edit_frame);
        editor.findViewById(R.id.sticker_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();

        BpStickerActivity picker = Robolectric.buildActivity(BpStickerActivity.class, pick.intent).setup().visible().get();
        RecyclerView categories = picker.findViewById(R.id.category);
        RecyclerView stickers = picker.findViewById(R.id.stickerlist);
        // Eighteen categories are expected; after position 1 is tapped, idling the main looper
        // lets the sticker list update before its count is checked.
        assertEquals(18, categories.getAdapter().getItemCount());
        tap(categories, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, stickers.getAdapter().getItemCount());
        tap(stickers, 0);
        String sticker = shadowOf(picker).getResultIntent().getStringExtra("result");
        // The picker's result is an asset path of the form Doodles/<category>/<name>1.png; the
        // assertion message shows the actual value when the pattern fails.
        assertTrue(sticker, sticker.matches("Doodles/[a-z]+/[a-z]+1\\.png"));

        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The chosen sticker is added to the frame as its second child.
        assertEquals(2, frame.getChildCount());

        editor.findViewById(R.id.save_button).performClick();
        assertEquals(Share_Activity.class.getName(), nextStarted().getComponent().getClassName());
        // Saving stores the output path in ImageStore.savedImagePath, under
        // ImageStore.getFolder(). Decoding that file back shows the PNG has exactly the frame's
        // width and height.
        File saved = new File(ImageStore.savedImagePath);
        assertEquals(ImageStore.getFolder(), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(frame.getWidth(), png.getWidth());
        assertEquals(frame.getHeight(), png.getHeight());
    }

    @Test
    public void categoryWithOneFileOrFewerShowsNoStickers() throws Exception {
        BpStickerActivity picker = Robolectric.buildActivity(BpStickerActivity.class).setup().get();
        // prepareStickerData is private, so reflection calls it with a category that has no asset
        // folder; the sticker list must then be empty rather than throw.
        Method prepare = BpStickerActivity.class.getDeclaredMethod("prepareStickerData", String.class);
        prepare.setAccessible(true);
        prepare.invoke(picker, "no-such-category");
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.stickerlist)).getAdapter().getItemCount());
    }
}
