package com.evbenia.meshenginelib.telinkbase.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络中的一个节点: 名称, 地址, 支持的模型和订阅的分组
 */
public class NodeInfo implements Serializable {
    public String name;
    public int meshAddress;
    public byte[] deviceUUID;
    public byte[] deviceKey;
    public String macAddress;
    /**
     * 设备广播的产品名称 (Telink 设备以 "T-" 开头)
     */
    public String bleName;
    /**
     * 网络密钥的 key refresh phase, 0 为正常
     */
    public int netKeyPhase = 0;
    /**
     * SIG model id
     */
    public List<Integer> models = new ArrayList<>();
    /**
     * 订阅的分组地址
     */
    public List<Integer> subList = new ArrayList<>();
    /**
     * 最近一次消息是否有应答
     */
    public transient boolean online;
}
