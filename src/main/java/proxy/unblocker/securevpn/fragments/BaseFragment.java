/*
 * Supplies the shared skeleton for the app's fragments: onCreate fetches the preferences
 * singleton, onCreateView inflates whatever layout a subclass names through getLayoutId, and
 * onViewCreated then hands the inflated view to the subclass's bindViews. Subclasses therefore
 * have their views bound only after they call super.onViewCreated. showCountryDialog builds a
 * location picker from the activity's shared server list, with an automatic entry first, and
 * closes itself when a row is submitted.
 */
package proxy.unblocker.securevpn.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.adapter.CityListAdapter;
import proxy.unblocker.securevpn.api.OnSubmitListener;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Server;
import proxy.unblocker.securevpn.model.type.ItemType;
import proxy.unblocker.securevpn.ui.dialog.HighlightDialog;
import proxy.unblocker.securevpn.prefs.AppPreferences;

public abstract class BaseFragment extends androidx.fragment.app.Fragment {

    /**
     * Bundle key that subclasses read from their arguments; the canonical class name prefix keeps
     * it from clashing with other keys.
     */
    public static final String statusKey = BaseFragment.class.getCanonicalName() + "STATUS";
    public AppPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppPreferences.getInstance();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    abstract  void bindViews(View view);
    abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
    /**
     * The chosen server is ignored here, so a selection only closes the dialog.
     */
    private static void dismissCountryDialog(HighlightDialog dialog, Server server){
        dialog.dismiss();
    }

    public final void showCountryDialog(Activity activity){
        final HighlightDialog dialog = new HighlightDialog(activity);
        View dialogView = dialog.inflateLayout(R.layout.dialog_country);
        dialog.setDialogView(dialogView);
        dialog.show();
        TextView titleTv = dialogView.findViewById(R.id.title);
        titleTv.setText(HighlightDialog.boldSubstring(getString(R.string.select_location),
                getString(R.string.highlight_select_location)));
        // Copying into a new list lets the automatic entry be put at index 0 without changing the
        // shared servers list.
        final List<ItemType> listServers = new ArrayList<>(BaseServerActivity.servers);
        Country countryAuto = new Country(getString(R.string.init_server));
        listServers.add(0, countryAuto);
        final OnSubmitListener onSubmitListener = server -> {
            dismissCountryDialog(dialog, server);
        };
        CityListAdapter adapterList = new CityListAdapter(activity, listServers, onSubmitListener);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterList);
    }


}
