/*
 * Turns an OpenVPN config into a VpnProfile in two steps: parse stores the first remote line's
 * tokens, and build reads host and port from them, throwing PolygonLoadException if none was
 * stored.
 */
package proxy.unblocker.securevpn.map.error;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads an OpenVPN client config: one option a line, # or ; comments. Keeps the first remote.
 */
public class ConfigParser {
    /**
     * Tokens of the first remote line: [0] is remote, [1] the host, [2] the port if given; stays
     * set across later parse calls.
     */
    private String[] remote;

    public void parse(Reader reader) throws IOException, PolygonLoadException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) continue;
            String[] args = trimmed.split("\\s+");
            // Once a remote is stored, later remote lines are skipped, even ones with no host.
            if (args[0].equals("remote") && remote == null) {
                if (args.length < 2)
                    throw new PolygonLoadException("remote without a host (line " + lineNo + ")");
                remote = args;
            }
        }
    }

    public VpnProfile build() throws PolygonLoadException {
        if (remote == null)
            throw new PolygonLoadException("The config has no remote");
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote[1];
        // "remote h 443 udp" gives "443"; "remote h" gives "1194".
        profile.mServerPort = remote.length > 2 ? remote[2] : "1194";
        return profile;
    }
}
