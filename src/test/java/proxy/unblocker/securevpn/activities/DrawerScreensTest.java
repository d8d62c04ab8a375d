/*
 * Covers the drawer's screens: the app list, whose per-app switches persist across visits and
 * whose header switch re-enables apps, loading off the main thread, the FAQ's expandable answers,
 * and the share and support choosers. install adds user packages to Robolectric's package manager,
 * openApps opens the list from main and waits for it to load, and chosen unwraps a chooser intent.
 */
package proxy.unblocker.securevpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import proxy.unblocker.securevpn.AppTestCase;
import proxy.unblocker.securevpn.R;
import stubs.host.Host;

public class DrawerScreensTest extends AppTestCase {
    @Test
    public void appsListsUserAppsAndKeepsBlockedOnesAcrossVisits() {
        Activity main = Host.launch();
        // The labels differ in case, so the expected order alpha, Beta shows the sort ignores
        // case.
        install("com.example.one", "Beta");
        install("com.example.two", "alpha");

        ActivityController<AppListActivity> first = openApps(main);
        AppListActivity apps = first.get();
        assertEquals(List.of("alpha", "Beta"), Host.texts(apps.serverList));
        assertEquals("2 apps allowed", header(apps));
        // Row 1 is Beta after sorting; switching it off drops the count to 1.
        click(apps.serverList.getChildAt(1).findViewById(R.id.sw_app));
        assertEquals("1 apps allowed", header(apps));
        // Forcing a rebind shows the off state lives in the data the rows are bound from, not only
        // in the clicked switch.
        apps.adapter.notifyDataSetChanged();
        Host.pump(50);
        assertFalse(((Switch) apps.serverList.getChildAt(1).findViewById(R.id.sw_app)).isChecked());
        // The first screen is destroyed, so the second visit can only see the blocked app through
        // state kept outside that activity.
        first.pause().stop().destroy();

        apps = openApps(main).get();
        assertEquals("1 apps allowed", header(apps));
        assertTrue(((Switch) apps.serverList.getChildAt(0).findViewById(R.id.sw_app)).isChecked());
        assertFalse(((Switch) apps.serverList.getChildAt(1).findViewById(R.id.sw_app)).isChecked());
        // The header switch turns Beta back on, restoring the count to 2.
        click(apps.findViewById(R.id.sw_header_app));
        assertEquals("2 apps allowed", header(apps));
        assertTrue(((Switch) apps.serverList.getChildAt(1).findViewById(R.id.sw_app)).isChecked());
    }

    @Test
    public void appListChangesOnlyOnTheMainThread() throws Exception {
        Activity main = Host.launch();
        install("com.example.one", "Beta");
        List<Runnable> loads = new ArrayList<>();
        // Queues AsyncTask work in a list instead of running it, so the test chooses the thread
        // the load runs on.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        click(main.findViewById(R.id.nav_apps));
        AppListActivity apps = Robolectric.buildActivity(AppListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the queued load on another thread; nothing reaches the adapter until the main
        // looper is pumped.
        Thread background = new Thread(loads.get(0));
        background.start();
        background.join();
        assertEquals(0, apps.adapter.getItemCount());
        Host.pump(0);
        assertEquals(1, apps.adapter.getItemCount());
    }

    @Test
    public void faqShowsSevenQuestionsAndTapsToggleTheAnswer() {
        // A screen height of 800dp leaves room for all seven rows, since RecyclerView only lays
        // out rows that fit.
        RuntimeEnvironment.setQualifiers("+h800dp");
        Activity main = Host.launch();
        click(main.findViewById(R.id.nav_faq));
        FAQActivity faq = (FAQActivity) Host.next(main);
        RecyclerView list = faq.serverList;
        assertTrue(Host.waitFor(() -> list.getChildCount() == 7, 2000));
        List<String> questions = new ArrayList<>();
        for (int id : new int[] {R.string.q_0, R.string.q_1, R.string.q_2, R.string.q_3, R.string.q_4, R.string.q_5, R.string.q_6}) {
            questions.add(faq.getString(id));
        }
        assertEquals(questions, Host.texts(list));

        // Tapping a question adds its answer to the row; tapping again leaves the question alone.
        click(list.getChildAt(2));
        assertEquals(List.of(questions.get(2), faq.getString(R.string.a_2)), Host.texts(list.getChildAt(2)));
        click(list.getChildAt(2));
        assertEquals(List.of(questions.get(2)), Host.texts(list.getChildAt(2)));
    }

    @Test
    public void shareAndSupportOpenChoosers() {
        Activity main = Host.launch();
        click(main.findViewById(R.id.nav_share));
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Download VPN Client Now.\n\nhttp://play.google.com/store/apps/details?id=proxy.unblocker.securevpn",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(main.findViewById(R.id.nav_support));
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Support uses a mailto-style URI, whose scheme-specific part is the recipient.
        assertEquals("support@vpnapp.example", mail.getData().getSchemeSpecificPart());
        assertEquals("VPN Client Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body reports the API level of this Robolectric configuration, 35.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nAndroid API level: 35\n"));
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Flags 0 leaves FLAG_SYSTEM clear, so the package counts as a user app.
        info.applicationInfo.flags = 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ActivityController<AppListActivity> openApps(Activity main) {
        click(main.findViewById(R.id.nav_apps));
        ActivityController<AppListActivity> controller =
                Robolectric.buildActivity(AppListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppListActivity apps = controller.get();
        // Waits up to 5 s for the header text and both installed apps to be shown as rows.
        assertTrue(Host.waitFor(() -> header(apps).length() > 0 && apps.serverList.getChildCount() == 2, 5000));
        return controller;
    }

    private static String header(Activity apps) {
        return ((TextView) apps.findViewById(R.id.tv_header_title)).getText().toString();
    }

    private static Intent chosen(Activity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the intent it offers in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
