package com.meldatia.babypicsphotoeditor;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Mends Robolectric's asset listing: for a folder whose subfolders hold files, it gives the files'
 * nested paths ("animals/animals1.png") where a device gives the subfolder ("animals"). Registered
 * in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 35)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {
    /**
     * Serves the listing from SDK 35 on. It keeps the first path part of each entry and drops
     * duplicates in first-seen order, so "animals/animals1.png" and "animals/animals2.png" give
     * one "animals". Entries without a slash stay as they are, and null passes through.
     */
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager10.nativeList(ptr, path);
        if (entries == null) {
            return null;
        }
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (String entry : entries) {
            int slash = entry.indexOf('/');
            names.add(slash < 0 ? entry : entry.substring(0, slash));
        }
        return names.toArray(new String[0]);
    }
}
