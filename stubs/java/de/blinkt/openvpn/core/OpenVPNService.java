// Stands in for the ics-openvpn VPN engine (not served) and the device's tunnel: instead of a tunnel it
// opens a TCP connection to the profile's server (an echo server) and reports states, time and traffic.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus;
import proxy.unblocker.securevpn.prefs.TrafficFormatter;

/**
 * Extends plain Service rather than VpnService as the real engine does, so no tunnel interface is
 * built and no VPN permission applies.
 */
public class OpenVPNService extends Service {
    private final IBinder binder = new LocalBinder();
    private volatile Connection current;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : (VpnProfile) intent.getSerializableExtra(VpnProfile.EXTRA_PROFILE);
        if (profile != null) {
            Connection old = current;
            if (old != null) old.stopVPN(true);
            current = new Connection(profile);
            new Thread(current, "vpn-connection").start();
        }
        return START_NOT_STICKY;
    }

    /** The management object of the running connection, null when none. */
    public OpenVPNManagement getManagement() {
        return current;
    }

    @Override
    public void onDestroy() {
        Connection c = current;
        if (c != null) c.stopVPN(false);
        super.onDestroy();
    }

    private void send(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    private final class Connection implements OpenVPNManagement, Runnable {
        private final VpnProfile profile;
        private final Socket socket = new Socket();
        private boolean stopped;

        Connection(VpnProfile profile) {
            this.profile = profile;
        }

        @Override
        public void run() {
            String server = profile.mServerName + ":" + profile.mServerPort;
            state("VPN_GENERATE_CONFIG", "Building the configuration", ConnectionStatus.LEVEL_START);
            state("WAIT", "Waiting for " + server, ConnectionStatus.LEVEL_START);
            state("TCP_CONNECT", "Connecting to " + server, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            try {
                // One plain TCP attempt with a 5 s limit, where the real engine runs the OpenVPN
                // process, which keeps retrying.
                socket.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)), 5000);
                socket.setSoTimeout(5000);
            } catch (IOException | RuntimeException e) {
                return; // stays waiting; the app's own timer moves on
            }
            state("CONNECTED", "Connected to " + server, ConnectionStatus.LEVEL_CONNECTED);
            long start = System.currentTimeMillis(), up = 0, down = 0;
            byte[] buf = new byte[512];
            try {
                OutputStream out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                while (true) {
                    // Traffic counts only the 512 bytes echoed each second, not traffic through a
                    // tunnel.
                    Thread.sleep(1000);
                    out.write(buf);
                    out.flush();
                    up += buf.length;
                    for (int n = 0, r; n < buf.length; n += r, down += r) {
                        if ((r = in.read(buf, n, buf.length - n)) < 0) throw new EOFException();
                    }
                    long s = (System.currentTimeMillis() - start) / 1000;
                    String time = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
                    synchronized (this) {
                        if (stopped) return;
                        send(new Intent("ACTION_TIMER").putExtra("TIMER", time));
                        send(new Intent("traffic_action")
                                .putExtra("download_session", TrafficFormatter.formatBytes(down, false))
                                .putExtra("upload_session", TrafficFormatter.formatBytes(up, false)));
                    }
                }
            } catch (IOException | InterruptedException e) {
                stopVPN(false); // no-op when already stopped
            }
        }

        @Override
        public synchronized boolean stopVPN(boolean replaceConnection) {
            if (stopped) return false;
            stopped = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (!replaceConnection) {
                emit("EXITING", "Disconnecting", ConnectionStatus.LEVEL_NOTCONNECTED);
                emit("NOPROCESS", "Not connected", ConnectionStatus.LEVEL_NOTCONNECTED);
                if (current == this) current = null;
            }
            return true;
        }

        /** Records and broadcasts a state, unless this connection was already ended. */
        private synchronized void state(String state, String msg, ConnectionStatus level) {
            if (!stopped) emit(state, msg, level);
        }

        private void emit(String state, String msg, ConnectionStatus level) {
            VpnStatus.updateStateString(state, msg, 0, level);
            send(new Intent("VPN_STATUS").putExtra("status", level.name()).putExtra("detailstatus", state));
        }
    }
}
