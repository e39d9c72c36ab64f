/*
 * Home screen with three entries: camera capture, the app's GalleryActivity picker, and the
 * collage list in BpCollageListActivity. Camera and gallery results go through UCrop, and the
 * cropped Uri is placed in ImageHolder.uri before ImageEditActivity starts. A native ad loads in
 * onCreate and is destroyed in onDestroy. A banner is added only when AdManager.canShowAds allows
 * it, and a loaded interstitial is shown on the gallery and collage taps and on back press.
 */
package com.meldatia.babypicsphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.meldatia.babypicsphotoeditor.R;
import com.meldatia.babypicsphotoeditor.gallery.GalleryActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import unnamed.AdManager;
import unnamed.BaseActivity;
import unnamed.ImageHolder;

public class MainActivity extends BaseActivity {
    LinearLayout cameraButton = null;
    LinearLayout collageButton = null;
    LinearLayout galleryButton = null;
    final int REQUEST_CAMERA = 12;
    /**
     * The source Uri most recently handed to startCrop.
     */
    private Uri selectedUri;
    private NativeAd nativeAd;
    final int REQUEST_GALLERY = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //loading ad
        AdManager.initAds(this, AdManager.adsId);
        loadNativeAd();

        if(AdManager.canShowAds(this)) {
            //banner ad
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(AdManager.bannerAdId);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adscontainer_main);
            layout.addView(mAdView);

            //load ad
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        setTranslucentStatus(true);
        
        cameraButton = (LinearLayout) findViewById(R.id.camerabutton);
        galleryButton = (LinearLayout) findViewById(R.id.gallerybutton);
        collageButton = (LinearLayout) findViewById(R.id.collagebutton);
        collageButton.setOnClickListener(new CollageButtonListener());
        cameraButton.setOnClickListener(new CameraButtonListener());
        galleryButton.setOnClickListener(new GalleryButtonListener());
    }
    class GalleryButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent galleryIntent = new Intent(MainActivity.this,GalleryActivity.class);
            startActivityForResult(galleryIntent, REQUEST_GALLERY);
            // The interstitial is requested right after the picker starts, and only when one is
            // already loaded.
            if (AdManager.interstitialAd.isLoaded()) {
                AdManager.interstitialAd.show();
            }
        }
    }
    class CollageButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent collageIntent = new Intent(MainActivity.this,BpCollageListActivity.class);
            startActivity(collageIntent);
            if (AdManager.interstitialAd.isLoaded()) {
                AdManager.interstitialAd.show();
            }
        }
    }
    class CameraButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Log.d("pesan","Camera");
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // No EXTRA_OUTPUT is given, so onActivityResult reads the photo's Uri from the
                // result intent's data.
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }
    /**
     * Adds or clears FLAG_TRANSLUCENT_STATUS on the window, so the layout can draw under the
     * status bar.
     */
    protected void setTranslucentStatus(boolean on) {

        if (on) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, so each branch below sees only RESULT_OK.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            Log.d("pesan", "uri=" + selectedUri);
            selectedUri = data.getData();

            if (selectedUri != null) {
                startCrop(data.getData());
            }
        }
        if (requestCode == REQUEST_GALLERY && data!=null) {
            // GalleryActivity returns its choice as a string extra named "uri", not as the
            // intent's data.
            selectedUri = Uri.parse(data.getStringExtra("uri"));
            if (selectedUri != null) {
                startCrop(selectedUri);
            }
        }
        // UCrop.start reports back under UCrop.REQUEST_CROP, and the cropped file's Uri is read
        // with UCrop.getOutput.
        if (requestCode == UCrop.REQUEST_CROP) {
            // Handed on to the editor as BpCollageActivity hands on its collage.
            ImageHolder.uri = UCrop.getOutput(data);
            startActivity(new Intent(MainActivity.this, ImageEditActivity.class));
        }
    }
    private void startCrop(Uri sourceUri) {
        // Every crop writes to the same cache file named ".jpg", so each crop replaces the
        // previous output.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), ".jpg"));
        UCrop.of(sourceUri, destinationUri).start(this);
    }
    /**
     * Same loading flow as in the collage screen, but the ad is rendered at the 300-pixel height.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, AdManager.nativeAdId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                //ad loaded, in the LinearLayout
                View adView = NativeAdView.render(MainActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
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
    @Override
    public void onBackPressed() {
        if (AdManager.interstitialAd.isLoaded()) {
            AdManager.interstitialAd.show();
        }
        super.onBackPressed();
    }
}
