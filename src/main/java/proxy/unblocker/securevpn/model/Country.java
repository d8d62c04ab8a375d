/*
 * Models a country entry decoded from the country and server sync replies, together with its list
 * of servers and the local selected and favorite flags. As an ItemType it reports view type 1,
 * which sets it apart from Server's 2.
 */
package proxy.unblocker.securevpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import proxy.unblocker.securevpn.model.type.ItemType;

public final class Country extends ItemType implements Serializable {
    @Expose
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "code")
    @Expose
    public String code;
    @SerializedName(value = "quality")
    @Expose
    public int quality;
    @Expose
    @SerializedName(value = "id")
    public int id;
    /**
     * These capitalized keys map a second JSON shape holding country and capital names and
     * coordinates; unlike the fields above, they carry no Expose annotation.
     */
    @SerializedName(value = "CountryName")
    public String countryName;
    @SerializedName(value = "CountryCode")
    public String countryCode;
    @SerializedName(value = "CapitalName")
    private String capitalName;
    @SerializedName(value = "CapitalLatitude")
    public double capitalLatitude;
    @SerializedName(value = "CapitalLongitude")
    public double capitalLongitude;
    @SerializedName(value = "server")
    @Expose
    public List<Server> servers = null;
    /**
     * Local state with no JSON key; only the constructor below sets selected.
     */
    public boolean selected = false, favorite = false;

    /**
     * Builds an entry from a name alone and marks it selected; every decoded field keeps its
     * default, and servers stays null.
     */
    public Country(String name) {
        this.name = name;
        selected = true;
    }

    @Override
    public final int getViewType() {
        return 1;
    }
}
