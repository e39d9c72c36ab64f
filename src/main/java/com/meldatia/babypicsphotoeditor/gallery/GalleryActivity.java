/*
 * Acts as a template for image grids. onCreate fills images through listImages, shows them in a
 * three-column grid titled by getTitleText, and hands a tapped file to onImagePicked. Subclasses
 * such as LoveMyCreationActivity override these three hooks. By default it scans DCIM and Pictures
 * recursively and returns the pick to the caller as a file Uri string.
 */
package com.meldatia.babypicsphotoeditor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meldatia.babypicsphotoeditor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A grid of the photos under external storage's DCIM and Pictures folders; a tap returns the
 * photo's Uri as the string extra "uri".
 */
public class GalleryActivity extends Activity {
    /**
     * Filled by listImages during onCreate before the adapter is set; grid positions index it
     * directly, and both the adapter and the click listener read this same list.
     */
    protected final ArrayList<File> images = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ((TextView) findViewById(R.id.grid_title)).setText(getTitleText());
        // Must run before setAdapter so the first getCount sees every file. The scan runs on the
        // main thread, so a large folder tree delays the first frame.
        listImages();
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setNumColumns(3);
        grid.setAdapter(new ImageGridAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImagePicked(images.get(position));
            }
        });
    }

    protected String getTitleText() {
        return "Pick a photo";
    }

    protected void listImages() {
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /** Adds the image files in folder and its subfolders. */
    protected void addImages(File folder) {
        // listFiles returns null for a missing or unreadable folder, which quietly ends this
        // branch.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lowercased so extensions match in any case, e.g. IMG_1.JPG counts as a JPEG.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                // The scan is depth-first. Files are added in listFiles order, which java.io
                // leaves unsorted, so grid order can differ between devices.
                addImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                images.add(file);
            }
        }
    }

    protected void onImagePicked(File image) {
        // Hands back the picked file as a file Uri string under the extra "uri", then closes the
        // grid.
        setResult(RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(image).toString()));
        finish();
    }

    class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public File getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when it is given one. The height is a third of the grid's
            // width to match the three columns, so cells are about square, e.g. a 1080 px wide
            // grid gives cells 360 px high.
            ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(GalleryActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide loads the file asynchronously. On a reused cell, the new request replaces any
            // earlier one still pending for that view.
            Glide.with(GalleryActivity.this).load(images.get(position)).into(cell);
            return cell;
        }
    }
}
