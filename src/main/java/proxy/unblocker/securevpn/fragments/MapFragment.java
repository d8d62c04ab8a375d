package proxy.unblocker.securevpn.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.a.m;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.b.a.c.f;
import org.b.b.d.c_2;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.activities.MainActivity;
import proxy.unblocker.securevpn.api.ApiBase;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Event;
import proxy.unblocker.securevpn.model.Server;
import proxy.unblocker.securevpn.ui.dialog.HighlightDialog;
import proxy.unblocker.securevpn.ui.dialog.ServerListDialog;
import proxy.unblocker.securevpn.util.AppUtils;
import proxy.unblocker.securevpn.map.polygon.PolygonLayerLoader;

/**
 * Shows a world map with country outlines and a colored marker and name label for each country
 * that has servers.
 */
public final class MapFragment extends BaseFragment {

    private org.b.b.a.d.a_2 mapView;
    private RelativeLayout    mapContainer;
    private FloatingActionButton selectCountryButton;
    private Map<String, String> countryNames;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    void bindViews(View view)
    {
        mapContainer = view.findViewById(R.id.mapContainer);
        selectCountryButton = view.findViewById(R.id.fab_selectCountry);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view,savedInstanceState);
        // Sets up the map library with the application before any map view is built.
        org.b.b.a.a.c.a(n().getApplication());
        // create a MapView
        this.mapView = new org.b.b.a.d.a_2(l());
        this.mapView.setClickable(true);
        this.mapView.getMapScaleBar().h_3 = false;
        this.mapView.setBuiltInZoomControls(false);
        // Zoom is limited to levels 2 to 10 and starts fully zoomed out at 2.
        this.mapView.setZoomLevelMin((byte) 2);
        this.mapView.setZoomLevelMax((byte) 10);
        this.mapView.setZoomLevel((byte) 2);
        this.mapView.setCenter(new org.b.a.c.c(51.5, -0.083333));
        int color = ContextCompat.getColor(l(),R.color.mapBackground);
        this.mapView.getModel().a.a(color);
        c_2 geoJsonLayer = this.mapView.getLayerManager().a;
        String[] countryCodes = Locale.getISOCountries();
        countryNames = new HashMap<>();
        // Builds a table from two-letter code to display name in the device language; codes with
        // no three-letter form or name are skipped.
        for (String countryCode : countryCodes) {
            Locale locale = new Locale("", countryCode );

            String iso3Code = locale.getISO3Country();
            String iso2Code = locale.getCountry();
            String countryName = locale.getDisplayCountry();

            if (!TextUtils.isEmpty(iso3Code) && !TextUtils.isEmpty(iso2Code) && !TextUtils.isEmpty(countryName)) {
                countryNames.put(iso2Code, countryName);
            }
        }

        PolygonLayerLoader plLoader = new PolygonLayerLoader(l(), geoJsonLayer);
        String geoJsonString = PolygonLayerLoader.readAsset("world_map.geo.json", plLoader.context);
        // Outlines are drawn only when the asset could be read; markers are still added without
        // them.
        if (geoJsonString != null) {
            plLoader.loadFeatures(geoJsonString);
        }



        // Markers are added after the outlines so they sit in the same layer above them.
        initServersOnMap(geoJsonLayer);

