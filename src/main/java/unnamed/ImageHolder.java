package unnamed;

import android.net.Uri;

/**
 * The image that the editor opens.
 */
public class ImageHolder {
    /**
     * Set before ImageEditActivity starts, which reads it once in onCreate.
     */
    public static Uri uri;
}
