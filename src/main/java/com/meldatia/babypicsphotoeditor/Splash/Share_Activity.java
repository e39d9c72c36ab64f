/*
 * Shows the most recently saved image in a panning view and offers ways to share it, delete it or
 * leave, while loading a native ad and an interstitial. onCreate reads the image path from
 * ImageStore, attaches a listener to each button and may schedule a rating dialog, depending on
 * flags in the "mypref" preferences; the dialog's buttons write those flags back for the next
 * visit. Three buttons send the file as a FileProvider URI to one installed app, picked by a
 * substring of its activity's class name. The generic share button first runs a media scan and
 * hands the resulting content URI to a chooser. Deleting removes both the file and its media
 * database row, then opens the creations screen.
 */
package com.meldatia.babypicsphotoeditor.Splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.clans.fab.FloatingActionButton;
import com.meldatia.babypicsphotoeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AdManager;
import unnamed.ImageStore;

public class Share_Activity extends Activity {

    KenBurnsView kenBurnsView;
    /**
     * The three app-specific share buttons, the chooser share button and the delete button;
     * onCreate attaches a listener to each.
     */
    private FloatingActionButton facebookFab,whatsappFab,instagramFab,shareImageFab,deleteFab;
    /**
     * Rebuilt from the saved image path on each app-specific share click; only those handlers use
     * it.
     */
    private Uri fileUri;
    private ImageView backButton;
    private ImageView dialogCloseButton;
    private ImageView dialogImage;
    private ImageView homeButton;
    private TextView rateNowText;
    private TextView laterText;
    /**
     * Opened in onCreate on the "mypref" file; the rating dialog handlers write through it, so
     * they depend on onCreate having run first.
     */
    SharedPreferences prefs;
    /**
     * Preference key whose presence alone stops onCreate from scheduling the rating dialog; the
     * stored value is never read here.
     */
    public static String rateDoneKey = "rate_done";
    /**
     * Written as "true" when the user picks later; nothing in this class reads it back.
     */
    public static String laterDoneKey = "later_done";
    /**
     * Shared by onCreate and the dialog handlers, each of which takes a fresh editor before
     * writing.
     */
    private SharedPreferences.Editor prefsEditor;
    private NativeAd nativeAd;

    /**
     * Reused by the three app-specific share handlers, each replacing it with a new intent on
     * click.
     */
    Intent shareIntent;
    private Bitmap bitmap;
    /**
     * Parsed from the saved path in onCreate; the chooser share button tests it before sharing.
     */
    private Uri imageUri;

    /**
     * Hold the matched target activity and its component from the last app-specific share.
     */
    ActivityInfo shareActivityInfo;
    ComponentName shareComponent;

