/*
 * Models one server entry decoded from server replies, with its host, city, quality and config
 * text and its vip, faster and optimize flags. ApiService returns it from getServer and
 * reportServer, and as an ItemType it reports view type 2.
 */
package proxy.unblocker.securevpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import proxy.unblocker.securevpn.model.type.ItemType;

public final class Server extends ItemType implements Serializable {
    /**
     * Boxed, so a reply without an id leaves this field null instead of 0.
     */
    @SerializedName(value = "id")
    @Expose
    public Integer serverId;
    @SerializedName(value = "quality")
    @Expose
    public int quality;
    @SerializedName(value = "host")
    @Expose
    public String host;
    @SerializedName(value = "city")
    @Expose
    public String city;
    @SerializedName(value = "vip")
    @Expose
    public boolean vip;
    @SerializedName(value = "config")
    @Expose
    public String config;
    @SerializedName(value = "address")
    @Expose
    private String address;
    @SerializedName(value = "faster")
    @Expose
    public boolean faster;
    @SerializedName(value = "optimize")
    @Expose
    public boolean optimize;

    @Override
    public final int getViewType() {
        return 2;
    }
}
