/*
 * Builds an offline world map with mapsforge and draws country outlines from a GeoJSON asset. It
 * then places a tinted server icon and a country label at the capital of each country that has a
 * server, matching countries.json entries to MainActivity.servers by code. Tapping an icon opens a
 * confirmation dialog that can connect directly, open a per-city server list, or cancel. The
 * floating button opens the shared location picker from BaseFragment, and onDestroy releases the
 * map and the graphic factory's cache.
 */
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

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.activities.BaseServerActivity;
import proxy.unblocker.securevpn.activities.MainActivity;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Event;
import proxy.unblocker.securevpn.model.Server;
import proxy.unblocker.securevpn.ui.dialog.HighlightDialog;
import proxy.unblocker.securevpn.ui.dialog.ServerListDialog;
import proxy.unblocker.securevpn.util.AppUtils;
import proxy.unblocker.securevpn.map.polygon.PolygonLayerLoader;

public final class MapFragment extends BaseFragment {

    private MapView mapView;
    private RelativeLayout    mapContainer;
    private FloatingActionButton selectCountryButton;
    /**
     * Country display names keyed by two-letter ISO code. They are filled in onViewCreated before
     * markers are created and take precedence over the names in countries.json.
     */
    private Map<String, String> countryNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    void bindViews(View view)
    {
        mapContainer = view.findViewById(R.id.mapContainer);
        selectCountryButton = view.findViewById(R.id.fab_selectCountry);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The graphic factory must exist before the MapView is built and before any drawable is
        // converted to a map bitmap below.
        AndroidGraphicFactory.createInstance(getActivity().getApplication());
        // create a MapView
        this.mapView = new MapView(getContext());
        this.mapView.setClickable(true);
        this.mapView.getMapScaleBar().setVisible(false);
        this.mapView.setBuiltInZoomControls(false);
        // Zoom is limited to levels 2 through 10 and starts fully zoomed out at 2.
        this.mapView.setZoomLevelMin((byte) 2);
        this.mapView.setZoomLevelMax((byte) 10);
        this.mapView.setZoomLevel((byte) 2);
        this.mapView.setCenter(new LatLong(51.5, -0.083333));
        int color = ContextCompat.getColor(getContext(),R.color.mapBackground);
        this.mapView.getModel().displayModel.setBackgroundColor(color);
        // One layer list receives the polygons first and the markers after them. Layers are drawn
        // in the order they are added, so markers appear above the country shapes.
        Layers geoJsonLayer = this.mapView.getLayerManager().getLayers();
        String[] countryCodes = Locale.getISOCountries();
        countryNames = new HashMap<>();
        for (String countryCode : countryCodes) {
            Locale locale = new Locale("", countryCode );

            String iso3Code = locale.getISO3Country();
            String iso2Code = locale.getCountry();
            String countryName = locale.getDisplayCountry();

            // Only locales with a non-empty three-letter code, two-letter code and display name
            // are kept. The name is given in the device's default locale.
            if (!TextUtils.isEmpty(iso3Code) && !TextUtils.isEmpty(iso2Code) && !TextUtils.isEmpty(countryName)) {
                countryNames.put(iso2Code, countryName);
            }
        }

        PolygonLayerLoader plLoader = new PolygonLayerLoader(getContext(), geoJsonLayer);
        String geoJsonString = PolygonLayerLoader.readAsset("world_map.geo.json", plLoader.context);
        // If the asset cannot be read, the map shows no outlines, but server markers are still
        // added.
        if (geoJsonString != null) {
            plLoader.loadFeatures(geoJsonString);
        }



        // Must run after countryNames is built, since labels look their names up there.
        initServersOnMap(geoJsonLayer);

        // add the MapView to the layout
        mapContainer.addView(this.mapView);
        selectCountryButton.setOnClickListener(this::onSelectCountryClick);
    }

    private void onSelectCountryClick(View view){
        showCountryDialog(getActivity());
    }

