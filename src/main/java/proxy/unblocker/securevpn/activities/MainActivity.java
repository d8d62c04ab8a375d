package proxy.unblocker.securevpn.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.fragments.MapFragment;
import proxy.unblocker.securevpn.fragments.ThanksFragment;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Server;
import proxy.unblocker.securevpn.util.AppUtils;

public class MainActivity extends BaseServerActivity {
    NavigationView navigationView;

    DrawerLayout drawerLayout;
    CoordinatorLayout contentLayout;
    Toolbar toolbar;
    TextView titleText;
    Button filePickerButton;

    @Override
    public final void initViews() {
        contentLayout = (CoordinatorLayout) findViewById(R.id.content);
        filePickerButton = (Button) findViewById(R.id.filePicker);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        navigationView = (NavigationView) findViewById(R.id.main_navigationView);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        savedInstanceState = null;
        super.onCreate(savedInstanceState);
        showFragment(this, new MapFragment(), false);

        try {
            if (prefs.getCurrentProfile() != null) {
                Server selectedServer = null;
                Country selectedCountry = null;
                int countryId = prefs.getCountry();
                for (Country country : servers) {
                    if (country.id == countryId) {
                        selectedCountry = country;
                    }
                }
                if (selectedCountry != null) {
                    int serverId = prefs.getServer();
                    for (Server server : selectedCountry.servers) {
                        if (server.serverId == (serverId)) {
                            selectedServer = server;
                        }
                    }

                }
                connectToServer(this, selectedCountry, selectedServer, false);
            }
        } catch (Exception ignored) {
        }

        getDelegate().setSupportActionBar(toolbar);
        toolbar.setTitle("");
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, slideOffset);
                float slideX = drawerView.getWidth() * slideOffset;
                contentLayout.setTranslationX(slideX);
            }
        };
        drawerToggle.syncState();

        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().show();
        drawerLayout.addDrawerListener(drawerToggle);
        filePickerButton.setOnClickListener(this::onFilePickerClicked);
    }

    public void handleDrawer(View view) {
        switch (view.getId()) {
            case R.id.nav_apps: {
                Intent apps = new Intent(this, AppListActivity.class);
                startActivity(apps);
                break;
            }
            case R.id.nav_faq: {
                Intent faq = new Intent(this, FAQActivity.class);
                startActivity(faq);
                break;
            }
            case R.id.nav_share: {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String shareBody =
                        "Download " + getString(R.string.app_name) + " Now.\n\n" + Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share on"));
                break;
            }
            case R.id.nav_support: {
                Intent i = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@vpnapp.example", null));
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback_subject,
                        getString(R.string.app_name)));

                int sdkVersion = Build.VERSION.SDK_INT;
                String phoneModel = Build.MANUFACTURER + " " +
                        Build.MODEL + " (" + Build.PRODUCT + ")";
                // screen resolution
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                Display display = wm.getDefaultDisplay();
                display.getMetrics(dm);
                String resolution = dm.widthPixels + "x" + dm.heightPixels + ", Density : " + dm.density;

                String extraText = "---------- DO NOT EDIT CONFIG ----------" +
                        "\nAndroid API level: " + sdkVersion +
                        "\nDevice model: " + phoneModel +
                        "\nResolution: " + resolution +
                        "\nLanguage: " + Locale.getDefault().toString() +
                        "\nApp version : " + AppUtils.getVersionName(this) +
                        "\n---------- DO NOT EDIT CONFIG ----------" +
                        "\n\nShare your experience:\n\n";
                i.putExtra(Intent.EXTRA_TEXT, extraText);
                startActivity(Intent.createChooser(i, getString(R.string.send_feedback)));
                break;
            }
            default:
                break;
        }
        drawerLayout.closeDrawers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_country) {
            Intent intent = new Intent(this, CountryActivity.class);
            startActivityForResult(intent, 159);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        getDelegate().getSupportActionBar().hide();
        showFragment(this, new ThanksFragment(), false);
        Handler handler = new Handler();
        handler.postDelayed(this::closeApp, 1000);
    }

    private void closeApp() {
        finish();
    }

    private void onFilePickerClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 699);
    }
}
