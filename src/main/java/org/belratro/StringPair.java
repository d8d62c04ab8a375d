/*
 * Key and value string pair compared by value. Either field may be null, and the helpers below
 * handle null on both sides.
 */
package org.belratro;

public final class StringPair {
    String key;
    String value;

    @Override
    public final int hashCode() {
        // A null field hashes as 1, so a pair with both fields null gives 1 + 1 * 31 = 32.
        return hash(key) + hash(value) * 31;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof StringPair))
            return false;
        StringPair other = (StringPair) o;
        return other == this ||
               equal(key, other.key) && equal(value, other.value);
    }

    private static int hash(String s) {
        if (s == null)
            return 1;
        return s.hashCode();
    }

    private static boolean equal(String s1, String s2) {
        // The same reference counts as equal, and that includes the case where both are null.
        if (s1 == s2)
            return true;
        if (s1 == null || s2 == null)
            return false;
        return s1.equals(s2);
    }
}