    private void initServersOnMap(Layers layer){
        Type type = new TypeToken<ArrayList<Country>>() {}.getType();
        @SuppressLint("SdCardPath")
        List<Country> countries = new Gson().fromJson(PolygonLayerLoader.readAsset("countries.json", getContext()), type);
       Log.e("TAG", "initServerOnMap: "+countries.size() );
        // Each server is compared with every country from the asset by code, ignoring case, and
        // every match adds one icon and one label. Two servers sharing a code therefore produce
        // overlapping markers at the same capital.
        for (Country server : MainActivity.servers) {
            for (Country country : countries) {
                if (server.code.toLowerCase().equals(country.countryCode.toLowerCase())) {
                    final LatLong marker = new LatLong(country.capitalLatitude, country.capitalLongitude);
                    @SuppressLint("DiscouragedApi") Drawable drawable = ContextCompat.getDrawable(getContext(), requireContext().getResources().getIdentifier("ic_server", "drawable", getContext().getPackageName()));
                    // The tint is the color AppUtils returns for the server's quality. That value
                    // must be a string Color.parseColor accepts, such as "#RRGGBB".
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppUtils.getSignalColor(server.quality)), PorterDuff.Mode.SRC_ATOP));
                    org.mapsforge.core.graphics.Bitmap displayDrawable = AndroidGraphicFactory.convertToBitmap(drawable);

                    Event event = new Event(marker, displayDrawable,server){

                        @Override
                        public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                            // Only taps inside the icon's bounds open the dialog. Returning false
                            // lets other layers handle the tap.
                            if (contains(layerXY, tapXY)) {
                                Country server = (Country) data;
                                HighlightDialog onConfirmDialog = new HighlightDialog(MapFragment.this.getContext());
                                // Not cancelable, so the dialog closes only through its buttons.
                                onConfirmDialog.setCancelable(false);
                                View dialogView = onConfirmDialog.inflateLayout(R.layout.dialog_country_confirm);
                                onConfirmDialog.setDialogView(dialogView);
                                onConfirmDialog.show();
                                TextView titleTv = dialogView.findViewById(R.id.title);
                                titleTv.setText(HighlightDialog.boldSubstring("Connect to " + server.name + "?", server.name));
                                dialogView.findViewById(R.id.cancel_action)
                                        .setOnClickListener(view -> cancelDialog(onConfirmDialog,view));
                                dialogView.findViewById(R.id.confirm_action).setOnClickListener((v) ->
                                        connectFromMap(server,onConfirmDialog,v));


                                // A one-slot array lets the selection callback reach and dismiss
                                // the list dialog that the click handler creates later.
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

                        // Connects to the country with no specific server and a true flag, then
                        // closes the confirmation dialog. The host activity must be a
                        // BaseServerActivity or the cast fails.
                        private void  connectFromMap(Country server,HighlightDialog onConfirmDialog,View view){
                            Answers.getInstance().logCustom(new CustomEvent("CONNECTION").putCustomAttribute("Source", "Map"));
                            ((BaseServerActivity) MapFragment.this.getContext())
                                    .connectToServer(MapFragment.this.getActivity(), server, null, true);
                            onConfirmDialog.dismiss();
                        }
                        private void showServerList(ServerListDialog[] listDialog, Country server, HighlightDialog onConfirmDialog, View view){
                            listDialog[0] = new ServerListDialog((BaseServerActivity) MapFragment.this.getContext(), server1 -> connectToSelectedServer(server, onConfirmDialog, listDialog, server1));
                            listDialog[0].showCities(server);
                            listDialog[0].show();

                        }
                        private void  connectToSelectedServer(Country server, HighlightDialog onConfirmDialog, ServerListDialog[] listDialog, Server server1){
                            // For a user who is not premium, a VIP server opens the offers dialog
                            // instead of connecting. The event is logged and both dialogs close in
                            // either case.
                            if (server1.vip && !BaseServerActivity.premium) {
                                Context context = MapFragment.this.getContext();
                                BaseServerActivity.showOffersDialog(context);
                            } else {
                                ((BaseServerActivity) MapFragment.this.getContext())
                                        .connectToServer(MapFragment.this.getActivity(), server, server1, false);
                            }
                            Answers.getInstance().logCustom(new CustomEvent("CONNECTION").putCustomAttribute("Source", "Map"));
                            onConfirmDialog.dismiss();
                            listDialog[0].dismiss();
                        }
                    };
                    layer.add(event);

                    // Prefers the locale's country name and falls back to the name stored in
                    // countries.json.
                    String countryName = countryNames.get(country.countryCode) != null? countryNames.get(country.countryCode): country.countryName;
                    Resources resources = requireContext().getResources();
                    Bitmap bitmap = drawTextToBitmap(countryName, ContextCompat.getColor(getContext(),R.color.mapNameCountry));
                    Drawable drawableText = new BitmapDrawable(resources, bitmap);
                    org.mapsforge.core.graphics.Bitmap textDrawable = AndroidGraphicFactory.convertToBitmap(drawableText);

                    // A zero horizontal offset and a vertical offset equal to the icon height
                    // place the label just under the server icon at the same coordinate.
                    final Marker textLayer = new Marker(marker, textDrawable, 0, displayDrawable.getHeight());
                    layer.add(textLayer);
                }
            }
        }
    }

    private Bitmap drawTextToBitmap(String gText,
                                    int textColor) {
        Paint paintFill = new Paint();
        String text = gText.toUpperCase();
        float textSize = 20;
        paintFill.setTextSize(textSize);
        paintFill.setColor(textColor);
        paintFill.setTextAlign(Paint.Align.LEFT);
        paintFill.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Ascent is negative, so drawing at y = -ascent puts the top of the glyphs at the bitmap's
        // top edge.
        float baseline = -paintFill.ascent();
        // Adding 0.5 before the int cast rounds to the nearest pixel: a measured width of 123.6
        // becomes 124.1 and then 124.
        int width = (int) (paintFill.measureText(text) + 0.5f); // round
        // Height covers ascent and descent plus 25.5 extra pixels, truncated, which leaves
        // transparent space below the text. With a baseline of 19 and a descent of 5, the height
        // is 49.
        int height = (int) (baseline + paintFill.descent() + 25.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paintFill);
        return image;
    }

    @Override
    int getLayoutId() { return R.layout.fragment_map; }

    @Override
    public void onDestroy() {
        // release the map's layers, handlers and listeners
        this.mapView.destroyAll();
        // Clears cached bitmaps once the map view has released its layers.
        AndroidGraphicFactory.clearResourceMemoryCache();
        super.onDestroy();
    }

}
