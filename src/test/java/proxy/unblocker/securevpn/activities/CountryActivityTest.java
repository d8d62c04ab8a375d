/*
 * Drives the country picker opened from the main menu: picking a city, the automatic entry in
 * normal and optimize mode, and a VIP server without premium. openPicker saves main and the
 * request intent so each test can later pass the picker's result to main through
 * Host.deliverResult.
 */
package proxy.unblocker.securevpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import proxy.unblocker.securevpn.AppTestCase;
import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.adapter.TabPagerAdapter;
import proxy.unblocker.securevpn.fragments.StatusFragment;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.prefs.AppPreferences;
import stubs.host.Host;

public class CountryActivityTest extends AppTestCase {
    private Activity main;
    private Intent request;

    private CountryActivity openPicker() {
        main = Host.launch();
        shadowOf(main).clickMenuItem(R.id.menu_country);
        request = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The picker must be started for a result with request code 159.
        assertEquals(159, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        CountryActivity picker = (CountryActivity) Host.next(main);
        // Premium is reset to false after each test, and the offer container is expected to be
        // visible then.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_premiumContainer).getVisibility());
        return picker;
    }

    private static ExpandableListView list(CountryActivity picker, int page) {
        // Pumping after switching lets the page's fragment get its view, which requireView needs
        // or it throws.
        picker.viewPager.setCurrentItem(page);
        Host.pump(0);
        return ((TabPagerAdapter) picker.viewPager.getAdapter()).getItem(page).requireView()
                .findViewById(R.id.expandableListView);
    }

    private static View child(ExpandableListView list, int group, int child) {
        // Builds a fresh child row from the adapter with no view to reuse; clicking it runs any
        // listener the adapter set.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private boolean statusShown(Activity activity) {
        return ((BaseServerActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(StatusFragment.class.getName()) != null;
    }

    @Test
    public void normalTabConnectsToTheChosenCity() {
        CountryActivity picker = openPicker();
        ExpandableListView list = list(picker, 0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The automatic entry comes first, then each country group contributes its flag and its
        // name.
        assertEquals(List.of("Optimal Location", "🇩🇪", "Germany", "🇺🇸", "United States", "🇯🇵", "Japan"), Host.texts(list));
        click(adapter.getGroupView(1, false, adapter.getGroupView(0, false, null, list), list));
        assertFalse(picker.isFinishing());

        list.expandGroup(1);
        Host.pump(0);
        // Expanding Germany, group 1, puts its cities right after its name and before the next
        // flag.
        assertEquals(List.of("Germany", "Frankfurt", "Berlin", "🇺🇸"), Host.texts(list).subList(2, 6));
        list.expandGroup(3);
        Host.pump(0);
        // Expanding group 3 collapses group 1, so the earlier country is closed.
        assertTrue(!list.isGroupExpanded(1) && list.isGroupExpanded(3));
        assertEquals(1, adapter.getChildrenCount(2));

        // Child 1 of Germany is Berlin; picking it finishes the picker, and after delivery main
        // stores server 2 and country 1.
        click(child(list, 1, 1));
        assertTrue(picker.isFinishing());
        Host.deliverResult(main, request, picker);
        assertTrue(statusShown(main));
        assertEquals(2, AppPreferences.getInstance().getServer());
        assertEquals(1, AppPreferences.getInstance().getCountry());
    }

    @Test
    public void automaticEntryClosesWithoutDataAndConnectsToAnyServer() {
        CountryActivity picker = openPicker();
        ExpandableListView list = list(picker, 0);
        click(list.getExpandableListAdapter().getGroupView(0, false, null, list));
        // The automatic row finishes with RESULT_OK and no data intent, and main then picks some
        // server above 0 with country 0.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());

        Host.deliverResult(main, request, picker);
        assertTrue(statusShown(main));
        assertTrue(AppPreferences.getInstance().getServer() > 0);
        assertEquals(0, AppPreferences.getInstance().getCountry());
    }

    @Test
    public void automaticEntryInFastestModeFallsBackToVipServers() {
        CountryActivity picker = openPicker();
        // The optimize preference is set after the picker opens but before the automatic row is
        // tapped; server 3 is then expected.
        AppPreferences.getInstance().editor.putBoolean("optimize", true).apply();
        ExpandableListView list = list(picker, 0);
        click(list.getExpandableListAdapter().getGroupView(0, false, null, list));
        Host.deliverResult(main, request, picker);
        assertTrue(statusShown(main));
        assertEquals(3, AppPreferences.getInstance().getServer());
    }

    @Test
    public void fastestVipNeedsPremiumAndLoadNowReloadsAndConnects() {
        CountryActivity picker = openPicker();
        ExpandableListView list = list(picker, 1);
        // The VIP tab lists Germany and United States, without Japan.
        assertEquals(List.of("Optimal Location", "🇩🇪", "Germany", "🇺🇸", "United States"), Host.texts(list));
        // Keeps the old list object so the reload can be seen as a new one.
        List<Country> before = BaseServerActivity.servers;

        click(child(list, 1, 0));
        // Without premium, Germany's first VIP server keeps the picker open and shows an
        // unavailable-server dialog instead.
        assertFalse(picker.isFinishing());
        List<String> dialog = dialogTexts();
        assertTrue(dialog.toString(), dialog.contains("UNAVAILABLE SERVER"));
        assertTrue(dialog.contains("Load Now"));

        View loadNow = ShadowDialog.getLatestDialog().findViewById(R.id.ll_active);
        click(loadNow);
        // The reload ends asynchronously; the success toast is the signal, waited for up to 20 s.
        assertTrue(Host.waitFor(() -> "Server loaded Successfully".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNotSame(before, BaseServerActivity.servers);
        assertEquals(3, BaseServerActivity.servers.size());
        assertTrue(statusShown(picker));
    }
}
