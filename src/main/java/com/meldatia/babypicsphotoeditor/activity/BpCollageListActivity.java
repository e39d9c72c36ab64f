/*
 * Reads collages.json from assets with Gson into an insertion-ordered map from layout name to slot
 * list, and shows the names in a grid. On a tap it stores the chosen slot list in the static
 * BabyApplication.collageItems and then starts BpCollageActivity. That static field is the only
 * link between the two screens, so it is set before the start call.
 */
package com.meldatia.babypicsphotoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldatia.babypicsphotoeditor.R;
import com.meldatia.babypicsphotoeditor.application.BabyApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.BaseActivity;
import unnamed.CollageItem;

/**
 * Lists the collage layouts of the asset collages.json; a tap opens the collage editor with that
 * layout's slots.
 */
public class BpCollageListActivity extends BaseActivity {
    /**
     * Starts empty so that, if the asset cannot be read, the name list below is empty and the grid
     * shows nothing rather than throwing. The linked map keeps the key order of the JSON file.
     */
    private LinkedHashMap<String, ArrayList<CollageItem>> layouts = new LinkedHashMap<String, ArrayList<CollageItem>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        ((TextView) findViewById(R.id.grid_title)).setText("Choose a collage");

        // Try-with-resources closes the reader and the asset stream whether or not parsing
        // succeeds.
        try (Reader reader = new InputStreamReader(getAssets().open("collages.json"), "UTF-8")) {
            layouts = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, ArrayList<CollageItem>>>() {}.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A snapshot of the key order; grid position N maps to the N-th key, e.g. position 3 is
        // the fourth layout in the file.
        final ArrayList<String> names = new ArrayList<String>(layouts.keySet());
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the slots up again by name, so the stored list is the one that Gson built
                // for that key.
                BabyApplication.collageItems = layouts.get(names.get(position));
                startActivity(new Intent(BpCollageListActivity.this, BpCollageActivity.class));
            }
        });
    }
}
