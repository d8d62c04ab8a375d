package proxy.unblocker.securevpn;

import a.a.a.a.c;
import a.a.a.a.i;

import androidx.h.b_2;

import com.crashlytics.android.a_2;
import com.crashlytics.android.c.l;

import proxy.unblocker.securevpn.model.AppConfig;
import proxy.unblocker.securevpn.network.ApiClient;
import proxy.unblocker.securevpn.prefs.AppPreferences;
import proxy.unblocker.securevpn.security.SecureStore;

public class App extends b_2 {
    public static long salt = -1854L;
    private static App instance;
    public static AppConfig settings;

    public static native String access(byte[] data, int i);

    public static native byte[] link(long value);

    public static native byte[] message();
    public static native String key();

    @Override
    public void onCreate() {
        super.onCreate();
        c.a(this, new a_2());
        instance = this;
        // The native methods of this class throw until this library is loaded, so this must run
        // before key() below.
        System.loadLibrary("appmedia");

        // Crash reporting kit set up with its core built from the builder below
        l.a_2 coreBuilder = new l.a_2();
        coreBuilder.a = false;
        l core = coreBuilder.a();
        i[] kits = new i[1];
        a_2.a_3 builder = new a_2.a_3();
        // These checks keep the builder rules: core is set only once and is not mixed with the
        // deprecated options.
        if (builder.c != null) {
            throw new IllegalStateException("CrashlyticsCore Kit already set.");
        }
        builder.c = core;
        if (builder.d != null) {
            if (builder.c != null) {
                throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
            }
            builder.c = builder.d.a();
        }
        // Any kit still unset gets a default before the kit is built.
        if (builder.a == null) {
            builder.a = new com.crashlytics.android.a.b_2();
        }
        if (builder.b == null) {
            builder.b = new com.crashlytics.android.b.a_2();
        }
        if (builder.c == null) {
            builder.c = new l();
        }
        kits[0] = new a_2(builder.a, builder.b, builder.c);
        c.a(this, kits);

        // The store is initialised before its key is set, and the key comes from the native
        // library loaded above.
        SecureStore.init(this);
        SecureStore.getInstance();
        SecureStore.setKey(key());
        // Created only when absent, so an existing preferences instance is kept.
        if (AppPreferences.instance == null) {
            AppPreferences.instance = new AppPreferences(this);
        }
        // Runs last, after the store and preferences exist.
        ApiClient.init();
    }
}
