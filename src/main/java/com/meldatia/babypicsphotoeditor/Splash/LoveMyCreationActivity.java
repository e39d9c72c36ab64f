package com.meldatia.babypicsphotoeditor.Splash;

import android.content.Intent;

import com.meldatia.babypicsphotoeditor.gallery.GalleryActivity;

import java.io.File;

import unnamed.ImageStore;

/**
 * The saved creations: the images in ImageStore's folder; a tap opens one on the share screen.
 */
public class LoveMyCreationActivity extends GalleryActivity {
    @Override
    protected String getTitleText() {
        return "My creations";
    }

    @Override
    protected void listImages() {
        // Only the creations folder and its subfolders are listed, not DCIM and Pictures.
        addImages(ImageStore.getFolder());
    }

    @Override
    protected void onImagePicked(File image) {
        // The share screen gets the image only through this field; the intent carries no extra.
        ImageStore.savedImagePath = image.getAbsolutePath();
        startActivity(new Intent(this, Share_Activity.class));
    }
}
