package unnamed;

import android.app.Activity;

/**
 * The base of the home, collage and sticker screens.
 */
public class BaseActivity extends Activity {
}
