/*
 * Expandable list adapter that shows countries as groups and their servers as children, finding
 * the children in the map by the group's Country. A choice ends CountryActivity through its static
 * instance. The selected group row finishes with RESULT_OK and no data, while a server row returns
 * the country and the server in the result intent. When showPremium is set and the user is not
 * premium, both choices show the unavailable dialog instead. Row colors come from the shared
 * countryId, serverId and optimize state in BaseServerActivity.
 */
package proxy.unblocker.securevpn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.activities.CountryActivity;
import proxy.unblocker.securevpn.holder.ServerViewHolder;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Server;
import proxy.unblocker.securevpn.util.AppUtils;

public final class ExpandableServerAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    /**
     * Every Country in groups needs an entry here. A missing key makes getChildrenCount and
     * getChild throw NullPointerException.
     */
    private Map<Country, List<Server>> childrenByGroup;
    private List<Country> groups;
    /**
     * Gates selection for non-premium users and is copied into Country.favorite when a server is
     * returned.
     */
    private boolean showPremium;

    public ExpandableServerAdapter(Activity activity, List<Country> groups, Map<Country, List<Server>> childrenByGroup, boolean showPremium) {
        this.activity = activity;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.showPremium = showPremium;
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final int getChildrenCount(int i) {
        return this.childrenByGroup.get(this.groups.get(i)).size();
    }

    @Override
    public final Object getGroup(int i) {
        return this.groups.get(i);
    }

    @Override
    public final Object getChild(int i, int i2) {
        return this.childrenByGroup.get(this.groups.get(i)).get(i2);
    }

    @Override
    public final long getGroupId(int i) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return (long) i;
    }

    @Override
    public final long getChildId(int i, int i2) {
        return (long) i2;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getGroupView(int i, boolean z, View view, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder;
        Country country = (Country) getGroup(i);
        // Reuses the holder stored in the view's tag when the list recycles a row, and inflates
        // only for new rows.
        if (view == null) {
            view = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_group, null);
            groupViewHolder = new GroupViewHolder(view);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        if (country.selected) {
            LinearLayout linearLayout = groupViewHolder.container;
            // The selected row gets trans_primary only when countryId is 0 and showPremium equals
            // optimize. For example, countryId 0 with both flags true gives trans_primary, and any
            // other countryId gives colorAccent.
            linearLayout.setBackgroundResource((BaseServerActivity.countryId != 0 || !String.valueOf(this.showPremium).equalsIgnoreCase(String.valueOf(BaseServerActivity.optimize))) ? R.color.colorAccent : R.color.trans_primary);
            groupViewHolder.flagText.setVisibility(View.GONE);
            groupViewHolder.flagImage.setVisibility(View.VISIBLE);
            groupViewHolder.itemView.setOnClickListener(view1 -> {
				onPremiumClick(view1);
			});
        } else {
            LinearLayout linearLayout = groupViewHolder.container;
            // Both arms of the nested test reduce to showPremium != optimize, so this row gets
            // trans_primary only when countryId equals its id and the two flags match. For
            // example, showPremium true with optimize false gives colorAccent.
            linearLayout.setBackgroundResource((BaseServerActivity.countryId != country.id || (this.showPremium && BaseServerActivity.optimize ? BaseServerActivity.optimize != String.valueOf(this.showPremium).equalsIgnoreCase(String.valueOf(BaseServerActivity.optimize)) : !String.valueOf(this.showPremium).equalsIgnoreCase(String.valueOf(BaseServerActivity.optimize)))) ? R.color.colorAccent : R.color.trans_primary);
            groupViewHolder.flagText.setVisibility(View.VISIBLE);
            groupViewHolder.flagImage.setVisibility(View.GONE);
            groupViewHolder.flagText.setText(AppUtils.countryCodeToFlag(country.code));
            // A recycled selected row loses its listener, so a tap expands this country again.
            groupViewHolder.itemView.setOnClickListener(null);
            groupViewHolder.itemView.setClickable(false);
        }
        groupViewHolder.title.setText(country.name);
        return view;
    }

    private void onPremiumClick(View view) {
        // Non-premium lists, and premium users on any list, close the picker with RESULT_OK and no
        // data. Everyone else sees the unavailable dialog.
        if (!this.showPremium || BaseServerActivity.premium) {
            CountryActivity.instance.setResult(Activity.RESULT_OK, null);
            CountryActivity.instance.finish();
            return;
        }
        BaseServerActivity.showUnavailableDialog(this.activity);
    }

    @Override
    public final View getChildView(int i, int i2, boolean z, View view, ViewGroup viewGroup) {
        ServerViewHolder serverViewHolder;
        Server server = (Server) getChild(i, i2);
        if (view == null) {
            view = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_server, null);
            serverViewHolder = new ServerViewHolder(view);
            view.setTag(serverViewHolder);
        } else {
            serverViewHolder = (ServerViewHolder) view.getTag();
        }
        serverViewHolder.serverName.setText(server.city);
        serverViewHolder.countryFlag.setImageResource(AppUtils.getSignalIcon(server.quality));
        // Only the current server gets the #4CBB17 tint; a null filter clears the tint on recycled
        // rows.
        serverViewHolder.activeIcon.setColorFilter(BaseServerActivity.serverId == server.serverId.intValue() ? new PorterDuffColorFilter(Color.parseColor("#4CBB17"), PorterDuff.Mode.SRC_ATOP) : null);
        // The listener is replaced on every bind, so it holds this row's group position and
        // server.
        view.setOnClickListener(view1 -> {
			onServerSelected(i, server, view1);
		});
        return view;
    }

    private void onServerSelected(int i, Server server, View view) {
        if (!this.showPremium || BaseServerActivity.premium) {
            Country country = (Country) getGroup(i);
            // The country is changed in place before it is sent back, recording whether it came
            // from the premium list.
            country.favorite = this.showPremium;
            Intent intent = new Intent();
            // Country and Server go into the intent as extras, so each must be Serializable or
            // Parcelable. extra_auto is always false on this path.
            intent.putExtra("extra_country", country);
            intent.putExtra("extra_server", server);
            intent.putExtra("extra_auto", false);
            CountryActivity.instance.setResult(Activity.RESULT_OK, intent);
            CountryActivity.instance.finish();
            return;
        }
        BaseServerActivity.showUnavailableDialog(this.activity);
    }

    @Override
    public final boolean isChildSelectable(int i, int i2) {
        return true;
    }

    /**
     * Holds the group row's views, found once and kept in the row's tag. itemView from the
     * RecyclerView base class serves as the tappable row.
     */
    final class GroupViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView flagImage;
        TextView flagText;
        TextView title;

        GroupViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.listTitle);
            this.flagText = (TextView) view.findViewById(R.id.tv_countryFlag);
            this.flagImage = (ImageView) view.findViewById(R.id.iv_countryFlag);
            this.container = (LinearLayout) view.findViewById(R.id.ll_country_enable);
        }
    }
}
