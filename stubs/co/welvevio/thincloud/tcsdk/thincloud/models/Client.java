// Stand-in for the ThinCloud SDK (not served): a registered push client.
package co.welvevio.thincloud.tcsdk.thincloud.models;

public class Client {
    private String clientId;
    private String deviceToken;

    public String clientId() { return clientId; }

    public String deviceToken() { return deviceToken; }
}
