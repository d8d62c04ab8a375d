/*
 * Checks the main screen's map and its dialogs: tapping a country marker, its city list and
 * premium offer, the floating country button's list, and back showing ThanksFragment before the
 * activity finishes. rowTexts reads one name per visible row.
 */
package proxy.unblocker.securevpn.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.mapsforge.core.model.Point;
import org.robolectric.shadows.ShadowDialog;

import proxy.unblocker.securevpn.AppTestCase;
import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.MainActivity;
import proxy.unblocker.securevpn.model.Event;
import stubs.host.Host;

public class MapFragmentTest extends AppTestCase {
    @Test
    public void markerOpensConnectDialogWithCitiesAndPremiumOfferForVip() {
        MainActivity main = (MainActivity) Host.launch();
        List<Event> markers = Host.markers(main.findViewById(R.id.fragmentContainer));
        assertEquals(3, markers.size());

        Event germany = markers.get(0);
        // With the second and third points far apart the tap is rejected; with them equal it is
        // accepted.
        assertFalse(germany.onTap(germany.getLatLong(), new Point(0, 0), new Point(500, 500)));
        assertTrue(germany.onTap(germany.getLatLong(), new Point(10, 10), new Point(10, 10)));
        Host.pump(0);
        assertTrue(dialogTexts().contains("CONNECT TO GERMANY?"));

        // R.id.optinal_action swaps the question for Germany's cities.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.optinal_action));
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The wait's result is not asserted; the list check below fails if the rows never appear.
        Host.waitFor(() -> cities.getChildCount() == 3, 2000);
        assertEquals(List.of("Frankfurt", "Berlin", "Munich"), rowTexts(cities));

        // Munich, the third city, is expected to need premium.
        click(cities.getChildAt(2));
        assertTrue(dialogTexts().contains("PREMIUM SERVER"));
    }

    @Test
    public void floatingButtonListsAutomaticEntryThenCountries() {
        Activity main = Host.launch();
        click(main.findViewById(R.id.fab_selectCountry));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        Host.waitFor(() -> list.getChildCount() == 4, 2000);
        assertEquals(List.of("Optimal Location", "Germany", "United States", "Japan"), rowTexts(list));
    }

    @Test
    public void backShowsThanksThenFinishes() {
        MainActivity main = (MainActivity) Host.launch();
        // The first back press only swaps in ThanksFragment; finishing follows after 1000 ms more
        // of pumping.
        main.onBackPressed();
        Host.pump(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ThanksFragment);
        assertFalse(main.isFinishing());
        Host.pump(1000);
        assertTrue(main.isFinishing());
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = Host.texts(list.getChildAt(i));
            // Takes each row's last text as its name, skipping anything shown before it.
            names.add(texts.get(texts.size() - 1));
        }
        return names;
    }
}
