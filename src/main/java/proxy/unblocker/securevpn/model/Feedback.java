/*
 * Holds a title, a body and a visibility flag; the constructor always sets all three, so the
 * default of true is overwritten.
 */
package proxy.unblocker.securevpn.model;

import java.io.Serializable;

public final class Feedback implements Serializable {
    public String title, body;
    public boolean visible = true;

    public Feedback(String title, String body, boolean visible) {
        this.title = title;
        this.body = body;
        this.visible = visible;
    }
}
