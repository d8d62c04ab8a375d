/*
 * Chooses a VPN server for a requested or unspecified country, saves the choice in preferences and
 * hands it to a StatusFragment. connectToServer is the entry point: it calls pickServer when given
 * a country and pickAnyServer otherwise, and both draw from the static servers list, pickAnyServer
 * through groupServers. When nothing can be chosen, showUnavailableDialog offers a reload that
 * refetches the list, shows MapFragment and calls connectToServer again with no country. Premium
 * status lives in the static premium field, and resetPremiumIfExpired clears it both on create and
 * before each connection. Subclasses provide the layout and view setup, which onCreate calls after
 * the shared views are bound.
 */
package proxy.unblocker.securevpn.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.fragments.MapFragment;
import proxy.unblocker.securevpn.fragments.StatusFragment;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Server;
import proxy.unblocker.securevpn.ui.dialog.HighlightDialog;
import proxy.unblocker.securevpn.network.ApiClient;
import proxy.unblocker.securevpn.prefs.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseServerActivity extends AppCompatActivity {
    
    /**
     * Shared country list read by pickServer and groupServers; a successful booster reload
     * replaces it as a whole.
     */
    public static List<Country> servers = new ArrayList<>();
    
    /**
     * Static, though it is assigned through this, so every instance shares it; onCreate and each
     * connection choice reload it from prefs.
     */
    public static int countryId;
    
    public static int serverId;
    
    public static boolean optimize = false;
    
    /**
     * When false, both pickers drop VIP servers; it is loaded from the "premium" preference and
     * cleared once the 24-hour window runs out.
     */
    public static boolean premium = false;

    SwipeRefreshLayout swipeRefresh;

    public RecyclerView serverList;

    public AppPreferences prefs;
    
    public RelativeLayout loaderContainer;
    
    public AVLoadingIndicatorView loadingIndicator;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.prefs = AppPreferences.getInstance();


        this.countryId = this.prefs.getCountry();
        this.serverId = this.prefs.getServer();
        this.optimize = this.prefs.isOptimize();

        this.premium = this.prefs.prefs.getBoolean("premium", false);

        // The layout must be set before the lookups below, and it must contain these four ids or
        // the fields stay null.
        setContentView(getLayoutId());

        this.swipeRefresh = findViewById(R.id.swipe2Refresh);
        this.serverList = findViewById(R.id.recyclerView);
        this.loaderContainer = findViewById(R.id.loaderContainer);
        this.loadingIndicator = findViewById(R.id.loading);

        // Runs after the shared views are bound, so subclasses can use them in initViews.
        initViews();
        resetPremiumIfExpired();
    }
    
    // Premium access is dropped once 24 hours have passed since the stored time.
    private void resetPremiumIfExpired() {
        // The elapsed time is truncated to whole hours, so 86,399,999 ms counts as 23 hours and
        // the reset waits for the full day.
        if (TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - this.prefs.getTime()) >= 24) {
            this.premium = false;
            this.prefs.clearPremium();
            // Stamping the current time starts a new 24-hour window, so the next reset can come no
            // sooner than a day later.
            this.prefs.setTime(System.currentTimeMillis());
        }
    }

    
    public abstract int getLayoutId();
    
    public abstract void initViews();

    /**
     * On failure it shows the unavailable dialog, stops the status fragment's retry timer and
     * returns before any preference is written.
     */
    public final void connectToServer(Activity activity, Country country, Server server, boolean autoConnect) {
        resetPremiumIfExpired();
        StatusFragment statusFragment = (StatusFragment) getSupportFragmentManager()
                .findFragmentByTag(StatusFragment.class.getName());
        Country selectedCountry;
        Server selectedServer;
        if (country != null) {
            if (server == null) {
                server = pickServer(country);
            }
            if (server == null) {
                showUnavailableDialog(activity);
                if (statusFragment != null && statusFragment.retryTimer != null) {
                    statusFragment.retryTimer.cancel();
                }
                return;
            }
            // The chosen country id is saved here; when there is no country, the fallback branch
            // saves 0 instead.
            this.prefs.setCountry(country.id);
            selectedCountry = country;
            selectedServer = server;
        } else {
            Pair<Country, Server> pair = pickAnyServer();
            if (pair == null) {
                showUnavailableDialog(activity);
                if (statusFragment != null && statusFragment.retryTimer != null) {
                    statusFragment.retryTimer.cancel();
                }
                return;
            }
            selectedServer = pair.second;
            selectedCountry = pair.first;
            this.prefs.setCountry(0);
        }
        // At this point favorite holds the vip flag of the last groupServers pass over this
        // country, so optimize records whether the choice came from the VIP grouping.
        this.prefs.editor.putInt("server", selectedServer.serverId).apply();
        this.prefs.editor.putBoolean("optimize", selectedCountry.favorite).apply();
        // The fields are reread after the writes so that the statics match what was just saved.
        this.countryId = this.prefs.getCountry();
        this.serverId = this.prefs.getServer();
        this.optimize = this.prefs.isOptimize();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_country", selectedCountry);
        bundle.putSerializable("extra_server", selectedServer);
        bundle.putBoolean("extra_auto", autoConnect);
        // Reuse the status fragment when it is already shown.
        boolean fragmentVisible = false;
        if (statusFragment != null) {
            // It counts as shown only when it is added, not hidden, attached to a window and
            // VISIBLE; only then is it updated in place instead of being replaced.
            if (statusFragment.isAdded() && !statusFragment.isHidden() && statusFragment.getView() != null && statusFragment.getView().getWindowToken() != null && statusFragment.getView().getVisibility() == View.VISIBLE) {
                fragmentVisible = true;
            }
        }
        if (fragmentVisible) {
            statusFragment.country = (Country) bundle.getSerializable("extra_country");
            statusFragment.server = (Server) bundle.getSerializable("extra_server");
            statusFragment.autoConnect = bundle.getBoolean("extra_auto");
            statusFragment.updateCountryInfo();
            statusFragment.beginConfigFetch();
            return;
        }
        // Otherwise a new fragment gets the bundle as arguments and is pushed onto the back stack.
        StatusFragment fragment = new StatusFragment();
        fragment.setArguments(bundle);
        showFragment(activity, fragment, true);
    }


    
    /**
     * The dialog can't be cancelled; only the cancel action closes it, and no listener is set on
     * the confirm action here.
     */
    public static void showOffersDialog(Context context) {
        final HighlightDialog highlightDialog = new HighlightDialog(context);
        highlightDialog.setCancelable(false);
        View view = highlightDialog.inflateLayout(R.layout.dialog_offers);
        highlightDialog.setDialogView(view);
        highlightDialog.show();

        ((TextView) view.findViewById(R.id.title)).setText(HighlightDialog.boldSubstring("Premium Server", "Premium"));
        ((TextView) view.findViewById(R.id.message)).setText("Watch whole video and unlock premium Servers for one day time duration.");

        view.findViewById(R.id.cancel_action).setOnClickListener(v -> dismissOffersDialog(highlightDialog, v));
    }

    private static void dismissOffersDialog(HighlightDialog highlightDialog, View view) {
        highlightDialog.cancel();
    }

    public static void showFragment(Activity activity, Fragment fragment, boolean addToBackStack) {
        String name = fragment.getClass().getName();
        FragmentManager fragmentManager = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager();
        boolean alreadyShown = false;
        // Popping back to an entry named after the class reuses an existing instance; this is
        // skipped after state is saved, where popping would throw.
        if (!fragmentManager.isStateSaved() && fragmentManager.popBackStackImmediate(name, 0)) {
            alreadyShown = true;
        }
        if (!alreadyShown) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replaces the fragment when the container is occupied and adds one when it is empty.
            Fragment current = (Fragment) fragmentManager.findFragmentById(R.id.fragmentContainer);
            if (current != null) {
                transaction.replace(R.id.fragmentContainer, fragment, name);
            } else {
                transaction.add(R.id.fragmentContainer, fragment, name);
            }
            if (addToBackStack) {
                transaction.addToBackStack(name);
            } else {
                transaction.disallowAddToBackStack();
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Allowing state loss keeps a late commit from throwing, but the change may be lost if
            // the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Falls back to pickAnyServer when the country has no servers, so the result can belong to
     * another country. Faster servers come first; when the user is not premium, VIP servers are
     * removed, and if that empties the list, all of the country's servers are put back. For
     * example, A (faster, VIP) and B (not faster) give [A], then an empty list, then [A, B].
     */
    private Server pickServer(Country country) {
        List<Server> countryServers = country.servers;
        if (countryServers.isEmpty()) {
            Pair<Country, Server> pickAnyServer = pickAnyServer();
            if (pickAnyServer == null) {
                return null;
            }
            return pickAnyServer.second;
        }
        ArrayList candidates = new ArrayList();
        for (Server server : countryServers) {
            if (server.faster) {
                candidates.add(server);
            }
        }
        if (candidates.isEmpty()) {
            candidates.addAll(countryServers);
        }
        if (!this.premium) {
            // The loop walks a copy, so that removing items from candidates doesn't break the
            // iteration.
            ArrayList copy = new ArrayList(candidates);
            Iterator iterator = copy.iterator();
            while (iterator.hasNext()) {
                Server server = (Server) iterator.next();
                if (server.vip) {
                    candidates.remove(server);
                }
            }
        }
        if (candidates.isEmpty()) {
            candidates.addAll(countryServers);
        }
        return (Server) candidates.get(new Random().nextInt(candidates.size()));
    }

    // Prefers optimized servers; otherwise picks a random server of a random country, favouring quality 2.
    private Pair<Country, Server> pickAnyServer() {
        // Grouping follows the current optimize preference; if it yields no countries, the
        // opposite grouping is used instead.
        Pair<List<Country>, Map<Country, List<Server>>> groups = groupServers(this.prefs.isOptimize());
        List<Country> countries = (List) groups.first;
        Map<Country, List<Server>> map = (Map) groups.second;
        ArrayList candidates = new ArrayList();
        if (countries.isEmpty()) {
            Pair<List<Country>, Map<Country, List<Server>>> otherGroups = groupServers(!this.prefs.isOptimize());
            countries = (List) otherGroups.first;
            map = (Map) otherGroups.second;
        }
        for (Country country : countries) {
            // The lookup can't return null, because countries lists only keys put into the map.
            // Every optimize-flagged server of any country is an equal candidate.
            for (Server server : map.get(country)) {
                if (server.optimize) {
                    candidates.add(new Pair(country, server));
                }
            }
        }
        if (candidates.isEmpty()) {
            ArrayList preferredCountries = new ArrayList();
            for (Country country : countries) {
                if (country.quality == 2) {
                    preferredCountries.add(country);
                }
            }
            if (preferredCountries.isEmpty()) {
                preferredCountries.addAll(countries);
            }
            Pair<Country, Server> result = null;
            // Reached only when neither grouping has a country, which means no country in servers
            // has any server.
            if (preferredCountries.isEmpty()) {
                return null;
            }
            Country chosenCountry = (Country) preferredCountries.get(new Random().nextInt(preferredCountries.size()));
            // A copy, so that dropping VIP servers leaves the map's list for the refill below.
            List countryServers = new ArrayList((List) map.get(chosenCountry));
            if (!this.premium) {
                ArrayList copy = new ArrayList(countryServers);
                Iterator iterator = copy.iterator();
                while (iterator.hasNext()) {
                    Server server = (Server) iterator.next();
                    if (server.vip) {
                        countryServers.remove(server);
                    }
                }
            }
            // For a non-premium user in the VIP grouping every server is VIP, so the list empties
            // and is refilled from the map.
            if (countryServers.isEmpty()) {
                countryServers.addAll((Collection) map.get(chosenCountry));
            }
            if (!countryServers.isEmpty()) {
                result = new Pair<>(chosenCountry, (Server) countryServers.get(new Random().nextInt(countryServers.size())));
            }
            return result;
        }
        return (Pair) candidates.get(new Random().nextInt(candidates.size()));
    }

    /**
     * Reuses the offers layout, hides its promote and video views and relabels the confirm action;
     * the reload listens on the ll_active layout.
     */
    public static void showUnavailableDialog(Activity activity) {
        final HighlightDialog highlightDialog = new HighlightDialog(activity);
        highlightDialog.setCancelable(false);
        View view = highlightDialog.inflateLayout(R.layout.dialog_offers);
        highlightDialog.setDialogView(view);
        highlightDialog.show();

        ((TextView) view.findViewById(R.id.title)).setText(HighlightDialog.boldSubstring("Unavailable Server", "Server"));
        ((TextView) view.findViewById(R.id.message)).setText("Sorry, At that time server are busy. So, Please load new Power Booster Server for make faster Communication.");
        view.findViewById(R.id.promote).setVisibility(View.GONE);
        view.findViewById(R.id.iv_video).setVisibility(View.GONE);

        TextView confirmButton = view.findViewById(R.id.confirm_action);
        confirmButton.setText("Load Now");
        LinearLayout loadingLayout = view.findViewById(R.id.ll_active);

        view.findViewById(R.id.cancel_action).setOnClickListener(v -> dismissUnavailableDialog(highlightDialog, v));
        // Casts to BaseServerActivity, so the activity passed in must be one, or the click throws
        // ClassCastException.
        loadingLayout.setOnClickListener(v -> ((BaseServerActivity) activity).loadBoosterServers(loadingLayout, confirmButton, highlightDialog, activity, v));
    }

    private static void dismissUnavailableDialog(HighlightDialog highlightDialog, View view) {
        highlightDialog.cancel();
    }

    private void loadBoosterServers(LinearLayout loadingLayout, TextView confirmButton, HighlightDialog highlightDialog, Activity activity, View v) {
        // The layout stays unclickable while the request runs, so it can't start duplicate
        // requests; only onFailure re-enables it.
        loadingLayout.setClickable(false);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.disable));
        confirmButton.setText("Please wait");

        Answers.getInstance().logCustom(new CustomEvent("CONNECTION").putCustomAttribute("Source", "SERVER NOT FOUND"));

        ApiClient.getApiService().getServers("app").enqueue(new Callback<List<Country>>() {
            @Override
            public final void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                if (response.isSuccessful()) {
                    // Replaces the shared list; MapFragment is shown without a back-stack entry,
                    // and the connect call then picks any server and pushes a StatusFragment.
                    BaseServerActivity.servers = response.body();
                    highlightDialog.dismiss();
                    showFragment(activity, new MapFragment(), false);
                    connectToServer(activity, null, null, true);
                    Toast.makeText(activity, "Server loaded Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    // A non-2xx response goes through the same recovery as a network error, and
                    // onFailure ignores the null throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public final void onFailure(Call<List<Country>> call, Throwable throwable) {
                loadingLayout.setClickable(true);
                loadingLayout.setBackgroundColor(Color.parseColor("#9C27B0"));
                confirmButton.setText("Load Now");
                Toast.makeText(activity, "Failed to load booster servers.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Collects, per country, only the VIP servers (vip == true) or only the regular ones.
    public static Pair<List<Country>, Map<Country, List<Server>>> groupServers(boolean vip) {
        ArrayList countries = new ArrayList();
        HashMap serversByCountry = new HashMap();
        for (Country country : servers) {
            // Sets favorite on every country in the list, including ones that get no entry;
            // connectToServer later saves this flag as optimize.
            country.favorite = vip;
            List countryServers = (List) serversByCountry.get(country);
            for (Server server : country.servers) {
                if (!server.vip) {
                    if (!vip) {
                        if (countryServers == null) {
                            countryServers = new ArrayList();
                            serversByCountry.put(country, countryServers);
                            countries.add(country);
                        }
                        countryServers.add(server);
                    }
                } else if (vip) {
                    if (countryServers == null) {
                        countryServers = new ArrayList();
                        serversByCountry.put(country, countryServers);
                        countries.add(country);
                    }
                    countryServers.add(server);
                }
            }
        }
        return new Pair<>(countries, serversByCountry);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data, the app still connects and picks any available
        // server.
        if (resultCode == Activity.RESULT_OK && requestCode == 159) {
            if (data == null) {
                connectToServer(this, null, null, false);
                return;
            }
            // Either extra may be absent; a null country takes the any-server path, and a null
            // server makes pickServer choose one.
            connectToServer(this,
                    (Country) data.getSerializableExtra("extra_country"),
                    (Server) data.getSerializableExtra("extra_server"),
                    data.getBooleanExtra("extra_auto", false));
        }
    }
}
