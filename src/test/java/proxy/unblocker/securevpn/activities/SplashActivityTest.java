/*
 * Follows the splash screen: with the API up it loads config and countries and opens main; when
 * only /country fails it still opens main; when the API is down it offers a tap that retries once
 * the API is back.
 */
package proxy.unblocker.securevpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import proxy.unblocker.securevpn.App;
import proxy.unblocker.securevpn.AppTestCase;
import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.model.Country;
import stubs.host.Host;

public class SplashActivityTest extends AppTestCase {
    @Test
    public void launchLoadsConfigAndCountriesThenOpensMain() {
        Host.runService();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Loading...", ((TextView) splash.findViewById(R.id.textView)).getText().toString());

        // Loading runs asynchronously, so the test waits up to 20 s for the next activity to be
        // started.
        assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Activity main = Host.next(splash);

        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
        // The loaded settings are expected to carry a rateCounter of 3, and the countries keep the
        // order the API lists them in.
        assertEquals(Integer.valueOf(3), App.settings.rateCounter);
        List<String> names = new ArrayList<>();
        for (Country country : MainActivity.servers) {
            names.add(country.name);
        }
        assertEquals(List.of("Germany", "United States", "Japan"), names);
    }

    @Test
    public void failedCountryListStillOpensMain() {
        // Only /country answers 503; AppTestCase clears the property after the test.
        System.setProperty("stub.down", "/country");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedConfigOffersTapToRetry() throws Exception {
        // With the API stopped the config request fails and the screen turns into a retry prompt.
        Host.stopApi();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView status = splash.findViewById(R.id.textView);
        assertTrue(Host.waitFor(() -> "TAP TO TRY AGAIN".contentEquals(status.getText()), 20000));
        assertTrue(splash.findViewById(R.id.ll_tap).isEnabled());

        // The API is started again before the tap, and the tap resets the text to Loading....
        Host.startApi();
        click(splash.findViewById(R.id.ll_tap));
        assertEquals("Loading...", status.getText().toString());
        assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
