/*
 * Serializable holder for one group or scene: its name, mesh address, parent scene index and
 * whether it is currently selected.
 */
package com.evbenia.meshenginelib.telinkbase.model;

import java.io.Serializable;

/**
 * 对应的group(或scene), 对应的地址等信息
 */
public class GroupInfo implements Serializable {
    public String name;
    public int address;
    /**
     * 对应父级scene的序列号(u8)
     */
    public int parent = 0;
    public boolean selected = false;
}
