/*
 * Wraps the app's default SharedPreferences with typed getters and setters for the session,
 * country, server, traffic totals, time and counter keys, next to an in-memory map of VPN profiles
 * by name. Each setter writes through the one shared editor and applies at once. getCurrentProfile
 * joins the two parts: it reads the stored session name and looks that name up in the profile map.
 */
package proxy.unblocker.securevpn.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppPreferences {

    public static AppPreferences instance;
    public HashMap<String, de.blinkt.openvpn.VpnProfile> profiles = new HashMap<>();
    public de.blinkt.openvpn.VpnProfile currentProfile = null;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private Context context;

    public AppPreferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.apply();
    }

    /**
     * Only returns the field and creates nothing, so the result is null until something assigns
     * instance.
     */
    public static synchronized AppPreferences getInstance() {
        return instance;
    }

    public de.blinkt.openvpn.VpnProfile getProfile(String name) {
        return profiles.get(name);
    }

    /**
     * Storing null under a key removes that key, so getCurrentProfile returns null afterwards.
     */
    public void clearSession() {
        editor.putString("session", null).apply();
    }

    public de.blinkt.openvpn.VpnProfile getCurrentProfile() {
        // Returns null both when no session is stored and when the stored name has no entry in
        // profiles; that map lives only in memory and starts out empty.
        String key = prefs.getString("session", null);
        if (key != null) {
            return getProfile(key);
        }
        return null;
    }

    public Set<String> getBlockedApps() {
        // When the key is absent this returns a new empty set, never null.
        return prefs.getStringSet("blocked", new HashSet<>());
    }

    public int getCountry() {
        // This getter and the other getters return 0 when their key has never been written.
        return prefs.getInt("country", 0);
    }

    public void setCountry(int country) {
        editor.putInt("country", country).apply();
    }

    public int getServer() {
        return prefs.getInt("server", 0);
    }

    public boolean isOptimize() {
        return prefs.getBoolean("optimize", false);
    }

    public void clearPremium() {
        editor.putBoolean("premium", false).apply();
    }

    public long getDownload() {
        return prefs.getLong("download", 0);
    }

    public long getUpload() {
        return prefs.getLong("upload", 0);
    }

    public long getTime() {
        return prefs.getLong("time", 0);
    }

    public void setTime(long time) {
        editor.putLong("time", time).apply();
    }

    public void setCounter(int counter) {
        editor.putInt("counter", counter).apply();
    }
}
