package proxy.unblocker.securevpn.map.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
    public void readsFirstRemoteProtocolAndInlineBlocks() throws Exception {
        VpnProfile profile = build("# comment\nclient\nproto tcp\nremote 10.0.0.1 443\nremote 10.0.0.2 444\n"
                + "<ca>\nline one\nline two\n</ca>\n");
        assertEquals("10.0.0.1", profile.mServerName);
        assertEquals("443", profile.mServerPort);
        assertFalse(profile.mUseUdp);
        assertEquals("line one\nline two\n", profile.mInlineBlocks.get("ca"));

        profile = build("remote vpn.example 1195 udp\nproto tcp\n");
        assertTrue(profile.mUseUdp);
        assertEquals("1194", build("remote vpn.example\n").mServerPort);
    }

    @Test
    public void refusesConfigsItCannotUse() {
        for (String config : new String[] {"client\ndev tun\n", "remote a 1194\n<cert>\nx\n", "remote a 70000\n", "remote\n"}) {
            try {
                build(config);
                fail(config);
            } catch (Exception e) {
                assertTrue(config, e instanceof PolygonLoadException);
            }
        }
    }
}
