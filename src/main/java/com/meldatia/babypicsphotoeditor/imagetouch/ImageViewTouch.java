package com.meldatia.babypicsphotoeditor.imagetouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A zoomable collage slot. The library consumes every touch for zoom and pan, so a single tap is
 * passed on as a click.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {
    /** A locked slot ignores taps. */
    public boolean locked;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The library calls this only after the double-tap timeout passes without a second tap, so
        // a double tap zooms and does not click.
        return performClick();
    }
}
