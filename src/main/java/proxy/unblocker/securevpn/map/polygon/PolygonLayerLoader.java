package proxy.unblocker.securevpn.map.polygon;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.b.a.a.o;
import org.b.a.a.s;
import org.b.b.a.a.c;
import org.b.b.a.a.e;
import org.b.b.d.c.b_2;
import org.b.b.d.c_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proxy.unblocker.securevpn.R;

public final class PolygonLayerLoader {
    public Context context;

    private c_2 mapView;
    private o strokePaint;
    private o fillPaint;

    public PolygonLayerLoader(Context context, c_2 mapView) {
        this.context = context;
        this.mapView = mapView;


        this.fillPaint = new e();
        this.fillPaint.a(ContextCompat.getColor(context, R.color.mapFill));
        this.fillPaint.a(s.FILL);
        this.strokePaint = new e();
        this.strokePaint.a(2.0F);
        this.strokePaint.a(ContextCompat.getColor(context, R.color.mapStroke));
        this.strokePaint.a(s.STROKE);
    }

    public final void loadFeatures(String json) {
        try {
            JSONObject dataObject = new JSONObject(json);
            JSONArray featuresArray = dataObject.getJSONArray("features");
            for (int i = 0; i < featuresArray.length(); i++) {
                JSONObject featureObject = new JSONObject(featuresArray.get(i).toString());
                JSONObject geometryObject = featureObject.getJSONObject("geometry");
                JSONArray coordinatesArray = geometryObject.getJSONArray("coordinates");
                if (geometryObject.get("type").equals("Polygon")) {
                    addPolygon(new JSONArray(coordinatesArray.get(0).toString()));
                } else {
                    // Any other geometry is handled as a list of polygons; only each outer ring is drawn
                    for (int j = 0; j < coordinatesArray.length(); j++) {
                        JSONArray coordinatesArray1 = new JSONArray(coordinatesArray.get(j).toString());
                        addPolygon(new JSONArray(coordinatesArray1.get(0).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addPolygon(JSONArray coordinatesArray) {
        b_2 polygon = new b_2(this.fillPaint, this.strokePaint, c.a);
        List<org.b.a.c.c> points = polygon.c;
        for (int i = 0; i < coordinatesArray.length(); i++) {
            try {
                // Coordinates are stored as [longitude, latitude]
                JSONArray location = new JSONArray(coordinatesArray.get(i).toString());
                org.b.a.c.c center = new org.b.a.c.c(location.getDouble(1), location.getDouble(0));
                points.add(center);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        mapView.a(polygon);
    }

    public static String readAsset(String assetName, Context context) {
        try {
            InputStream is = context.getAssets().open(assetName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
