// Stands in for the ics-openvpn VPN engine (not served) and the device's tunnel: a parsed client profile.
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.UUID;

import de.blinkt.openvpn.core.OpenVPNService;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";

    public String mServerName;
    public String mServerPort = "1194";
    private final UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    public Intent getStartServiceIntent(Context context) {
        return new Intent(context, OpenVPNService.class).putExtra(EXTRA_PROFILE, this);
    }
}
