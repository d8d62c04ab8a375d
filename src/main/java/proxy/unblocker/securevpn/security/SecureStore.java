/*
 * Keeps one process-wide instance that decrypts hex-encoded AES ciphertext with a key set earlier,
 * along with static hex helpers and a time-limited cache of a value taken from App. init must run
 * with a Context, and setKey must be called, before decrypt is used through getInstance. The
 * context supplies the package name used to lengthen short keys. aesKey, cachedContent and
 * lastFetchTime are static and shared by all callers.
 */
package proxy.unblocker.securevpn.security;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import proxy.unblocker.securevpn.App;

public final class SecureStore {
    private static SecureStore instance;
    private Context context;

    /**
     * Returned unchanged until getContent first refreshes it.
     */
    private static String cachedContent = "app";
    private static String aesKey;
    /**
     * Epoch second at or after which getContent may refresh; it starts at 0, so the first call can
     * fetch.
     */
    public static long lastFetchTime;


    private SecureStore(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with a different
     * Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SecureStore(context);
        }
    }

    public static void setKey(String key) {
        aesKey = key;
    }

    /**
     * Adjusts the key length, turns the hex input into bytes and decrypts with the provider's
     * default AES transformation. Any failure, including a null key or non-hex input, is printed
     * and yields an empty string instead of an exception, so an empty result may mean failure.
     */
    public final String decrypt(String data) {
        String decodedData = "";
        String finalAESKey = aesKey;
        try {
            int keyLength = finalAESKey.length();
            int temp = keyLength % 16;
            // E.g. a 10-character key gives temp 10 and lastDigits 6, so six package-name
            // characters are appended to make 16.
            int lastDigits = 16 - temp;

            // Short keys are padded with package name characters, longer ones are trimmed to a multiple of 16
            StringBuilder stringBuilder = new StringBuilder(finalAESKey);
            if (temp != 0) {
                if (keyLength < 16) {
                    for (int i = 0; i < lastDigits; i++) {
                        stringBuilder.append(this.context.getPackageName().charAt(i));
                    }
                } else {
                    for (int i = 0; i < temp; i++) {
                        stringBuilder.deleteCharAt(i);
                    }
                }
                finalAESKey = stringBuilder.toString();
            }

            byte[] keyBytes = finalAESKey.getBytes();

            byte[] encryptedBytes = hexStringToBytes(data);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            decodedData = new String(cipher.doFinal(encryptedBytes));

        } catch (Exception e) {
            e.printStackTrace();

        }

        return decodedData;
    }

    /**
     * Reads two hex digits per byte, drops a trailing odd digit, and throws NumberFormatException
     * on a non-hex pair, which decrypt catches; e.g. "7f0a" gives {0x7f, 0x0a}.
     */
    private static byte[] hexStringToBytes(String hexString) {

        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < bytes.length; i++) {
            int index = i * 2;

            // using Integer.valueOf()
            int value = Integer.valueOf(hexString.substring(index, index + 2), 16);
            // Values above 127 wrap to negative bytes, e.g. "ff" gives -1.
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    /**
     * Returns null until init has been called.
     */
    public static SecureStore getInstance() {
        return instance;
    }

    private static long currentSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Writes each byte as two lowercase hex digits, adding a leading zero below 0x10; e.g. {10,
     * -1} gives "0aff". Null or empty input returns null, not an empty string.
     */
    public static String bytesToHex(byte[] in) {
        if (in == null || in.length == 0) return null;

        StringBuilder builder = new StringBuilder();
        for (byte b : in) {
            if ((b & 0xff) < 0x10) builder.append("0");
            builder.append(Long.toHexString(b & 0xff));
        }
        return builder.toString();
    }


    /**
     * Decodes one hex digit at a time; e.g. "a5" gives 10*16+5 = 165, stored as byte -91. An empty
     * string returns null, a null string throws, and an odd final digit is ignored.
     */
    public static byte[] parseHexBytes(String str) {
        if (str.length() <= 0) {
            return null;
        }

        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0; i < str.length() / 2; i++) {
            int x1 = Integer.parseInt(str.substring(i * 2, i * 2 + 1), 16);
            int x2 = Integer.parseInt(str.substring(i * 2 + 1, i * 2 + 2), 16);

            bytes[i] = (byte) (x1 * 16 + x2);
        }

        return bytes;
    }

    // Refreshes the cached value from the native link at most once every 3 seconds
    public static String getContent() {
        // No refresh happens while App.salt holds this value, which leaves the previous or initial
        // cache in place. If App.link returns null or an empty array, bytesToHex makes the cache
        // null.
        if (App.salt != -1854L && currentSeconds() >= lastFetchTime) {
            cachedContent = bytesToHex(App.link(App.salt));
            // In whole seconds, a fetch at second 100 sets 103, so calls at 100 to 102 return the
            // cache and the call at 103 fetches again.
            lastFetchTime = currentSeconds() + 3;
        }
        return cachedContent;
    }
}
