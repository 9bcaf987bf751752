/*
 * Serializable state of one mesh network. The phone's address starts at 0x0001 and the next new
 * node's at 0x0002, and both node and group lists start empty.
 */
package com.evbenia.meshenginelib.telinkbase.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个 mesh 网络: 密钥, 节点和分组
 */
public class MeshInfo implements Serializable {
    public String name;
    public String provisionerName;
    public String meshUUID;
    public byte[] networkKey;
    public byte[] appKey;
    public int ivIndex = 0;
    public int sequenceNumber = 0;
    /**
     * 手机 (provisioner) 的地址
     */
    public int localAddress = 0x0001;
    /**
     * 下一个分配给新节点的地址
     */
    public int provisionIndex = 0x0002;
    public List<NodeInfo> nodes = new ArrayList<>();
    public List<GroupInfo> groups = new ArrayList<>();
}
