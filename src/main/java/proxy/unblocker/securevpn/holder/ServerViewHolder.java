/*
 * Holds the views of one server list row and looks each one up once, when the holder is built, so
 * binding code can reuse the references. A field is null if the inflated layout lacks that id.
 */
package proxy.unblocker.securevpn.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import proxy.unblocker.securevpn.R;

public final class ServerViewHolder extends RecyclerView.ViewHolder {
    public TextView serverName;
    public ImageView countryFlag, activeIcon, premiumIcon;

    public ServerViewHolder(View view) {
        super(view);

        serverName = view.findViewById(R.id.tv_server_name);
        countryFlag = view.findViewById(R.id.tv_countryFlag);
        activeIcon = view.findViewById(R.id.iv_server_active);
        premiumIcon = view.findViewById(R.id.iv_serverPremium);
    }
}
