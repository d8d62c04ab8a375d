/*
 * Builds one Retrofit-backed ApiService and keeps it in static fields. init must run before
 * getApiService, which returns null until then. The constructor wires a lenient Gson converter and
 * an OkHttp client whose interceptor adds token and access headers to each request. The base URL
 * is fixed when the class loads: it comes from the api.url system property if that is set, and
 * otherwise from SecureStore decrypting a built-in string.
 */
package proxy.unblocker.securevpn.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

import proxy.unblocker.securevpn.api.ApiService;
import proxy.unblocker.securevpn.model.AppConfig;
import proxy.unblocker.securevpn.security.SecureStore;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {
    public static String baseUrl = System.getProperty("api.url") != null ? System.getProperty("api.url") : SecureStore.getInstance()
            .decrypt("D3CEC87E8205EB547509C2CAE5EC33664F1C4F45CBBE34324B1E6FD186E56CD9E824820BAC18FFA25DFC77DA9F6133C1");
    private static Retrofit retrofit;
    private static ApiService apiService;
    private static ApiClient instance;

    private ApiClient() {
        Gson gson = new GsonBuilder().setLenient().create();

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .readTimeout(Util.checkDuration("timeout", new AppConfig().connectionTimeout, TimeUnit.SECONDS), TimeUnit.MILLISECONDS)
                .writeTimeout(Util.checkDuration("timeout", new AppConfig().connectionTimeout, TimeUnit.SECONDS), TimeUnit.MILLISECONDS)
                // attach the token and access values to every request
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("token", SecureStore.getContent())
                        .header("access", "proxy.unblocker.securevpn").build()));

        // Because retrofit is static, a later constructor call would reuse the first client and
        // service instead of building new ones.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpBuilder.build())
                    .build();

            apiService = retrofit.create(ApiService.class);
        }
    }

    /**
     * Only the first call builds anything; later calls do nothing.
     */
    public static void init() {
        if (instance == null)
            instance = new ApiClient();
    }

    public static ApiService getApiService() {
        return apiService;
    }

}
