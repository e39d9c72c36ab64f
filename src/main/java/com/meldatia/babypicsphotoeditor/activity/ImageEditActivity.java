/*
 * Shows the image at ImageHolder.uri inside editFrame, lets the user lay stickers over it, and
 * flattens the frame into a PNG. The sticker button starts BpStickerActivity for a result.
 * onActivityResult takes the asset path from the extra "result" and adds the sticker as a centered
 * ImageView. Saving draws editFrame's whole view tree onto a bitmap of its current size and writes
 * it to ImageStore.getFolder(). It then records the path in the static ImageStore.savedImagePath
 * before starting Share_Activity.
 */
package com.meldatia.babypicsphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldatia.babypicsphotoeditor.R;
import com.meldatia.babypicsphotoeditor.Splash.Share_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.BaseActivity;
import unnamed.ImageHolder;
import unnamed.ImageStore;

/**
 * The editor: shows the image at ImageHolder.uri, places stickers picked in BpStickerActivity over
 * it and saves the whole as a PNG in ImageStore's folder before opening the share screen.
 */
public class ImageEditActivity extends BaseActivity {
    /**
     * The request code ties the sticker picker's result back to this screen; any other code is
     * ignored.
     */
    final int REQUEST_STICKER = 13;
    FrameLayout editFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        editFrame = (FrameLayout) findViewById(R.id.edit_frame);
        ((ImageView) findViewById(R.id.edit_image)).setImageURI(ImageHolder.uri);

        findViewById(R.id.sticker_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ImageEditActivity.this, BpStickerActivity.class), REQUEST_STICKER);
            }
        });
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaves the frame unchanged when the picker was cancelled, returned no intent, or the
        // result belongs to another request.
        if (requestCode != REQUEST_STICKER || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try (InputStream in = getAssets().open(data.getStringExtra("result"))) {
            ImageView sticker = new ImageView(this);
            sticker.setImageBitmap(BitmapFactory.decodeStream(in));
            // The sticker's side is a third of the frame's longer side, e.g. a 900 by 600 frame
            // gives a 300 by 300 sticker, centered.
            int size = Math.max(editFrame.getWidth(), editFrame.getHeight()) / 3;
            editFrame.addView(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        } catch (IOException e) {
            // An asset path that cannot be opened only shows a toast; no view is added.
            Toast.makeText(this, "Sticker not found", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveImage() {
        // The bitmap has the frame's laid-out size, so the PNG holds the same pixels as the
        // screen, stickers included. createBitmap rejects a zero width or height, so the frame
        // must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(editFrame.getWidth(), editFrame.getHeight(), Bitmap.Config.ARGB_8888);
        editFrame.draw(new Canvas(bitmap));
        File folder = ImageStore.getFolder();
        // Creates the folder on the first save; mkdirs returns false when it already exists, which
        // is harmless here.
        folder.mkdirs();
        // The current milliseconds in the name make each save a new file rather than overwriting
        // the last one.
        File file = new File(folder, "Creation" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
            // On a write failure the path is not recorded and the share screen does not open.
            return;
        }
        ImageStore.savedImagePath = file.getAbsolutePath();
        startActivity(new Intent(this, Share_Activity.class));
    }
}
