/*
 * Shows servers grouped by country in an expandable list, with an automatic entry placed first,
 * and keeps at most one country group open at a time. The boolean under statusKey in the
 * fragment's arguments chooses which grouping the activity returns and is also passed to the
 * adapter. Arguments must therefore be set before the view is created.
 */
package proxy.unblocker.securevpn.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.adapter.ExpandableServerAdapter;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Server;

public final class CountryListFragment extends BaseFragment {
    private ExpandableListView expandableList ;
    /**
     * Position of the group recorded as open, or -1 when no group has been expanded yet.
     */
    private int expandedGroup = -1;

    @Override
    void bindViews(View view) {
        expandableList = view.findViewById(R.id.expandableListView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Pair<List<Country>, Map<Country, List<Server>>> groupedServer = BaseServerActivity.groupServers(getArguments().getBoolean(statusKey));
        Map<Country, List<Server>> groupedServers = groupedServer.second;
        List<Country> listCountries = groupedServer.first;

        Country countryAuto = new Country(getString(R.string.init_server));
        countryAuto.favorite = getArguments().getBoolean(statusKey);
        listCountries.add(0, countryAuto);
        // The automatic entry gets an empty server list so every group in the list also has an
        // entry in the map.
        groupedServers.put(countryAuto, new ArrayList<Server>());
        ExpandableServerAdapter adapter = new ExpandableServerAdapter(getActivity(), listCountries, groupedServers,
                getArguments().getBoolean(statusKey));
        expandableList.setAdapter(adapter);
        expandableList.setOnGroupExpandListener(groupPosition -> {
            onGroupExpanded(groupPosition);
        });
    }

    private void onGroupExpanded(int groupPosition) {
        // For example, with group 2 open, expanding group 5 collapses 2 and records 5. Expanding
        // the recorded group again collapses nothing.
        if (expandedGroup != -1 && groupPosition != expandedGroup) {
            expandableList.collapseGroup(expandedGroup);
        }
        expandedGroup = groupPosition;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_country_list;
    }
}
