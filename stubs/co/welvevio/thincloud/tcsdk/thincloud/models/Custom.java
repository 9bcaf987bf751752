// Stand-in for the ThinCloud SDK (not served): a user's custom fields (the cloud copy of the mesh network's version and name).
package co.welvevio.thincloud.tcsdk.thincloud.models;

public class Custom {
    private Integer networkJsonVersion;
    private String networkJsonName;
    private String networkJson;

    public int networkJsonVersion() { return networkJsonVersion == null ? 0 : networkJsonVersion; }

    public Custom networkJsonVersion(int networkJsonVersion) { this.networkJsonVersion = networkJsonVersion; return this; }

    public String networkJsonName() { return networkJsonName; }

    public Custom networkJsonName(String networkJsonName) { this.networkJsonName = networkJsonName; return this; }

    public String networkJson() { return networkJson; }

    public Custom networkJson(String networkJson) { this.networkJson = networkJson; return this; }
}
