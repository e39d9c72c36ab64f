package com.meldatia.babypicsphotoeditor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The collage frame. Its slots are placed in fractions of the width on both axes, so it is as
 * tall as it is wide.
 */
public class CustomFrame extends FrameLayout {
    public CustomFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both axes makes the height equal the width: 1080 wide gives
        // 1080 tall, whatever height the parent allows.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
