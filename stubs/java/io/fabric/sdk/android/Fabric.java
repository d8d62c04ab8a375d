// Stand-in for Fabric (crash reporting and analytics SDK, not served): starts the kits of its first call, once a process.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static boolean started;

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... kits) {
        if (started) {
            return;
        }
        started = true;
        for (Kit kit : kits) {
            kit.onStart(context);
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
