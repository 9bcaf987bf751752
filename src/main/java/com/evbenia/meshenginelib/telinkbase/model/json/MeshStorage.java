/*
 * Plain data tree of an exported or imported mesh network. Gson maps each field by its own name,
 * so names such as $schema and UUID are the JSON keys, and renaming a field changes the file
 * format. Addresses and keys are kept as strings. A list absent from the JSON keeps its empty
 * default.
 */
package com.evbenia.meshenginelib.telinkbase.model.json;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出/导入的网络 JSON (Bluetooth SIG mesh configuration database 格式), 由 Gson 读写
 */
public class MeshStorage {
    /**
     * Schema and version keep these defaults unless an imported file replaces them.
     */
    public String $schema = "http://json-schema.org/draft-04/schema#";
    public String version = "1.0.0";
    public String meshUUID;
    public String meshName;
    public String timestamp;
    public int ivIndex;
    public List<Provisioner> provisioners = new ArrayList<>();
    public List<NetworkKey> netKeys = new ArrayList<>();
    public List<ApplicationKey> appKeys = new ArrayList<>();
    public List<Node> nodes = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();

    public static class Provisioner {
        public String provisionerName;
        public String UUID;
        /**
         * Unicast ranges given to this provisioner, each with low and high addresses as strings.
         */
        public List<AddressRange> allocatedUnicastRange = new ArrayList<>();
    }

    public static class AddressRange {
        public String lowAddress;
        public String highAddress;
    }

    public static class NetworkKey {
        public String name;
        public int index;
        public String key;
        public int phase;
    }

    public static class ApplicationKey {
        public String name;
        public int index;
        public int boundNetKey;
        public String key;
    }

    public static class Node {
        public String UUID;
        public String name;
        public String unicastAddress;
        public String deviceKey;
        public String macAddress;
        public String productName;
        public List<Element> elements = new ArrayList<>();
    }

    public static class Element {
        public int index;
        public String location = "0000";
        public List<Model> models = new ArrayList<>();
    }

    public static class Model {
        public String modelId;
        public List<String> subscribe = new ArrayList<>();
        /**
         * subscribe holds addresses as strings, while bind holds application key indexes as
         * numbers.
         */
        public List<Integer> bind = new ArrayList<>();
    }

    public static class Group {
        public String name;
        public String address;
        public String parentAddress;
    }
}
