// The app's start under Robolectric (the host): the stub API server, then App created from the manifest and
// SplashActivity launched, going on into MainActivity as Android would. It prints each screen it reaches with
// the texts that show on it, then stops. Run: mvn -q -Pstart test
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proxy.unblocker.securevpn.activities.SplashActivity;
import proxy.unblocker.securevpn.model.Event;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.startApi();
        Host.runService();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        show(splash);
        Activity main = Host.next(splash);
        if (main != null) {
            show(main);
        }
        Host.stopApi();
    }

    private static void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Host.texts(root));
        MapView map = find(root);
        if (map != null) {
            int count = 0;
            for (int i = 0; i < map.getLayerManager().getLayers().size(); i++) {
                if (map.getLayerManager().getLayers().get(i) instanceof Event) {
                    count++;
                }
            }
            System.out.println("   map: " + count + " server markers");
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
