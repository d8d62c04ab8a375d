/*
 * Holds two mutable strings together; the constructor sets both and they can be read as public
 * fields.
 */
package proxy.unblocker.securevpn.model.type;

public final class TextPair {
    public String first;
    public String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
