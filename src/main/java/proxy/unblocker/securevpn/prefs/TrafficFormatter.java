/*
 * Keeps running download and upload totals in static fields, seeds them from AppPreferences on
 * first use, and formats byte counts as readable text. accumulate adds each increment and returns
 * both totals formatted as sizes; it does not write them back to preferences.
 */
package proxy.unblocker.securevpn.prefs;

import android.util.Pair;

import java.util.Locale;

public final class TrafficFormatter {
    private static long uploadTotal, downloadTotal;

    public static Pair<String, String> accumulate(long download, long upload) {
        // Accumulate incremental traffic into the total variables
        if (downloadTotal == 0)
            downloadTotal = AppPreferences.getInstance().getDownload();

        // A total of zero triggers a reread, so a stored total of 0 is fetched again on each call
        // until some traffic is added.
        if (uploadTotal == 0)
            uploadTotal = AppPreferences.getInstance().getUpload();

        downloadTotal += download;
        uploadTotal += upload;

        return new Pair<>(formatBytes(downloadTotal, false), formatBytes(uploadTotal, false));
    }

    public static String formatBytes(long bytes, boolean speed) {
        if (speed) {
            // Speed mode converts bytes to bits and scales in decimal steps of 1000; size mode
            // scales in binary steps of 1024.
            bytes = bytes * 8;
        }
        int unit = speed ? 1000 : 1024;
        if (bytes < unit) return bytes + (speed ? " bit" : " B");
        // exp is the largest whole power of unit that does not exceed bytes: 1536 bytes gives
        // log(1536)/log(1024) ≈ 1.06, so exp is 1, the prefix is K, and the result is 1.5 KB.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (speed ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        // Example: 250 bytes in speed mode become 2000 bits, exp is 1, and the result is 2.0 kbit;
        // values below unit skip scaling, so 500 bytes prints as 500 B, and the decimal separator
        // follows the default locale.
        if (speed) {
            return String.format(Locale.getDefault(), "%.1f %sbit", bytes / Math.pow(unit, exp), pre);
        }
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