        // add the MapView to the layout
        mapContainer.addView(this.mapView);
        selectCountryButton.setOnClickListener(this::onSelectCountryClick);
    }

    private void onSelectCountryClick(View view){
        showCountryDialog(n());
    }

    /**
     * Matches each server country to the bundled country list by code, ignoring case, and places a
     * marker at that country's capital.
     */
    private void initServersOnMap(c_2 layer){
        Type type = new com.google.gson.b.a_2<ArrayList<Country>>() {}.b;
        @SuppressLint("SdCardPath")
        List<Country> countries = new com.google.gson.e().a(PolygonLayerLoader.readAsset("countries.json", l()), type);
       Log.e("TAG", "initServerOnMap: "+countries.size() );
        for (Country server : MainActivity.servers) {
            for (Country country : countries) {
                // Both codes must be non-null here, or toLowerCase throws.
                if (server.code.toLowerCase().equals(country.countryCode.toLowerCase())) {
                    final org.b.a.c.c marker = new org.b.a.c.c(country.capitalLatitude, country.capitalLongitude);
                    // Each marker gets its own drawable so its color filter does not tint the
                    // others.
                    @SuppressLint("DiscouragedApi") Drawable drawable = ContextCompat.getDrawable(l(), m().getResources().getIdentifier("ic_server", "drawable", l().getPackageName()));
                    // The marker is tinted by the server quality color.
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppUtils.getFlagBaseOnQuality(server.quality)), PorterDuff.Mode.SRC_ATOP));
                    org.b.a.a.b_2 displayDrawable = org.b.b.a.a.c.a(drawable);

                    Event event = new Event(marker, displayDrawable,server){

                        @Override
                        public boolean a(f tapPoint, f tapPoint1) {
                            // Handles only taps that hit this marker; returning false lets other
                            // layers handle the tap.
                            if (b(tapPoint, tapPoint1)) {
                                Country server = (Country) data;
                                HighlightDialog onConfirmDialog = new HighlightDialog(MapFragment.this.l());
                                // Not cancelable, so the dialog closes only through its buttons.
                                onConfirmDialog.setCancelable(false);
                                View dialogView = onConfirmDialog.inflateLayout(R.layout.dialog_country_confirm);
                                onConfirmDialog.a(dialogView);
                                onConfirmDialog.show();
                                TextView titleTv = dialogView.findViewById(R.id.title);
                                titleTv.setText(HighlightDialog.boldSubstring("Connect to " + server.name + "?", server.name));
                                dialogView.findViewById(R.id.cancel_action)
                                        .setOnClickListener(view -> cancelDialog(onConfirmDialog,view));
                                dialogView.findViewById(R.id.confirm_action).setOnClickListener((v) ->
                                        connectFromMap(server,onConfirmDialog,v));


                                // A one-element array lets the lambdas share the list dialog,
                                // which is created later on click.
                                final ServerListDialog[] listDialog = new ServerListDialog[1];
                                dialogView.findViewById(R.id.optinal_action).setOnClickListener(v->
                                        showServerList(listDialog,server,onConfirmDialog,v));
                                return true;
                            }
                            return false;
                        }

                        private void cancelDialog(HighlightDialog onConfirmDialog,View view){
                            onConfirmDialog.cancel();
                        }

                        private void  connectFromMap(Country server,HighlightDialog onConfirmDialog,View view){
                            com.crashlytics.android.a.b_2.c().a(new m("CONNECTION").a("Source", "Map"));
                            ((BaseServerActivity) MapFragment.this.l())
                                    .connectToServer(MapFragment.this.n(), server, null, true);
                            onConfirmDialog.dismiss();
                        }
                        private void showServerList(ServerListDialog[] listDialog, Country server, HighlightDialog onConfirmDialog, View view){
                            listDialog[0] = new ServerListDialog((BaseServerActivity) MapFragment.this.l(), server1 -> connectToSelectedServer(server, onConfirmDialog, listDialog, server1));
                            listDialog[0].showCities(server);
                            listDialog[0].show();

                        }
                        private void  connectToSelectedServer(Country server, HighlightDialog onConfirmDialog, ServerListDialog[] listDialog, Server server1){
                            // VIP servers need premium; otherwise the offers dialog is shown and
                            // no connection is made.
                            if (server1.vip && !BaseServerActivity.premium) {
                                Context context = MapFragment.this.l();
                                new ApiBase() {};
                                BaseServerActivity.showOffersDialog(context);
                            } else {
                                ((BaseServerActivity) MapFragment.this.l())
                                        .connectToServer(MapFragment.this.n(), server, server1, false);
                            }
                            // The event is logged and both dialogs closed on either path.
                            com.crashlytics.android.a.b_2.c().a(new m("CONNECTION").a("Source", "Map"));
                            onConfirmDialog.dismiss();
                            listDialog[0].dismiss();
                        }
                    };
                    layer.a(event);

                    // Prefers the local display name and falls back to the name from the bundled
                    // file when the code is not in the table.
                    String countryName = countryNames.get(country.countryCode) != null? countryNames.get(country.countryCode): country.countryName;
                    Resources resources = m().getResources();
                    Bitmap bitmap = drawTextToBitmap(countryName, ContextCompat.getColor(l(),R.color.mapNameCountry));
                    Drawable drawableText = new BitmapDrawable(resources, bitmap);
                    org.b.a.a.b_2 textDrawable = org.b.b.a.a.c.a(drawableText);

                    // The label shares the marker position and uses the marker's height as its
                    // offset.
                    final org.b.b.d.c.a_2 textLayer = new org.b.b.d.c.a_2(marker, textDrawable, displayDrawable.b());
                    layer.a(textLayer);
                }
            }
        }
    }

    /**
     * Draws upper-case bold text at size 20 into a bitmap just wide enough to hold it.
     */
    private Bitmap drawTextToBitmap(String gText,
                                    int textColor) {
        Paint paintFill = new Paint();
        String text = gText.toUpperCase();
        float textSize = 20;
        paintFill.setTextSize(textSize);
        paintFill.setColor(textColor);
        paintFill.setTextAlign(Paint.Align.LEFT);
        paintFill.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // ascent is negative, so this gives the distance from the top to the baseline.
        float baseline = -paintFill.ascent();
        int width = (int) (paintFill.measureText(text) + 0.5f); // round
        // Adds 25 pixels of extra space below the text, plus 0.5 to round up.
        int height = (int) (baseline + paintFill.descent() + 25.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paintFill);
        return image;
    }

    @Override
    int getLayoutId() { return R.layout.fragment_map; }

    @Override
    public void h() {
        // release the map's layers, handlers and listeners
        for (org.b.b.d.a_2 mapLayer : this.mapView.c_3.a) {
            // Each layer is removed from the list and then cleaned up.
            this.mapView.c_3.a.b(mapLayer);
            mapLayer.c();
            if (mapLayer instanceof org.b.b.d.e.m) {
                org.b.b.d.b.a_2 cache = ((org.b.b.d.e.m) mapLayer).g;
                if (cache != null) {
                    cache.clear();
                }
            }
        }
        this.mapView.g.a.removeCallbacksAndMessages(null);
        this.mapView.d.removeCallbacksAndMessages(null);
        this.mapView.c_3.interrupt();
        org.b.b.b.a_2 mapObserver = this.mapView.b;
        mapObserver.a.a.b(mapObserver);
        mapObserver.a.d.b(mapObserver);
        mapObserver.a.c.b(mapObserver);
        mapObserver.a.b.b(mapObserver);
        this.mapView.a.a();
        if (this.mapView.e != null) {
            this.mapView.e.a();
        }
        org.b.b.a.b.a_2 frameObserver = this.mapView.f;
        frameObserver.b.getModel().d.b(frameObserver);
        this.mapView.getModel().d.e.interrupt();
        // Releases the library state set up in the view callback; it runs last among the map
        // steps, after the map view is finished.
        org.b.b.a.a.c.e();
        super.h();
    }

}
