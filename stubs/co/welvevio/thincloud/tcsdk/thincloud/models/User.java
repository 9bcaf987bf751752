// Stand-in for the ThinCloud SDK (not served): a cloud user account.
package co.welvevio.thincloud.tcsdk.thincloud.models;

public class User {
    private String userId;
    private String email;
    private String password;
    private String name;
    private Custom custom;

    public String userId() { return userId; }

    public String email() { return email; }

    public User email(String email) { this.email = email; return this; }

    public User password(String password) { this.password = password; return this; }

    public String name() { return name; }

    public User name(String name) { this.name = name; return this; }

    public Custom custom() { return custom; }

    public User custom(Custom custom) { this.custom = custom; return this; }
}