    /**
     * getPackageInfo throws when the package is absent, so reaching the return means it is
     * installed; any exception at all is reported as not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private void loadNativeAd() {
        // The placement id comes from AdManager; the ad is kept in a field so the listener can
        // render it once loading finishes.
        nativeAd = new NativeAd(this,AdManager.nativeAdId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Renders the loaded ad into a 120-high template view and appends it to the
                // container in the activity layout; on error nothing is added, so the container
                // stays empty.
                View adView = NativeAdView.render(Share_Activity.this, nativeAd, NativeAdView.Type.HEIGHT_120);
                // Add the Native Custom View to Your Layout
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous; the listener above is called once a result arrives.
        nativeAd.loadAd();
    }
    private void showRatingDialog(Context context) {
        // Not cancelable, so the back key leaves it open; only rate now, later and the close icon
        // dismiss it.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup);
        dialog.setCancelable(false);
        dialogCloseButton = (ImageView) dialog.findViewById(R.id.address_dialog_close_btn);
        dialogImage = (ImageView) dialog.findViewById(R.id.dialogImageView);
        rateNowText = (TextView) dialog.findViewById(R.id.rateNowText);
        laterText = (TextView) dialog.findViewById(R.id.laterText);

        Animation flipAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.flip_animation);
        dialogImage.startAnimation(flipAnimation);

        rateNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    prefsEditor = prefs.edit();

                    // At commit, an editor applies clear() before any puts, whatever the call
                    // order, so afterwards the file holds only rate_done. Counter_Later_Now is
                    // dropped, and later visits find the key and schedule no dialog.
                    prefsEditor.putString(rateDoneKey, "true");
                    prefsEditor.clear();
                    prefsEditor.commit();
                    // The flag is committed before the store link is opened, so it persists even
                    // if no app handles the link and the toast below appears instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    Toast.makeText(Share_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    // finally runs even after the return above, so the dialog closes in both
                    // outcomes.
                    dialog.dismiss();
                }
            }
        });

        laterText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Only rate_done suppresses the dialog, so after later it is scheduled again
                    // on the next onCreate, where the stored count of 4 also clears the file.
                    prefsEditor = prefs.edit();

                    // onCreate reads this count back under the same key.
                    prefsEditor.putInt("Counter_Later_Now",4);
                    prefsEditor.putString(laterDoneKey, "true");
                    prefsEditor.commit();
                } catch (Exception e) {
                    return;
                } finally {
                    dialog.dismiss();
                }
            }
        });

        // Closing writes nothing, so the dialog is scheduled again on the next visit.
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes media database rows whose DATA column matches the file, first by canonical path. If
     * none are removed and the absolute path differs, for example because it passes through a
     * symbolic link, it retries with the unresolved form. When getCanonicalPath fails, both forms
     * are the absolute path, so the retry is skipped.
     */
    public void deleteFromMediaStore(ContentResolver cr, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" files table covers media of all types on shared storage.
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = cr.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                cr.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
            }
        }
    }
    /**
     * Scanning makes the media database index the file, and the callback receives the content URI
     * it assigned. The chooser is started only from that callback, so nothing opens until the scan
     * completes.
     */
    void shareImage(final Context context, final String imagePath) {
        MediaScannerConnection.scanFile(context, new String[]{imagePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The next screen starts before the interstitial is checked. When an ad is loaded, it
        // appears over the newly started activity.
        // CLEAR_TOP returns to a creations screen already below rather than stacking a second
        // one, and finishing this screen keeps it from stacking either.
        startActivity(new Intent(Share_Activity.this,LoveMyCreationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (AdManager.interstitialAd.isLoaded()){
            AdManager.interstitialAd.show();
        }
        finish();
    }
    /**
     * Runnable wrapper so onCreate can post the rating dialog through a Handler.
     */
    class RatingDialogTask implements Runnable {
        @Override
        public void run() {
            showRatingDialog(Share_Activity.this);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        loadNativeAd();
        AdManager.loadInterstitialAd(this, AdManager.interstitialAdId);
        prefs = getSharedPreferences("mypref", MODE_PRIVATE);

        // Defaults to 0 when absent; only the later button stores a value here, and it is always
        // 4.
        int count = prefs.getInt("Counter_Later_Now",0);


        // The Handler is bound to the main thread. With a 500 ms delay, the dialog appears after
        // onCreate has returned and the screen layout is in place.
        if (!prefs.contains(rateDoneKey)) {
            Handler handler = new Handler();
            handler.postDelayed(new RatingDialogTask(), 500);
        }
        // Reached after the user chose later on a previous visit. Clearing wipes the counter and
        // later_done, so this branch runs once per later choice.
        if (count == 4) {
            prefsEditor = prefs.edit();
            prefsEditor.clear();
            prefsEditor.commit();
            Handler handler = new Handler();
            handler.postDelayed(new RatingDialogTask(), 500);

        }

        facebookFab = (FloatingActionButton)findViewById(R.id.fab1_new);
        whatsappFab = (FloatingActionButton)findViewById(R.id.fab2_new);
        instagramFab = (FloatingActionButton)findViewById(R.id.fab3_new);
        shareImageFab = (FloatingActionButton)findViewById(R.id.fab4_new);
        kenBurnsView = (KenBurnsView)findViewById(R.id.imag);
        backButton = (ImageView)findViewById(R.id.dialog_close_btn);
        homeButton = (ImageView)findViewById(R.id.feedback_btn);
        deleteFab = (FloatingActionButton)findViewById(R.id.fab5_new);
            // decodeFile returns null when the file cannot be decoded, which leaves the view
            // without an image.
            bitmap = BitmapFactory.decodeFile(ImageStore.savedImagePath);
            kenBurnsView.setImageBitmap(bitmap);
            // Uri.parse wraps the raw file path without checking that the file exists.
            imageUri = Uri.parse(ImageStore.savedImagePath);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it stays on the back stack beneath the start
                // screen; the interstitial, if loaded, shows over both.
                startActivity(new Intent(Share_Activity.this, StartActivity.class));
                if (AdManager.interstitialAd.isLoaded()){
                    AdManager.interstitialAd.show();
                }
            }
        });



        facebookFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three app-specific handlers differ only in package name, class-name
                // substring, flags and toast text.
                if (isPackageInstalled("com.facebook.katana")) {
                    try {
                        // The authority is the app package plus ".fileprovider". getUriForFile
                        // throws for a file outside the provider's configured paths, and the empty
                        // catch below absorbs that.
                        fileUri = FileProvider.getUriForFile(Share_Activity.this, getPackageName() + ".fileprovider", new File(ImageStore.savedImagePath));
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        PackageManager pm = v.getContext().getPackageManager();
                        // Lists every activity that accepts ACTION_SEND with this type. The first
                        // one whose class name contains the substring becomes the explicit target;
                        // if none matches, the loop ends without starting anything or showing a
                        // message.
                        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

                        for (ResolveInfo app : activityList){
                            if (app.activityInfo.name.contains("facebook")){
                                shareActivityInfo = app.activityInfo;
                                shareComponent = new ComponentName(shareActivityInfo.applicationInfo.packageName, shareActivityInfo.name);
                                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // setFlags replaces any earlier flags, so NEW_TASK is the only
                                // flag on this intent.
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.setComponent(shareComponent);
                                Toast.makeText(getApplicationContext(),"Share With Facebook",Toast.LENGTH_SHORT).show();
                                v.getContext().startActivity(shareIntent);
                                break;
                            }

                        }

                    }catch (Exception e){

                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Facebook is not installed...",Toast.LENGTH_SHORT).show();
                }
            }
        });


        whatsappFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isPackageInstalled("com.whatsapp")) {
                    try {

                        fileUri = FileProvider.getUriForFile(Share_Activity.this, getPackageName() + ".fileprovider", new File(ImageStore.savedImagePath));
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        PackageManager pm = v.getContext().getPackageManager();
                        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

                        for (ResolveInfo app : activityList){
                            if (app.activityInfo.name.contains("whatsapp")){
                                shareActivityInfo = app.activityInfo;
                                shareComponent = new ComponentName(shareActivityInfo.applicationInfo.packageName, shareActivityInfo.name);
                                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // Unlike the first handler, this one also sets
                                // RESET_TASK_IF_NEEDED alongside NEW_TASK.
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                shareIntent.setComponent(shareComponent);
                                Toast.makeText(getApplicationContext(),"Share with WhatsApp",Toast.LENGTH_SHORT).show();
                                v.getContext().startActivity(shareIntent);


                                break;
                            }

                        }

                    }catch (Exception e){

                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Whatsapp is not installed...",Toast.LENGTH_SHORT).show();
                }
            }
        });
        instagramFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.instagram.android")) {
                    try {
                        fileUri = FileProvider.getUriForFile(Share_Activity.this, getPackageName() + ".fileprovider", new File(ImageStore.savedImagePath));

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        PackageManager pm = v.getContext().getPackageManager();
                        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

                        for (ResolveInfo app : activityList){
                            if (app.activityInfo.name.contains("instagram")){
                                shareActivityInfo = app.activityInfo;
                                shareComponent = new ComponentName(shareActivityInfo.applicationInfo.packageName, shareActivityInfo.name);
                                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                shareIntent.setComponent(shareComponent);
                                Toast.makeText(getApplicationContext(),"Share With Instagram",Toast.LENGTH_SHORT).show();
                                v.getContext().startActivity(shareIntent);
                                break;
                            }

                        }

                    }catch (Exception e){

                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Instagram is not installed...",Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareImageFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageUri != null) {
                    // Shares through the scan-then-chooser path in shareImage rather than through
                    // a FileProvider URI, so the user picks the target app.
                    shareImage(Share_Activity.this, ImageStore.savedImagePath);
                }
                else
                    Toast.makeText(getApplicationContext(),"Image Not Loaded",Toast.LENGTH_SHORT).show();
            }
        });

        deleteFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Share_Activity.this,android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.delete_popup);
                // A transparent window background lets the popup layout draw its own frame, and a
                // touch outside it dismisses the dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);

                TextView deletePopupYesButton = (TextView)dialog.findViewById(R.id.deletePopupButtonYes);
                TextView deletePopupNoButton = (TextView)dialog.findViewById(R.id.deletePopupButtonNo);


                deletePopupYesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The file is removed first, then its media row, and then the creations
                        // screen opens; this screen stays open beneath it.
                        File file = new File(ImageStore.savedImagePath);

                        if (file.exists ()) file.delete ();
                        file.delete();
                        // Deleting the file does not remove its media database row, so the row is
                        // removed explicitly to stop galleries listing an image that no longer
                        // exists.
                        deleteFromMediaStore(getContentResolver(),new File(ImageStore.savedImagePath));
                        dialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), LoveMyCreationActivity.class));
                        if (AdManager.interstitialAd.isLoaded()) {
                            AdManager.interstitialAd.show();
                        }
                    }
                });

                deletePopupNoButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, so the back icon and the system back key take the
                // same path, including the interstitial check.
                onBackPressed();

            }
        });

    }
}
