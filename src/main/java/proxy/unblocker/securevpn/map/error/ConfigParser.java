package proxy.unblocker.securevpn.map.error;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an OpenVPN client config: one option a line, # or ; comments, inline blocks like
 * &lt;ca&gt;...&lt;/ca&gt;. Keeps the first remote, the last proto and the inline blocks.
 */
public class ConfigParser {
    private List<String> remote;
    private String proto = "udp";
    private final Map<String, String> inlineBlocks = new LinkedHashMap<>();

    public void parse(Reader reader) throws IOException, PolygonLoadException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) continue;
            if (trimmed.matches("<[\\w-]+>")) {
                String tag = trimmed.substring(1, trimmed.length() - 1);
                StringBuilder text = new StringBuilder();
                int start = lineNo;
                while (true) {
                    String blockLine = in.readLine();
                    lineNo++;
                    if (blockLine == null)
                        throw new PolygonLoadException("Unclosed inline block <" + tag + "> (line " + start + ")");
                    if (blockLine.trim().equals("</" + tag + ">")) break;
                    text.append(blockLine).append('\n');
                }
                inlineBlocks.put(tag, text.toString());
                continue;
            }
            List<String> args = split(trimmed);
            if (args.get(0).equals("remote") && remote == null) {
                if (args.size() < 2)
                    throw new PolygonLoadException("remote without a host (line " + lineNo + ")");
                if (args.size() > 2 && !isPort(args.get(2)))
                    throw new PolygonLoadException("remote has a bad port '" + args.get(2) + "' (line " + lineNo + ")");
                remote = args;
            } else if (args.get(0).equals("proto") && args.size() > 1) {
                proto = args.get(1);
            }
        }
    }

    public VpnProfile build() throws PolygonLoadException {
        if (remote == null)
            throw new PolygonLoadException("The config has no remote");
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(1);
        profile.mServerPort = remote.size() > 2 ? remote.get(2) : "1194";
        profile.mUseUdp = !(remote.size() > 3 ? remote.get(3) : proto).startsWith("tcp");
        profile.mInlineBlocks.putAll(inlineBlocks);
        profile.mName = profile.mServerName;
        return profile;
    }

    private static boolean isPort(String s) {
        return s.matches("\\d{1,5}") && Integer.parseInt(s) >= 1 && Integer.parseInt(s) <= 65535;
    }

    /** Splits on whitespace; an argument in double or single quotes may hold spaces. */
    private static List<String> split(String line) {
        List<String> args = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"' || c == '\'') {
                int end = line.indexOf(c, i + 1);
                if (end < 0) end = line.length();
                args.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) end++;
                args.add(line.substring(i, end));
                i = end;
            }
        }
        return args;
    }
}
