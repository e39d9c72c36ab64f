// Stand-in for the ads SDK's initializer (not served here): there is nothing to set up.
package unnamed;

import android.content.Context;

public class SdkInitializer {
    public static void initialize(Context context) {
    }
}
