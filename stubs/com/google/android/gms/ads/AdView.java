// Stand-in for Google Play services ads (not served here): a banner that shows a plain
// placeholder once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Needs no size or unit ID; the real AdView throws without them.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Banner ad");
        setBackgroundColor(Color.LTGRAY);
    }
}
