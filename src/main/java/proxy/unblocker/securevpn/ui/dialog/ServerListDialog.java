/*
 * Shows a bottom sheet that lists one country's servers under a heading that bolds the country
 * name. The constructor sets the sheet layout and looks up its title and list views once.
 * showCities then fills them for a given country and passes the listener unchanged to the list
 * adapter. Each later call replaces the heading, layout manager and adapter.
 */
package proxy.unblocker.securevpn.ui.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.adapter.CityListAdapter;
import proxy.unblocker.securevpn.api.OnSubmitListener;
import proxy.unblocker.securevpn.model.Country;

public final class ServerListDialog extends BottomSheetDialog {
    private TextView title;
    private OnSubmitListener listener;
    private RecyclerView recyclerView;
    private Activity activity;


    public ServerListDialog(Activity activity, OnSubmitListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        // Content must be set before the lookups below, or findViewById finds no views.
        setContentView(R.layout.dialog_servers);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);

    }

    public final void showCities(Country country) {
        // The country name is part of the searched text, which meets boldSubstring's need for the
        // substring to be present.
        final SpannableStringBuilder spanRange = HighlightDialog.boldSubstring("Available Cities of " + country.name, country.name);
        title.setText(spanRange);


        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        final CityListAdapter cityListAdapter = new CityListAdapter(activity,
                new ArrayList<>(country.servers), listener);
        recyclerView.setAdapter(cityListAdapter);
    }
}
