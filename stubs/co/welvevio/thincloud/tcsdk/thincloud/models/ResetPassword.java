// Stand-in for the ThinCloud SDK (not served): the forgot-password request and its verification.
package co.welvevio.thincloud.tcsdk.thincloud.models;

public class ResetPassword {
    private String username;
    private String password;
    private String confirmationCode;
    private String clientId;

    public ResetPassword username(String username) { this.username = username; return this; }

    public ResetPassword password(String password) { this.password = password; return this; }

    public ResetPassword confirmationCode(String confirmationCode) { this.confirmationCode = confirmationCode; return this; }

    public ResetPassword clientId(String clientId) { this.clientId = clientId; return this; }
}
