/* Stand-in for androidx.multidex.MultiDex: on a JVM (and on API 21+ devices) every class is already
   loadable, so install only logs. */
package androidx.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        Log.i("MultiDex", "install: nothing to load");
    }
}
