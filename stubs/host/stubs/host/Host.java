// Stand-in for the device's side of the app under Robolectric (the host): it does what Robolectric leaves
// undone, starting the activities and the VPN service that the app starts, binding that service, and moving
// the clock on while the app waits. It also starts the stub API server (stubs/api).
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import proxy.unblocker.securevpn.activities.SplashActivity;
import proxy.unblocker.securevpn.model.Event;
import stubs.api.StubApiServer;

public final class Host {
    public static final int API_PORT = 18080;
    public static StubApiServer api;
    public static OpenVPNService service;
    private static int startId;

    private Host() {
    }

    public static StubApiServer startApi() throws IOException {
        if (api == null) {
            api = StubApiServer.start(API_PORT);
        }
        return api;
    }

    public static void stopApi() {
        if (api != null) {
            api.stop();
            api = null;
        }
    }

    /** Creates the app's VPN service and lets bindService reach it, as the device would once the user has
     * granted the VPN permission. */
    public static void runService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        if (service == null) {
            service = Robolectric.buildService(OpenVPNService.class).create().get();
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.onBind(new Intent()));
    }

    /** Launches SplashActivity from the launcher and waits until it opens the next screen. */
    public static Activity launch() {
        runService();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        return next(splash);
    }

    /** Starts the activity that {@code from} asked for last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Android hands a receiver that an activity registers the activity itself, Robolectric its base
            // context: that context gets the activity's theme.
            activity.getBaseContext().setTheme(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource());
            pump(0);
            return activity;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result of {@code callee}, started for a result by {@code caller}, back to the caller. */
    public static void deliverResult(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        pump(0);
    }

    /** Runs what is due on the main thread after moving the clock on, and starts the services asked for. */
    public static void pump(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null && OpenVPNService.class.getName().equals(started.getComponent().getClassName())) {
                runService();
                service.onStartCommand(started, 0, ++startId);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps in steps of 50 ms of app time (20 ms of real time) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            pump(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The server markers on the map views under {@code view}. */
    public static List<Event> markers(View view) {
        List<Event> markers = new ArrayList<>();
        if (view instanceof MapView) {
            for (Layer layer : ((MapView) view).getLayerManager().getLayers()) {
                if (layer instanceof Event) {
                    markers.add((Event) layer);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                markers.addAll(markers(((ViewGroup) view).getChildAt(i)));
            }
        }
        return markers;
    }

    /** The texts of the shown text views under {@code view}, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
