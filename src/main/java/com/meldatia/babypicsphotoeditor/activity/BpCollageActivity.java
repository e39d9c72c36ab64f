/*
 * Builds a photo collage from the slot layout held in BabyApplication.collageItems, lets the user
 * fill each unlocked slot from the gallery or the camera, and passes a PNG snapshot of the whole
 * frame to ImageEditActivity. Slots are created 200 ms after onCreate and kept in imageViews, with
 * their geometry scaled by the screen width. Tapping a slot records selectedIndex and opens a
 * source dialog. The chosen picture returns through onActivityResult, Glide loads it at frame
 * size, and a target scales it into the recorded slot. Saving captures and writes the frame on a
 * background thread, then returns to the UI thread to set ImageHolder.uri and start the editor.
 */
package com.meldatia.babypicsphotoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.meldatia.babypicsphotoeditor.R;
import com.meldatia.babypicsphotoeditor.application.BabyApplication;
import com.meldatia.babypicsphotoeditor.custom.CustomFrame;
import com.meldatia.babypicsphotoeditor.imagetouch.ImageViewTouch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AdManager;
import unnamed.BaseActivity;
import unnamed.CollageItem;
import unnamed.ImageHolder;

public class BpCollageActivity extends BaseActivity {
    private ProgressDialog progressDialog;
    Uri uri;
    View view;
    CustomFrame collageFrame;

    /**
     * Request codes tell onActivityResult whether a result came from the camera or from the
     * gallery picker.
     */
    final int REQUEST_CAMERA = 12;
    /**
     * One entry per collage slot, in the order of BabyApplication.collageItems, so a list index
     * identifies a slot.
     */
    ArrayList<ImageViewTouch> imageViews = new ArrayList<>();
    final int REQUEST_GALLERY = 11;
    /**
     * ImageSlotClickListener sets this before the source dialog opens, and the image targets read
     * it when the bitmap arrives, which is how a result finds the slot that was tapped.
     */
    private int selectedIndex = 0;
    private double startTime;
    TextView saveButton;
    String currentPhotoPath;
    private NativeAd nativeAd;

