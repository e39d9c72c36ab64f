package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Where the editor saves creations, and the one that the share screen shows.
 */
public class ImageStore {
    /**
     * Absolute path of the latest image, set just before the share screen starts.
     */
    public static String savedImagePath;

    public static File getFolder() {
        // A new File on each call; the folder may not exist yet, so writers call mkdirs first.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BabyPicsPhotoEditor");
    }
}
