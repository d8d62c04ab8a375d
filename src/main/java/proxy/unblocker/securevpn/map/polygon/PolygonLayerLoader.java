/*
 * Turns GeoJSON-style text into filled, outlined mapsforge polygon overlays on a shared layer
 * list. The constructor builds one fill paint and one stroke paint from app colours, and every
 * polygon created later reuses those two paints. loadFeatures walks the features array, picks out
 * the outer ring of each polygon and hands it to addPolygon. addPolygon converts the coordinate
 * pairs to points and appends the overlay to the layers. readAsset is a standalone helper that
 * returns an asset's full text, which can be the input to loadFeatures.
 */
package proxy.unblocker.securevpn.map.polygon;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Polygon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proxy.unblocker.securevpn.R;

public final class PolygonLayerLoader {
    public Context context;

    private Layers layers;
    private Paint strokePaint;
    private Paint fillPaint;

    public PolygonLayerLoader(Context context, Layers layers) {
        this.context = context;
        this.layers = layers;


        // The paints are created once here and shared by all polygons from this loader, so a
        // change to one of them affects every polygon that uses it.
        this.fillPaint = AndroidGraphicFactory.INSTANCE.createPaint();
        this.fillPaint.setColor(ContextCompat.getColor(context, R.color.mapFill));
        this.fillPaint.setStyle(Style.FILL);
        this.strokePaint = AndroidGraphicFactory.INSTANCE.createPaint();
        this.strokePaint.setStrokeWidth(2.0F);
        this.strokePaint.setColor(ContextCompat.getColor(context, R.color.mapStroke));
        this.strokePaint.setStyle(Style.STROKE);
    }

    /**
     * Expects a top-level object with a "features" array, where each element holds a "geometry"
     * with "type" and "coordinates". A JSONException, such as a missing key, is only printed and
     * ends processing of the remaining features, while polygons already added stay on the layers.
     */
    public final void loadFeatures(String json) {
        try {
            JSONObject dataObject = new JSONObject(json);
            JSONArray featuresArray = dataObject.getJSONArray("features");
            for (int i = 0; i < featuresArray.length(); i++) {
                JSONObject featureObject = new JSONObject(featuresArray.get(i).toString());
                JSONObject geometryObject = featureObject.getJSONObject("geometry");
                JSONArray coordinatesArray = geometryObject.getJSONArray("coordinates");
                // For "Polygon", coordinates is a list of rings and index 0 is the outer ring, so
                // holes at later indices are not drawn; e.g. [[[10,50],[11,50],[11,51]]] gives one
                // ring of three points.
                if (geometryObject.get("type").equals("Polygon")) {
                    addPolygon(new JSONArray(coordinatesArray.get(0).toString()));
                } else {
                    // Any other geometry is handled as a list of polygons; only each outer ring is drawn
                    for (int j = 0; j < coordinatesArray.length(); j++) {
                        JSONArray polygonArray = new JSONArray(coordinatesArray.get(j).toString());
                        addPolygon(new JSONArray(polygonArray.get(0).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one overlay from a ring of coordinate pairs by filling the polygon's own point list
     * in place. A pair that fails to parse is printed and skipped, so the polygon may have fewer
     * points than the ring. An empty ring still adds an overlay with no points.
     */
    private void addPolygon(JSONArray coordinatesArray) {
        Polygon polygon = new Polygon(this.fillPaint, this.strokePaint, AndroidGraphicFactory.INSTANCE);
        List<LatLong> points = polygon.getLatLongs();
        for (int i = 0; i < coordinatesArray.length(); i++) {
            try {
                // Coordinates are stored as [longitude, latitude]
                JSONArray location = new JSONArray(coordinatesArray.get(i).toString());
                // E.g. the pair [13.4, 52.5] becomes latitude 52.5, longitude 13.4.
                LatLong center = new LatLong(location.getDouble(1), location.getDouble(0));
                points.add(center);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The overlay joins the layers only after all of its points are set.
        layers.add(polygon);
    }

    /**
     * Returns the whole asset decoded as UTF-8, or null if opening or reading fails, so callers
     * need to handle null before passing the result on.
     */
    public static String readAsset(String assetName, Context context) {
        try {
            InputStream is = context.getAssets().open(assetName);

            // This size only presizes the output buffer and is not relied on as the total length.
            int size = is.available();

            // available() and a single read() may return less than the whole asset, so it is
            // read until the end.
            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }

            is.close();

            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
