// Stand-in for the ThinCloud SDK (not served): registers this app install's push token with the cloud.
package co.welvevio.thincloud.tcsdk.thincloud.models;

public class ClientRegistration {
    private String applicationName;
    private String applicationVersion;
    private String devicePlatform = "android";
    private String deviceToken;

    public ClientRegistration applicationName(String applicationName) { this.applicationName = applicationName; return this; }

    public ClientRegistration applicationVersion(String applicationVersion) { this.applicationVersion = applicationVersion; return this; }

    public ClientRegistration deviceToken(String deviceToken) { this.deviceToken = deviceToken; return this; }
}
