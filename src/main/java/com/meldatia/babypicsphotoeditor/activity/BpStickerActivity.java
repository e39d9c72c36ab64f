/*
 * Shows a horizontal list of sticker categories, read from the subfolders of the "Doodles" assets
 * folder, and a two-column grid of the PNG stickers in the chosen category. Tapping a sticker
 * returns its asset path to the calling activity. Categories are built once in onCreate, and the
 * grid starts with the first category. The grid is rebuilt with a new StickerAdapter when a
 * category is tapped, or when request 10001 returns OK. A banner is added only when
 * AdManager.canShowAds allows it, and a back press shows a loaded interstitial before finishing.
 */
package com.meldatia.babypicsphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.meldatia.babypicsphotoeditor.R;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.BaseActivity;
import unnamed.CategoryAdapter;
import unnamed.RecyclerItemClickListener;
import unnamed.StickerAdapter;
import unnamed.StickerItem;

public class BpStickerActivity extends BaseActivity {
    private ArrayList<StickerItem> categories = new ArrayList<StickerItem>();
    private RecyclerView categoryRecycler;
    private CategoryAdapter categoryAdapter;

    /**
     * Stays at -1 until a category is tapped; onActivityResult reads it to reload that category's
     * stickers.
     */
    private int selectedCategory = -1;

    private RecyclerView stickerRecycler;
    private StickerAdapter stickerAdapter;
    /**
     * Replaced with a new list on every reload, so StickerClickListener always reads the list
     * behind the adapter currently shown.
     */
    private ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_sticker);
        AdManager.initAds(this, AdManager.adsId);
        if(AdManager.canShowAds(this)) {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(AdManager.bannerAdId);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adscontainer);
            layout.addView(mAdView);

            //load ad
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        categoryRecycler = (RecyclerView) findViewById(R.id.category);
        categoryAdapter = new CategoryAdapter(this,categories);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler.setAdapter(categoryAdapter);
        // The adapter already holds the same categories list object, so filling it and then
        // calling notifyDataSetChanged is enough to show the entries.
        prepareCategoryData();
        categoryAdapter.notifyDataSetChanged();

        categoryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, categoryRecycler, new CategoryClickListener() ));

        stickers = new ArrayList<StickerItem>();
        stickerRecycler = (RecyclerView) findViewById(R.id.stickerlist);
        stickerAdapter = new StickerAdapter(this,stickers);
        stickerRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        stickerRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerRecycler.setAdapter(stickerAdapter);


        //load from assets
        prepareStickerData(categories.get(0).getName());

        stickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, stickerRecycler, new StickerClickListener() ));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10001 comes from an activity started elsewhere; a successful return reloads
        // the selected category's stickers.
        if(requestCode == 10001 && resultCode == Activity.RESULT_OK){
            prepareStickerData(categories.get(selectedCategory).getName());
        }
    }

    /**
     * The listing entries at indices 2, 6, 7, 8, 11, 12 and 17 come first, in that order, and the
     * rest follow in listing order. Each upper-cased name becomes the title, and the raw name is
     * the folder. The fixed indices need a listing of at least 18 entries. Example: 20 folders
     * give 7 fixed entries plus 13 others, each listed once.
     */
    private void prepareCategoryData(){
        String[] assetfile = new String[1];
        try {
            // On IOException the one-element placeholder remains; it fails the length test below,
            // so no category is added.
            assetfile = getAssets().list("Doodles");
        } catch (IOException e) {
        }

        if(assetfile.length>1) {
            categories.add(new StickerItem(assetfile[2].toUpperCase(), assetfile[2], ""));
            categories.add(new StickerItem(assetfile[6].toUpperCase(), assetfile[6], ""));
            categories.add(new StickerItem(assetfile[7].toUpperCase(), assetfile[7], ""));
            categories.add(new StickerItem(assetfile[8].toUpperCase(), assetfile[8], ""));
            categories.add(new StickerItem(assetfile[11].toUpperCase(), assetfile[11], ""));
            categories.add(new StickerItem(assetfile[12].toUpperCase(), assetfile[12], ""));
            categories.add(new StickerItem(assetfile[17].toUpperCase(), assetfile[17], ""));

            for (int i = 0; i < assetfile.length; i++) {
                if (i != 2 && i != 6 && i != 7 && i != 8 && i != 11 && i != 12 && i != 17) {
                    categories.add(new StickerItem(assetfile[i].toUpperCase(), assetfile[i], ""));
                }
            }
        }
    }

    class StickerClickListener implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            Log.d("pesan","pos="+position);
            //on touch
            Intent result = new Intent();
            result.putExtra("result", stickers.get(position).getTitle());
            setResult(Activity.RESULT_OK, result);
            finish();
        }

        @Override
        public void onItemLongClick(View view, int position) {
            //on long click
        }
    }

    class CategoryClickListener implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            Log.d("pesan","pos="+position);
            //on touch
            selectedCategory = position;
            prepareStickerData(categories.get(position).getName());
            Toast.makeText(BpStickerActivity.this, "Position :-" + position, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onItemLongClick(View view, int position) {
            //on long click
        }
    }

    /**
     * Lists Doodles/<categoryname> and keeps each name containing ".png" as a full asset path.
     * Entries at listing indices 0 to 4 get "i" as their third value, and later ones get an empty
     * string. A folder with one entry or fewer yields an empty grid.
     */
    private void prepareStickerData(String categoryname){
        BpStickerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String root = "Doodles/" + categoryname;
                String[] assetfiles = new String[1];
                stickers = new ArrayList<StickerItem>();
                try {
                    assetfiles = getAssets().list(root);
                    if(assetfiles.length>1) {
                        for (int i = 0; i < assetfiles.length; i++) {
                            if (assetfiles[i].contains(".png")) {
                                String filepath = root + "/" + assetfiles[i];
                                if(i>=5){
                                    stickers.add(new StickerItem(filepath, "", ""));
                                }
                                else{
                                    stickers.add(new StickerItem(filepath, "", "i"));
                                }
                            }
                        }
                    }
                } catch (IOException e) {

                }

                // A new adapter is set because stickers is now a new list object, which the old
                // adapter does not hold.
                stickerAdapter = new StickerAdapter(BpStickerActivity.this, stickers);
                stickerRecycler.setAdapter(stickerAdapter);
                stickerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A loaded interstitial is shown, then the activity finishes as usual.
        if (AdManager.interstitialAd.isLoaded()) {
            AdManager.interstitialAd.show();
        }
        super.onBackPressed();
    }
}
