package com.meldatia.babypicsphotoeditor.application;

import android.app.Application;

import java.util.ArrayList;

import unnamed.CollageItem;

/**
 * State handed between screens through statics; collageItems stays null until a layout is picked.
 */
public class BabyApplication extends Application {
    /**
     * The slots of the collage layout chosen in BpCollageListActivity, read by BpCollageActivity.
     */
    public static ArrayList<CollageItem> collageItems;
}
