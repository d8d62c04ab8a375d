/*
 * RecyclerView adapter for a mixed list of loading, country and server rows. Each row's layout is
 * picked from the item's own view type (0, 1 or 2). Rows read the shared selection in
 * BaseServerActivity (serverId, countryId, premium) to tint and badge themselves. A tap either
 * starts a connection through the host activity or opens dialogs that confirm a country or pick
 * one of its servers, and most paths then call the OnSubmitListener. The activity passed in must
 * be a BaseServerActivity, because the click handlers cast it.
 */
package proxy.unblocker.securevpn.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.List;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.api.OnSubmitListener;
import proxy.unblocker.securevpn.holder.ServerViewHolder;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Server;
import proxy.unblocker.securevpn.model.type.ItemType;
import proxy.unblocker.securevpn.model.type.VariableType;
import proxy.unblocker.securevpn.ui.dialog.HighlightDialog;
import proxy.unblocker.securevpn.ui.dialog.ServerListDialog;
import proxy.unblocker.securevpn.util.AppUtils;

public final class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * The caller's list, changed in place: getItemCount adds an entry to it when it is empty.
     */
    private List<ItemType> items;
    /**
     * May be null; every use checks for null before calling.
     */
    private OnSubmitListener listener;

    /**
     * Views are looked up once per holder when the field initializers run after super(view).
     * layoutParams is one MATCH_PARENT by WRAP_CONTENT object per holder, reused on every bind.
     */
    final class CountryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container = ((LinearLayout) this.itemView.findViewById(R.id.ll_chooseCountry));
        ImageView enableIcon = ((ImageView) this.itemView.findViewById(R.id.iv_country_enable));
        ImageView flagImage = ((ImageView) this.itemView.findViewById(R.id.iv_countryFlag));
        TextView flagText = ((TextView) this.itemView.findViewById(R.id.tv_countryFlag));
        TextView nameText = ((TextView) this.itemView.findViewById(R.id.tv_countryName));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ImageView statusIcon = ((ImageView) this.itemView.findViewById(R.id.iv_countryStatus));

        public CountryViewHolder(View view) {
            super(view);
        }
    }

    final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    public CityListAdapter(Activity activity, List<ItemType> list, OnSubmitListener onSubmitListener) {
        this.activity = activity;
        this.items = list;
        this.listener = onSubmitListener;
    }

    @Override
    public final int getItemViewType(int i) {
        // The view type comes from the item itself, so onCreateViewHolder and onBindViewHolder
        // both rely on it being 0, 1 or 2.
        return this.items.get(i).getViewType();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // Type 0 is the loading placeholder, 1 a country row and 2 a server row; any other value
        // throws.
        if (i == 0) {
            return new LoadingViewHolder(from.inflate(R.layout.item_loading, viewGroup, false));
        }
        if (i == 1) {
            return new CountryViewHolder(from.inflate(R.layout.item_country, viewGroup, false));
        }
        if (i == 2) {
            return new ServerViewHolder(from.inflate(R.layout.item_server, viewGroup, false));
        }
        throw new IllegalStateException("unsupported item type");
    }

    @Override
    public final int getItemCount() {
        // An empty list shows a single loading item
        if (this.items.isEmpty()) {
            this.items.add(new VariableType());
        }
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Loading rows have nothing to bind.
        int itemViewType = getItemViewType(i);
        if (itemViewType == 0) {
            return;
        }
        if (itemViewType != 1) {
            if (itemViewType == 2) {
                ServerViewHolder serverViewHolder = (ServerViewHolder) holder;
                // The item at a type-2 position must be a Server; any other item fails this cast.
                Server server = (Server) this.items.get(i);
                serverViewHolder.serverName.setText(server.city);
                serverViewHolder.countryFlag.setImageResource(AppUtils.getSignalIcon(server.quality));
                // Tints the server that is currently chosen in BaseServerActivity with #4CBB17 and
                // every other server with #C7C7C7. serverId is unboxed here, so a null id throws
                // NullPointerException.
                if (BaseServerActivity.serverId == server.serverId.intValue()) {
                    serverViewHolder.activeIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#4CBB17"), PorterDuff.Mode.SRC_ATOP));
                } else {
                    serverViewHolder.activeIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#C7C7C7"), PorterDuff.Mode.SRC_ATOP));
                }
                // The premium badge shows only for VIP servers when the user is not premium.
                serverViewHolder.premiumIcon.setVisibility((!BaseServerActivity.premium && server.vip) ? View.VISIBLE : View.GONE);
                // A tap on a server row only hands the server to the listener; no connection
                // starts here.
                serverViewHolder.itemView.setOnClickListener(view -> {
					onServerClick(server, view);
				});
            } else {
                throw new IllegalStateException("unsupported item type");
            }
        } else {
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
            Country country = (Country) this.items.get(i);
            countryViewHolder.nameText.setText(country.name);
            int wideMargin = AppUtils.dpToPx(15.0f, this.activity);
            int narrowMargin = AppUtils.dpToPx(5.0f, this.activity);
            // A selected country is drawn as the row that connects with no country or server. It
            // gets wide margins on all sides and the flag image instead of the emoji text.
            if (country.selected) {
                ImageView imageView = countryViewHolder.enableIcon;
                PorterDuffColorFilter porterDuffColorFilter = null;
                // The tint is set only while BaseServerActivity.countryId is 0. Otherwise the null
                // filter clears any tint left from a recycled row.
                if (BaseServerActivity.countryId == 0) {
                    porterDuffColorFilter = new PorterDuffColorFilter(Color.parseColor("#4CBB17"), PorterDuff.Mode.SRC_ATOP);
                }
                imageView.setColorFilter(porterDuffColorFilter);
                countryViewHolder.layoutParams.setMargins(wideMargin, wideMargin, wideMargin, wideMargin);
                countryViewHolder.flagText.setVisibility(View.GONE);
                countryViewHolder.flagImage.setVisibility(View.VISIBLE);
                countryViewHolder.itemView.setOnClickListener(view -> {
					onOptimalClick(view);
				});
            } else {
                ImageView imageView = countryViewHolder.enableIcon;
                PorterDuffColorFilter porterDuffColorFilter = null;
                // The row is tinted when this country's id matches the chosen countryId, and
                // cleared otherwise.
                if (BaseServerActivity.countryId == country.id) {
                    porterDuffColorFilter = new PorterDuffColorFilter(Color.parseColor("#4CBB17"), PorterDuff.Mode.SRC_ATOP);
                }
                imageView.setColorFilter(porterDuffColorFilter);
                // Both margins are converted from dp, so an ordinary row gets 15dp at the sides
                // and 5dp at top and bottom, while the selected row gets 15dp all round.
                countryViewHolder.layoutParams.setMargins(wideMargin, narrowMargin, wideMargin, narrowMargin);
                countryViewHolder.flagText.setVisibility(View.VISIBLE);
                countryViewHolder.flagImage.setVisibility(View.GONE);
                countryViewHolder.flagText.setText(AppUtils.countryCodeToFlag(country.code));
                countryViewHolder.itemView.setOnClickListener(view -> {
					onGroupClick(country, view);
				});
            }
            // Applies the margins set above. The holder reuses one params object, so each branch
            // must set its margins before this line.
            countryViewHolder.itemView.setLayoutParams(countryViewHolder.layoutParams);
        }
    }

    /**
     * Logs the connection event, connects with no country and no server, then calls the listener
     * with null.
     */
    private void onOptimalClick(View view) {
        Answers.getInstance().logCustom(new CustomEvent("CONNECTION").putCustomAttribute("Source", "Server").putCustomAttribute("Event", "Optimal"));
        ((BaseServerActivity) this.activity).connectToServer(this.activity, null, null, false);
        if (this.listener != null) {
            this.listener.onSubmit(null);
        }
    }

    private void onGroupClick(Country country, View view) {
        // Builds a dialog that cannot be cancelled, with three actions: cancel, connect to the
        // whole country, or choose one of its servers.
        HighlightDialog highlightDialog = new HighlightDialog(this.activity);
        highlightDialog.setCancelable(false);
        View inflateLayout = highlightDialog.inflateLayout(R.layout.dialog_country_confirm);
        highlightDialog.setDialogView(inflateLayout);
        highlightDialog.show();
        ((TextView) inflateLayout.findViewById(R.id.title)).setText(HighlightDialog.boldSubstring("Connect to " + country.name + "?", country.name));
        inflateLayout.findViewById(R.id.cancel_action).setOnClickListener(view1 -> {
			dismissDialog(highlightDialog, view1);
		});
        inflateLayout.findViewById(R.id.confirm_action).setOnClickListener(view1 -> {
			onGroupConnect(country, view1);
		});
        // A one-element array lets the lambdas share the ServerListDialog, which is created only
        // when the server option is tapped, so connectFromDialog can dismiss it later.
        ServerListDialog[] serverListDialogArr = {null};
        inflateLayout.findViewById(R.id.optinal_action).setOnClickListener(view1 -> {
			showServerListDialog(serverListDialogArr, country, highlightDialog, view1);
		});
    }

    private static void dismissDialog(HighlightDialog highlightDialog, View view) {
        highlightDialog.cancel();
    }

    /**
     * Connects to the country without a specific server, then calls the listener with null.
     */
    private void onGroupConnect(Country country, View view) {
        Answers.getInstance().logCustom(new CustomEvent("CONNECTION").putCustomAttribute("Source", "Server").putCustomAttribute("Event", "Country"));
        ((BaseServerActivity) this.activity).connectToServer(this.activity, country, null, false);
        if (this.listener != null) {
            this.listener.onSubmit(null);
        }
    }

    private void showServerListDialog(ServerListDialog[] serverListDialogArr, Country country, HighlightDialog highlightDialog, View view) {
        // The callback runs with the server chosen in the list dialog.
        ServerListDialog serverListDialog = new ServerListDialog(this.activity, server -> {
			connectFromDialog(country, highlightDialog, serverListDialogArr, server);
		});
        // Stored before the dialog shows, so the callback can reach it through the array.
        serverListDialogArr[0] = serverListDialog;
        serverListDialog.showCities(country);
        serverListDialogArr[0].show();
    }

    private void connectFromDialog(Country country, HighlightDialog highlightDialog, ServerListDialog[] serverListDialogArr, Server server) {
        // VIP servers need premium. Without it the unavailable dialog shows and no connection is
        // made, yet the listener still runs and both dialogs still close below.
        if (server.vip && !BaseServerActivity.premium) {
            BaseServerActivity.showUnavailableDialog(this.activity);
        } else {
            Answers.getInstance().logCustom(new CustomEvent("CONNECTION").putCustomAttribute("Source", "Server").putCustomAttribute("Event", "Country").putCustomAttribute("Type", "Normal"));
            ((BaseServerActivity) this.activity).connectToServer(this.activity, country, server, false);
        }
        if (this.listener != null) {
            this.listener.onSubmit(null);
        }
        // Closes both the country confirm dialog and the server list dialog.
        highlightDialog.dismiss();
        serverListDialogArr[0].dismiss();
    }

    /**
     * Passes the tapped server to the listener; nothing happens when no listener is set.
     */
    private void onServerClick(Server server, View view) {
        if (this.listener != null) {
            this.listener.onSubmit(server);
        }
    }
}
