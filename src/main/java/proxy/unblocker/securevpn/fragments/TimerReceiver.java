package proxy.unblocker.securevpn.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Shows the connection timer text from broadcasts, but only while VpnStatus.isVPNActive() is true.
 */
final class TimerReceiver extends BroadcastReceiver {
    private final StatusFragment fragment;

    TimerReceiver(StatusFragment statusFragment) {
        this.fragment=statusFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (VpnStatus.isVPNActive()) {
            fragment.timerText.setText(intent.getStringExtra("TIMER"));
        }
    }
}
