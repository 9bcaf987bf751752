// Stand-in for the ThinCloud SDK (not served): confirms a new account with its code, or asks for the code again.
package co.welvevio.thincloud.tcsdk.thincloud.models;

public class VerifyUser {
    private String username;
    private String confirmationCode;
    private String clientId;

    public VerifyUser username(String username) { this.username = username; return this; }

    public VerifyUser confirmationCode(String confirmationCode) { this.confirmationCode = confirmationCode; return this; }

    public VerifyUser clientId(String clientId) { this.clientId = clientId; return this; }
}
