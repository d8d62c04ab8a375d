/*
 * Checked exception that carries only a message and can be created only from within this package.
 */
package proxy.unblocker.securevpn.map.error;

public final class PolygonLoadException extends Exception {
    PolygonLoadException(String message) {
        super(message);
    }
}
