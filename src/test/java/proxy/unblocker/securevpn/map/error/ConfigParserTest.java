/*
 * Checks that ConfigParser keeps the first remote, defaults the port to 1194, and rejects a remote
 * line with no host.
 */
package proxy.unblocker.securevpn.map.error;

import static org.junit.Assert.assertEquals;

import de.blinkt.openvpn.VpnProfile;

import java.io.StringReader;

import org.junit.Test;

public class ConfigParserTest {
    private static VpnProfile build(String config) throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.parse(new StringReader(config));
        return parser.build();
    }

    @Test
    public void firstRemoteWinsAndMissingPortGives1194() throws Exception {
        // The comment and client lines are skipped, and the second remote is ignored.
        VpnProfile profile = build("# comment\nclient\nremote 10.0.0.1 443\nremote 10.0.0.2 444\n");
        assertEquals("10.0.0.1", profile.mServerName);
        assertEquals("443", profile.mServerPort);
        assertEquals("1194", build("remote vpn.example\n").mServerPort);
    }

    @Test(expected = PolygonLoadException.class)
    public void refusesRemoteWithoutHost() throws Exception {
        // "remote" splits into one token, fewer than the two required.
        build("remote\n");
    }
}
