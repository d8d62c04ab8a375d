/*
 * Startup screen that fetches the app config and then the country list before opening
 * MainActivity. The config request carries a hex-encoded value from App.message(). On success it
 * stores the config and derives App.accessValue from its token before asking for countries. If the
 * config step fails, a retry prompt appears and tapping ll_tap reruns fetchConfig. If the country
 * step fails, MainActivity still opens.
 */
package proxy.unblocker.securevpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import proxy.unblocker.securevpn.App;
import proxy.unblocker.securevpn.R;
import proxy.unblocker.securevpn.model.AppConfig;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.network.ApiClient;
import proxy.unblocker.securevpn.security.SecureStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    ImageView refreshIcon;
    TextView statusText;
    LinearLayout tapLayout;
    AVLoadingIndicatorView loader;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        this.loader = findViewById(R.id.loaderMain);
        this.refreshIcon = findViewById(R.id.refresh);
        this.statusText = findViewById(R.id.textView);
        this.tapLayout = findViewById(R.id.ll_tap);
        fetchConfig();
        this.tapLayout.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        fetchConfig();
    }

    private void fetchConfig() {
        // The tap target is disabled while the request runs and re-enabled only when the config
        // step fails, which stops duplicate requests.
        this.tapLayout.setEnabled(false);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText("Loading...");
        this.loader.setVisibility(View.VISIBLE);

        ApiClient.getApiService().getConfig(SecureStore.bytesToHex(App.message())).enqueue(new Callback<AppConfig>() {
            @Override
            public final void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
                if (!response.isSuccessful()) {
                    // A non-2xx config response is handled like a network failure and shows the
                    // retry prompt.
                    onFailure(call, null);
                    return;
                }
                AppConfig config = response.body();
                App.settings = config;
                // The settings and access value are stored before the country request, so they are
                // set by the time MainActivity starts.
                App.accessValue = App.access(SecureStore.parseHexBytes(config.token), 1);

                ApiClient.getApiService().getCountries().enqueue(new Callback<List<Country>>() {
                    @Override
                    public final void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                        if (response.isSuccessful()) {
                            MainActivity.servers = response.body();
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            // finish removes the splash screen, so going back from MainActivity
                            // doesn't return here.
                            finish();
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public final void onFailure(Call<List<Country>> call, Throwable throwable) {
                        // A failed or non-2xx country request still opens MainActivity with
                        // MainActivity.servers left untouched, so only the config step can block
                        // startup.
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public final void onFailure(Call<AppConfig> call, Throwable throwable) {
                SplashActivity.this.tapLayout.setEnabled(true);
                SplashActivity.this.loader.setVisibility(View.GONE);
                SplashActivity.this.statusText.setVisibility(View.VISIBLE);
                SplashActivity.this.statusText.setText("TAP TO TRY AGAIN");
            }
        });
    }
}
