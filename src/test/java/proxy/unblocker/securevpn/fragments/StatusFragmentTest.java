/*
 * Tests the status screen reached through connectToServer: a reachable server connects, reports
 * success and disconnects; a failing one asks before back and fails over within the country; the
 * rating dialog turns a low rating into feedback; no server closes the app. The last three tests
 * load unusable.json instead of the default data and check the parser message, a single early
 * give-up report and the retry limit.
 */
package proxy.unblocker.securevpn.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import proxy.unblocker.securevpn.AppTestCase;
import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.activities.MainActivity;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.prefs.AppPreferences;
import stubs.host.Host;

public class StatusFragmentTest extends AppTestCase {
    private MainActivity main;

    private View connect(int serverIndex) {
        main = (MainActivity) Host.launch();
        Country germany = MainActivity.servers.get(0);
        // Connects straight through the activity to one of Germany's servers, skipping the picker.
        main.connectToServer(main, germany, germany.servers.get(serverIndex), false);
        Host.pump(0);
        return main.getSupportFragmentManager().findFragmentByTag(StatusFragment.class.getName()).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void reachableServerConnectsReportsAndDisconnects() {
        View status = connect(1);
        // A timer starting 00:00:0 means under ten seconds since connecting, and a non-zero
        // download figure means traffic was counted.
        assertTrue(Host.waitFor(() -> text(status, R.id.tv_connect).equals("DISCONNECT")
                && text(status, R.id.tv_timer).startsWith("00:00:0") && !text(status, R.id.tv_downloadSpeed).equals("0 B"), 20000));
        // Germany's server at index 1 is reported under id 2.
        assertTrue(Host.waitFor(() -> Host.api.reports().contains("success 2"), 5000));

        click(status.findViewById(R.id.cv_connect));
        assertTrue(Host.waitFor(() -> text(status, R.id.tv_status).equals("Disconnected Successfully"), 5000));
        assertEquals("CONNECT", text(status, R.id.tv_connect));
    }

    @Test
    public void closedPortAsksBeforeBackThenFailsOverWithinTheCountry() {
        View status = connect(0);
        assertTrue(Host.waitFor(() -> text(status, R.id.tv_status).contains("Connecting"), 5000));
        // Back on the status view asks first; cancelling keeps the attempt going.
        status.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.pump(0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("DISCONNECT SERVER"));
        click(ask.findViewById(R.id.cancel_action));

        // The failover connection is given up to 30 s.
        assertTrue(Host.waitFor(() -> text(status, R.id.tv_connect).equals("DISCONNECT"), 30000));
        // The trailing space makes the prefix match id 1 only, not 10 or 11.
        assertTrue(Host.waitFor(() -> Host.api.reports().stream().anyMatch(r -> r.startsWith("error 1 ")), 5000));
        assertNotEquals(1, AppPreferences.getInstance().getServer());
        // The failing server is no longer saved, and Germany's list is left with two servers.
        assertEquals(2, MainActivity.servers.get(0).servers.size());
    }

    @Test
    public void ratingAtRateCounterSendsLowRatingWithMessageAsFeedback() {
        main = (MainActivity) Host.launch();
        // Stores 3 as the counter, the same as the rateCounter SplashActivityTest expects, so the
        // rating dialog opens after connecting.
        AppPreferences.getInstance().editor.putInt("counter", 3).apply();
        Country germany = MainActivity.servers.get(0);
        main.connectToServer(main, germany, germany.servers.get(1), false);
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rb_rate) != null, 20000));
        Dialog rating = ShadowDialog.getLatestDialog();

        // Confirming with no rating only shows a toast; a rating of 2 then opens the feedback box
        // and requires text.
        click(rating.findViewById(R.id.confirm_action));
        assertEquals("Please Give Rating First!", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.rb_rate)).setRating(2);
        click(rating.findViewById(R.id.confirm_action));
        assertEquals(View.VISIBLE, rating.findViewById(R.id.feedback_container).getVisibility());
        assertEquals("Please Write Feedback!", ShadowToast.getTextOfLatestToast());

        ((TextView) rating.findViewById(R.id.et_feedback)).setText("too slow");
        click(rating.findViewById(R.id.confirm_action));
        // The API records the rating and message joined by a space.
        assertTrue(Host.waitFor(() -> Host.api.feedback().contains("2 too slow"), 5000));
    }

    @Test
    public void withoutAServerTheStatusScreenGoesBackAndTheAppCloses() {
        main = (MainActivity) Host.launch();
        StatusFragment status = new StatusFragment();
        status.setArguments(new Bundle());
        // A StatusFragment with empty arguments has no server; the activity is expected to finish
        // within 2 s.
        BaseServerActivity.showFragment(main, status, true);
        assertTrue(Host.waitFor(main::isFinishing, 2000));
    }

    /** Launches the app against the stub serving src/test/resources/unusable.json, connects and waits for the status. */
    private void connectToUnusable(int country, int server, String expectedStatus, long millis) throws Exception {
        // StubApiServer reads its data file only in start, so the API is stopped, pointed at the
        // new file and started again.
        Host.stopApi();
        System.setProperty("stub.data", "src/test/resources/unusable.json");
        Host.startApi();
        main = (MainActivity) Host.launch();
        Country chosen = MainActivity.servers.get(country);
        main.connectToServer(main, chosen, chosen.servers.get(server), false);
        Host.pump(0);
        View status = main.getSupportFragmentManager().findFragmentByTag(StatusFragment.class.getName()).getView();
        assertTrue(Host.waitFor(() -> text(status, R.id.tv_status).equals(expectedStatus), millis));
    }

    @Test
    public void malformedConfigShowsTheParserMessage() throws Exception {
        connectToUnusable(0, 0, "The config has no remote", 5000);
    }

    @Test
    public void earlyGiveUpEndsTheAttemptOnce() throws Exception {
        connectToUnusable(0, 1, "The config has no remote", 20000);
        // Lets 3 s pass whatever happens, so a second, late report would be caught by the next
        // check.
        Host.waitFor(() -> false, 3000);
        assertEquals(List.of("error 9 force=1"), Host.api.reports());
        // Germany keeps one server after the give-up.
        assertEquals(1, MainActivity.servers.get(0).servers.size());
    }

    @Test
    public void givesUpAtTheRetryLimit() throws Exception {
        connectToUnusable(1, 0, "Failed to connect the Server", 60000);
        assertTrue(Host.waitFor(() -> Host.api.reports().size() == 3, 5000));
        // Sorts the ids taken from each report, since the three retries may report in any order.
        assertEquals(List.of("6", "7", "8"), Host.api.reports().stream().map(r -> r.split(" ")[1]).sorted().collect(Collectors.toList()));
        // The second country keeps one server.
        assertEquals(1, MainActivity.servers.get(1).servers.size());
    }
}
