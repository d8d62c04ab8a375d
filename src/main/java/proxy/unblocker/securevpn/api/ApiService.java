/*
 * Describes the HTTP endpoints as a Retrofit interface; ApiClient turns it into a working
 * implementation that resolves these relative paths against its base URL and decodes replies with
 * Gson. Each method returns an unexecuted Call, so the caller chooses whether to run it
 * synchronously or asynchronously.
 */
package proxy.unblocker.securevpn.api;

import java.util.List;

import proxy.unblocker.securevpn.model.AppConfig;
import proxy.unblocker.securevpn.model.Country;
import proxy.unblocker.securevpn.model.Server;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @GET("country")
    Call<List<Country>> getCountries();

    /**
     * The password argument is sent as the token query parameter, separately from the token header
     * that ApiClient adds to every request.
     */
    @GET("ask")
    Call<AppConfig> getConfig(@Query("token") String password);

    @FormUrlEncoded
    @POST("server/{id}")
    Call<Server> reportServer(@Path("id") String id, @Field("success") String rate);

    /**
     * Posts to the same server/{id} path as the overload above, but the form carries error and
     * force fields instead of success.
     */
    @FormUrlEncoded
    @POST("server/{id}")
    Call<Server> reportServer(@Path("id") String id, @Field("error") String rate,
                              @Field("force") String forceUpdate);

    @GET("server/{id}")
    Call<Server> getServer(@Path("id") String id);

    @FormUrlEncoded
    @POST("feedback")
    Call<Object> sendFeedback(@Field("rate") String rate, @Field("message") String description);

    @GET("server/sync")
    Call<List<Country>> getServers(@Query("source") String last);

}
