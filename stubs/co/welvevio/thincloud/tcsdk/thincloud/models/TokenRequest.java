// Stand-in for the ThinCloud SDK (not served): a sign-in (password grant) request.
package co.welvevio.thincloud.tcsdk.thincloud.models;

public class TokenRequest {
    private String clientId;
    private String username;
    private String password;

    public TokenRequest clientId(String clientId) { this.clientId = clientId; return this; }

    public TokenRequest username(String username) { this.username = username; return this; }

    public TokenRequest password(String password) { this.password = password; return this; }
}
