/*
 * Sets up the app at start: it registers crash reporting, loads the native library "appmedia",
 * then prepares secure storage, preferences and the API client in that order. The native methods
 * declared here work only after loadLibrary runs. key() is called right after the load to give
 * SecureStore its key.
 */
package proxy.unblocker.securevpn;

import io.fabric.sdk.android.Fabric;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import proxy.unblocker.securevpn.model.AppConfig;
import proxy.unblocker.securevpn.network.ApiClient;
import proxy.unblocker.securevpn.prefs.AppPreferences;
import proxy.unblocker.securevpn.security.SecureStore;

public class App extends MultiDexApplication {
    public static long salt = -1854L;
    private static App instance;
    public static AppConfig settings;
    public static String accessValue;

    /**
     * Native methods bound from the appmedia library; calling any of them before onCreate loads it
     * throws UnsatisfiedLinkError.
     */
    public static native String access(byte[] data, int i);

    public static native byte[] link(long value);

    public static native byte[] message();
    public static native String key();

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        System.loadLibrary("appmedia");

        // Crash reporting kit set up with its core built from the builder below
        CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        coreBuilder.disabled(false);
        CrashlyticsCore core = coreBuilder.build();
        Crashlytics.Builder builder = new Crashlytics.Builder();
        builder.core(core);
        Fabric.with(this, builder.build());

        SecureStore.init(this);
        // key() is native, so this call depends on the loadLibrary call above.
        SecureStore.setKey(key());
        // Creates preferences only if none exist yet, so an instance that was set earlier is kept.
        if (AppPreferences.instance == null) {
            AppPreferences.instance = new AppPreferences(this);
        }
        ApiClient.init();
    }
}
