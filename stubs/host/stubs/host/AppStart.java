// The app's start under Robolectric (the host): App created from the manifest and SplashActivity launched,
// going on into MainActivity as Android would, against the stub API server that stubs/start.sh runs. It prints
// each screen it reaches with the texts that show on it, then stops. When the splash offers "TAP TO TRY AGAIN",
// it taps it every two seconds for a minute, as a user would while the server comes back.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.SplashActivity;
import proxy.unblocker.securevpn.model.Event;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Host.runService();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        TextView status = splash.findViewById(R.id.textView);
        for (int tries = 0; tries <= 30; tries++) {
            Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                    || "TAP TO TRY AGAIN".contentEquals(status.getText()), 20000);
            if (shadowOf(splash).peekNextStartedActivity() != null) {
                show(Host.next(splash));
                return;
            }
            show(splash);
            Host.waitFor(() -> false, 2000);
            System.out.println("   tap");
            splash.findViewById(R.id.ll_tap).performClick();
        }
    }

    private static void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Host.texts(root));
        MapView map = find(root);
        if (map != null) {
            int markers = 0;
            for (Layer layer : map.getLayerManager().getLayers()) {
                markers += layer instanceof Event ? 1 : 0;
            }
            System.out.println("   map: " + markers + " server markers");
        }
    }

    private static MapView find(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
