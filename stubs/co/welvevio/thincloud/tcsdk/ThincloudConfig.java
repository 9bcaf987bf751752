// Stand-in for the ThinCloud SDK (not served): the SDK's settings, as the app sets them at start.
package co.welvevio.thincloud.tcsdk;

import java.util.HashSet;
import java.util.Set;

public class ThincloudConfig {
    private String appName;
    private String appVersion;
    private String apiKey;
    private String clientId;
    private String instanceName;
    private String fcmTopic;
    private boolean useJobScheduler;
    private final Set<String> commandsToIgnore = new HashSet<>();

    public ThincloudConfig appName(String appName) { this.appName = appName; return this; }

    public ThincloudConfig appVersion(String appVersion) { this.appVersion = appVersion; return this; }

    public ThincloudConfig apiKey(String apiKey) { this.apiKey = apiKey; return this; }

    public ThincloudConfig clientId(String clientId) { this.clientId = clientId; return this; }

    public ThincloudConfig instanceName(String instanceName) { this.instanceName = instanceName; return this; }

    public ThincloudConfig fcmTopic(String fcmTopic) { this.fcmTopic = fcmTopic; return this; }

    public ThincloudConfig useJobScheduler(boolean useJobScheduler) { this.useJobScheduler = useJobScheduler; return this; }

    /** Names of commands the command queue acknowledges without handing them to the handler. */
    public Set<String> commandsToIgnore() { return commandsToIgnore; }

    /** True when the values the SDK needs to reach its cloud instance are all set. */
    public boolean validate() {
        return notEmpty(appName) && notEmpty(apiKey) && notEmpty(clientId) && notEmpty(instanceName);
    }

    String appName() { return appName; }

    String appVersion() { return appVersion; }

    String clientId() { return clientId; }

    public boolean useJobScheduler() { return useJobScheduler; }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
