/*
 * Collects stateless helpers: converting dp to pixels, the installed version code as text, a
 * colour and an icon for each signal level, and turning a two-letter code into a flag emoji.
 */
package proxy.unblocker.securevpn.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import proxy.unblocker.securevpn.R;

public final class AppUtils {

    public static int dpToPx(float dp, Context context) {
        // The cast truncates, so 1.5 dp at density 1.5 gives 2.25 and then 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getVersionName(Context context) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Reports versionCode, not versionName, as text, and falls back to N/A if the package
            // lookup fails.
            version = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "N/A";
        }
        return version;
    }

    public static String getSignalColor(int level) {
        // Levels 0 and 2 get their own colours; 1 and every other value share the default.
        switch (level) {
            case 0:
                return "#d64b4b";
            case 2:
                return "#4CBB17";
            default:
                return "#F6B221";
        }
    }

    public static int getSignalIcon(int level) {
        // Uses the same mapping as getSignalColor: any level other than 0 or 2 gets the level-1
        // icon.
        switch (level) {
            case 0:
                return R.drawable.ic_signal_0;
            case 2:
                return R.drawable.ic_signal_2;
            default:
                return R.drawable.ic_signal_1;
        }
    }

    public static String countryCodeToFlag(String code) {
        // Unicode character for A-Z letters
        int base = 0x1f1e6;
        // 0x41 is the ascii char A
        int firstLetter = base + Character.codePointAt(code, 0) - 0x41;
        int secondLetter = base + Character.codePointAt(code, 1) - 0x41;
        return (new String(Character.toChars(firstLetter))) + (new String(Character.toChars(secondLetter)));
    }
}
