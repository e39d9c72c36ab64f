package com.meldatia.babypicsphotoeditor;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The device's media scanner answers each scanned file; Robolectric's only records it. This one
 * records it and answers, as the device does, with a new media Uri. Registered in
 * robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {
    /**
     * Grows by one for each answered path and is never reset here, so the ids stay unique for the
     * run. The first Uri ends in /1.
     */
    private static long lastId;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        // Calling the parent first keeps Robolectric's record of the scanned paths.
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (String path : paths) {
            // Each path gets its own id. Without a callback nothing is answered and no id is used.
            if (callback != null) {
                callback.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++lastId));
            }
        }
    }
}
