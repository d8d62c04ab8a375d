package proxy.unblocker.securevpn.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Copies the session download and upload text from broadcasts into the fragment, but only while
 * VpnStatus.isVPNActive() is true.
 */
final class TrafficReceiver extends BroadcastReceiver {

    private final StatusFragment fragment;

    TrafficReceiver(StatusFragment statusFragment) {
        this.fragment=statusFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (VpnStatus.isVPNActive()) {
            fragment.downloadText.setText(intent.getStringExtra("download_session"));
            fragment.uploadText.setText(intent.getStringExtra("upload_session"));
        }
    }
}
