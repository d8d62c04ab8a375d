// Stands in for the ics-openvpn VPN engine (not served) and the device's tunnel: control of a running connection.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    /** Ends the connection; with replaceConnection it ends quietly as a new one takes over. */
    boolean stopVPN(boolean replaceConnection);
}
