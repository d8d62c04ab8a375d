/*
 * Carries the configuration reply that Gson decodes from the ask endpoint. When the reply omits
 * them, connectionTimeout keeps its default of 8 and adsLimit keeps its default of 3.
 */
package proxy.unblocker.securevpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AppConfig {
    @Expose
    @SerializedName(value = "token")
    public String token;
    @SerializedName(value = "retryLimit")
    @Expose
    public Integer retryLimit;
    @SerializedName(value = "connectionTimeout")
    @Expose
    public Integer connectionTimeout = 8;
    @SerializedName(value = "adsLimit")
    @Expose
    private Integer adsLimit = 3;
    @SerializedName(value = "rateCounter")
    @Expose
    public Integer rateCounter;
}
