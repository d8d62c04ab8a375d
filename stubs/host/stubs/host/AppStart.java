// The app's start under Robolectric (the host): App created from the manifest and SplashActivity launched,
// going on into MainActivity as Android would, against the stub API server that stubs/start.sh runs. It prints
// each screen it reaches with the texts that show on it, then stops. When the splash offers "TAP TO TRY AGAIN",
// it taps it every two seconds for a minute, as a user would while the server comes back.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.SplashActivity;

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
        if (!Host.markers(root).isEmpty()) {
            System.out.println("   map: " + Host.markers(root).size() + " server markers");
        }
    }
}
