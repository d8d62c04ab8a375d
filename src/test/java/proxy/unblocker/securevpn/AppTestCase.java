/*
 * After each test, stops any VPN still managed through Host.service, stops the API and resets the
 * system properties and statics that tests change; dialogTexts and click are shared helpers.
 */
package proxy.unblocker.securevpn;

import android.app.Dialog;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.prefs.AppPreferences;
import stubs.host.Host;

/** Every test runs the app in one Robolectric configuration, with the stub API server up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void startApi() throws Exception {
        Host.startApi();
    }

    @After
    public void resetHost() {
        // Either may be null, so both are checked before stopping the VPN.
        if (Host.service != null && Host.service.getManagement() != null) {
            Host.service.getManagement().stopVPN(false);
        }
        Host.service = null;
        Host.stopApi();
        System.clearProperty("stub.data");
        System.clearProperty("stub.down");
        AppPreferences.instance = null;
        BaseServerActivity.premium = false;
    }

    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog gives null when no dialog was shown, so this throws then.
        return Host.texts(dialog.getWindow().getDecorView());
    }

    protected static boolean click(View view) {
        // Returns whether performClick found a click listener, and pumps the host before
        // returning.
        boolean clicked = view.performClick();
        Host.pump(0);
        return clicked;
    }
}
