// Stands in for the ics-openvpn VPN engine (not served) and the device's tunnel: the last connection state.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

public class VpnStatus {
    public enum ConnectionStatus {
        LEVEL_START, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_CONNECTED, LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    private static volatile String lastState = "NOPROCESS", lastMsg = "";
    private static volatile int lastResId;
    private static volatile ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /** True while a connection is being attempted or is up. */
    public static boolean isVPNActive() {
        ConnectionStatus l = lastLevel;
        return l != ConnectionStatus.LEVEL_NOTCONNECTED && l != ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT;
    }

    /**
     * Only stores the state, where the real class also logs it and tells registered state
     * listeners, which this stub lacks.
     */
    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        lastState = state;
        lastMsg = msg == null ? "" : msg;
        lastResId = resid;
        lastLevel = level;
    }

    public static synchronized String getLastCleanLogMessage(Context c) {
        if (lastResId == 0 || c == null) return lastMsg.isEmpty() ? lastState : lastMsg;
        return lastMsg.isEmpty() ? c.getString(lastResId) : c.getString(lastResId) + ": " + lastMsg;
    }

    public static void logError(int resourceId) {
        Log.e("VpnStatus", "error, string resource 0x" + Integer.toHexString(resourceId));
    }
}