    LayoutInflater layoutInflater;
    /**
     * Set by openCamera to the FileProvider Uri of the photo file, or to null when that file could
     * not be created.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_collage);
        //loading ad
        AdManager.initAds(this, AdManager.adsId);
        loadNativeAd();

        //set font
        TextView titleText = (TextView) findViewById(R.id.titile);
        saveButton = (TextView) findViewById(R.id.savebutton);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/MYRIADPRO-REGULAR_1.OTF");
        titleText.setTypeface(face);
        saveButton.setTypeface(face);

        layoutInflater = getLayoutInflater();

        collageFrame = (CustomFrame) findViewById(R.id.collageframe);
        startTime = System.currentTimeMillis();

        //get screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width in pixels is the single unit for all slot geometry: each CollageItem gives
        // x, y, width and height as fractions of it.
        int width = size.x;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("pesan","okes0");
                progressDialog.show();
                // Capturing and PNG compression run off the UI thread, so the spinner keeps
                // turning while the file is written.
                new SaveCollageThread().start();
            }

            class SaveCollageThread extends Thread{
                @Override
                public void run() {
                    // Stored in the activity field uri, which OpenEditorRunnable reads once it
                    // runs on the UI thread.
                    uri = saveCollage();
                    if(uri!= null){
                        runOnUiThread(new OpenEditorRunnable());
                    }
                }

                class OpenEditorRunnable implements Runnable {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent editorIntent = new Intent(BpCollageActivity.this, ImageEditActivity.class);
                        // The collage reaches the editor through the static ImageHolder.uri rather
                        // than an intent extra, so it must be set before startActivity.
                        ImageHolder.uri = uri;
                        startActivity(editorIntent);
                        if (AdManager.interstitialAd.isLoaded()) {
                            AdManager.interstitialAd.show();
                        }
                    }
                }
            }
        });

        // Slots are built from the static BabyApplication.collageItems when this runs; if that
        // list is null, no slot is made and there is nothing to tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(BabyApplication.collageItems != null)
                {
                    ArrayList<CollageItem> collageItems = BabyApplication.collageItems;
                    // Example: with a width of 1080 and an item of x 0.5, y 0.25, width 0.5,
                    // height 0.5, the slot is placed at (540, 270) and sized 540 by 540.
                    for(int n=0;n<collageItems.size();n++){
                        addItem(collageItems.get(n),width);
                    }
                }
            }
        },200);
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    private void addItem(CollageItem itm,int width) {
        // Inflating against collageFrame without attaching gives the view layout params of the
        // frame's type, which are resized below.
        view = layoutInflater.inflate(R.layout.custom_image_view, collageFrame, false);
        ImageViewTouch imageViewTouch = (ImageViewTouch) view.findViewById(R.id.image);
        imageViewTouch.setX(width*itm.x);
        imageViewTouch.setY(width*itm.y);
        collageFrame.addView(imageViewTouch);
        // The params are read after addView, so the view already holds the params the frame uses,
        // and the new size is applied to those.
        ViewGroup.LayoutParams layoutParams = imageViewTouch.getLayoutParams();
        layoutParams.width = Math.round(width*itm.width);
        layoutParams.height = Math.round(width*itm.height);
        imageViewTouch.setLayoutParams(layoutParams);
        imageViewTouch.setOnClickListener(new ImageSlotClickListener());
        // Adding after addView keeps the list index equal to the slot's order of creation, which
        // selectedIndex relies on.
        imageViews.add(imageViewTouch);

    }

    /**
     * Draws v into a new ARGB_8888 bitmap of its current size; v must already be laid out, because
     * a zero width or height makes Bitmap.createBitmap throw.
     */
    public Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Lays v out again at its own current bounds before drawing, so the draw uses the view's
        // present position and size.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return bitmap;
    }

    private Uri saveCollage() {
        // The current time in the name gives each save its own file in the app cache.
        File tmpFile = new File(getCacheDir(), "Collage"+System.currentTimeMillis()+".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            // Android ignores the quality value of 100 for PNG, because PNG is lossless.
            captureView(collageFrame).compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A Uri is returned even when writing failed.
        return Uri.fromFile(tmpFile);
    }

    /**
     * Creates an empty, uniquely named .jpg in the app's external Pictures folder and records its
     * path; createTempFile inserts random characters between the prefix and ".jpg".
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The folder is created when missing, because createTempFile needs an existing directory.
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
    /**
     * The ad is rendered into native_ad_container only on a successful load; on error the
     * container stays as the layout defines it.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, AdManager.nativeAdId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                //ad loaded, in the LinearLayout
                View adView = NativeAdView.render(BpCollageActivity.this, nativeAd, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                //ad fail to load.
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

    /**
     * The picked image comes back under REQUEST_GALLERY, with its Uri in the result intent's data.
     */
    private void openGallery() {
        Intent intent = new Intent();
        //only images can be selected
        intent.setType("image/*");
        //allows to select data and return it
        intent.setAction(Intent.ACTION_PICK);
        //starts new activity to select file and return data
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * When no camera app resolves the intent, nothing starts and cameraUri keeps its earlier
     * value.
     */
    private void openCamera()  {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The same Uri is handed to the camera as EXTRA_OUTPUT and read back in
                // onActivityResult, so the photo is loaded from this file, not from the result
                // intent.
                // A file: Uri may not leave the app from Android 7 on, so the camera gets the
                // file through the app's FileProvider.
                cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);

                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
            else{
                // Cleared so that onActivityResult cannot load a file left over from an earlier
                // capture.
                cameraUri = null;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When cameraUri is null, this branch does nothing, and the gallery test below also fails
        // on the request code, so the result is dropped.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK ) {
            if(cameraUri!=null) {
                // Glide decodes the photo center-cropped to the frame's pixel size;
                // CameraImageTarget then fits it to the selected slot.
                Glide.with(this).load(cameraUri).asBitmap().centerCrop().override(collageFrame.getWidth(), collageFrame.getHeight()).into(new CameraImageTarget());
                return;
            }
        }

        // Gallery results need data, because the picked Uri is read from it.
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            final Uri resultUri = data.getData();
            Glide.with(this).load(resultUri).asBitmap().centerCrop().override(collageFrame.getWidth(), collageFrame.getHeight()).into(new GalleryImageTarget());
        }
    }
    /**
     * Gallery is the negative button and Camera the positive one; the text colours are set in
     * OnShowListener because getButton returns the buttons only after the dialog is shown.
     */
    private void showDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage("Select picture from?");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Gallery",new GalleryOptionListener());
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"Camera",new CameraOptionListener());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#424242"));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#424242"));
            }
        });
        dialog.show();
    }
    /**
     * Fills the slot at selectedIndex with the decoded photo; the arithmetic matches
     * GalleryImageTarget, so the two must change together.
     */
    class CameraImageTarget extends SimpleTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Matrix matrix = new Matrix();
                    // min fits the bitmap inside the slot, and max then scales that fitted size
                    // until it covers the slot. Example: a 540 by 540 slot and a 1080 by 720
                    // bitmap give min = 0.5, a fitted size of 540 by 360, and max = 1.5, so the
                    // scale is applied about the slot center at (270, 270).
                    float min = Math.min(imageViews.get(selectedIndex).getWidth() / (float) resource.getWidth(), imageViews.get(selectedIndex).getHeight() / (float) resource.getHeight());
                    float scalex = resource.getWidth() * min;
                    float scaley = resource.getHeight() * min;
                    Log.d("pesan","scalex="+scalex+",scaley="+scaley);
                    float max = Math.max(imageViews.get(selectedIndex).getWidth() / scalex, imageViews.get(selectedIndex).getHeight() / scaley);
                    matrix.postScale(max, max, imageViews.get(selectedIndex).getWidth() / 2, imageViews.get(selectedIndex).getHeight() /2);
                    // The matrix is passed with max and four times max, which is 1.5 and 6 in the
                    // example above.
                    imageViews.get(selectedIndex).setImageBitmap(resource,matrix,max,4f*max);
                }
            });
        }
    }
    /**
     * Same fitting as CameraImageTarget, applied to a picture chosen from the gallery.
     */
    class GalleryImageTarget extends SimpleTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Matrix matrix = new Matrix();
                    float min = Math.min(imageViews.get(selectedIndex).getWidth() / (float) resource.getWidth(), imageViews.get(selectedIndex).getHeight() / (float) resource.getHeight());
                    float scalex = resource.getWidth() * min;
                    float scaley = resource.getHeight() * min;
                    Log.d("pesan","scalex="+scalex+",scaley="+scaley);
                    float max = Math.max(imageViews.get(selectedIndex).getWidth() / scalex, imageViews.get(selectedIndex).getHeight() / scaley);
                    matrix.postScale(max, max, imageViews.get(selectedIndex).getWidth() / 2, imageViews.get(selectedIndex).getHeight() /2);
                    imageViews.get(selectedIndex).setImageBitmap(resource,matrix,max,4f*max);
                }
            });

        }
    }
    /**
     * Finds the tapped slot by reference in imageViews. Taps on a locked slot are ignored, and
     * only an unlocked match updates selectedIndex and opens the source dialog.
     */
    class ImageSlotClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Log.d("pesan","click");
            for (int i = 0; i < imageViews.size(); i++) {
                if (v == imageViews.get(i)) {
                    Log.d("pesan","sama="+i);
                    if (!imageViews.get(i).locked) {
                        selectedIndex = i;
                        showDialog();
                    }
                }
            }
        }
    }
    /**
     * Closes the dialog, then posts openCamera to the UI thread.
     */
    class CameraOptionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            dialog.dismiss();
            runOnUiThread(new CameraLaunchRunnable());
        }

        class CameraLaunchRunnable implements Runnable {
            @Override
            public void run() {
                openCamera();
            }
        }
    }
    /**
     * Closes the dialog, then posts openGallery to the UI thread.
     */
    class GalleryOptionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            dialog.dismiss();
            runOnUiThread(new GalleryLaunchRunnable());
        }

        class GalleryLaunchRunnable implements Runnable {

            @Override
            public void run() {
               openGallery();
            }
        }
    }
}
