/*
 * Places a mapsforge marker with the given bitmap at the target point, using zero offsets, and
 * attaches an arbitrary payload that subclasses can read.
 */
package proxy.unblocker.securevpn.model;

public class Event extends org.mapsforge.map.layer.overlay.Marker {

    protected Object data;

    public Event(org.mapsforge.core.model.LatLong target, org.mapsforge.core.graphics.Bitmap action, Object data) {
        super(target, action, 0, 0);
        this.data = data;
    }

}
