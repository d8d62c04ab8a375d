// Stands in for the ics-openvpn VPN engine (not served) and the device's tunnel: a parsed client profile.
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import de.blinkt.openvpn.core.OpenVPNService;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";

    public String mName;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    /** Inline blocks of the config by tag, e.g. "ca" to the certificate text. */
    public final Map<String, String> mInlineBlocks = new LinkedHashMap<>();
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
