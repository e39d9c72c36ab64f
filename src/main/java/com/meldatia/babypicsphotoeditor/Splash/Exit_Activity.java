/*
 * Fills a grid with the saved app list and opens a tapped entry's link through an ACTION_VIEW
 * intent, but only while a network is up; with no network it shows a toast instead. The yes button
 * ends every activity of this task down to the root through finishAffinity. The no button closes
 * only this screen, so the screen below it shows again.
 */
package com.meldatia.babypicsphotoeditor.Splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.meldatia.babypicsphotoeditor.R;

import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.AppGridAdapter;
import unnamed.AppItem;

/**
 * Shown on leaving the app: the other apps saved by StartActivity, and a choice to leave or stay.
 */
public class Exit_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        ArrayList<AppItem> saved = StartActivity.loadAppList(this, StartActivity.appGridPrefKey);
        // A null from loadAppList, as when nothing was saved, becomes an empty list, so the grid
        // shows no cells instead of failing. The list is final because the click listener below
        // reads it.
        final ArrayList<AppItem> apps = saved != null ? saved : new ArrayList<AppItem>();
        GridView appGrid = (GridView) findViewById(R.id.grid_apps);
        appGrid.setAdapter(new AppGridAdapter(this, apps));
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AdManager.isNetworkAvailable(Exit_Activity.this)) {
                    try {
                        // The position indexes apps directly, which matches the grid because
                        // AppGridAdapter draws the same list in the same order.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).getAppLink())));
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(Exit_Activity.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this activity and those below it in the task that share its affinity, so
                // the app does not reappear on back.
                finishAffinity();
            }
        });
        findViewById(R.id.exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
