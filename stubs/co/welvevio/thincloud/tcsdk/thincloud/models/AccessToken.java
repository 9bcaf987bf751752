// Stand-in for the ThinCloud SDK (not served): the tokens a sign-in returns, as the cloud stand-in sends them.
package co.welvevio.thincloud.tcsdk.thincloud.models;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("access_token") private String access;
    @SerializedName("id_token") private String id;

    public String access() { return access; }

    public String id() { return id; }
}
