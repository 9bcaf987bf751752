/*
 * Reports a change in a light's CTL state, meaning colour temperature and lightness, as a mesh
 * event whose type is a string. The caller builds it with the node, then fills the present and
 * target temperature, the present and target lightness and the remaining time through chained
 * setters, each of which returns the same instance. Readers get the values back through the
 * getters. Any value whose setter is never called stays zero, so a consumer cannot tell an unset
 * value from a real zero.
 */
package com.evbenia.meshenginelib.telinkbase.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telink.ble.mesh.foundation.Event;

/**
 * 灯的ctl状态的变化的事件
 */
public class NodeCTLStatusChangeEvent extends Event<String> implements Parcelable {

    /**
     * Type string meant to be passed as eventType when this event is built; the constructor does
     * not compare it with this constant.
     */
    public static final String EVENT_TYPE_CTL_STATUS_CHANGED =
            "com.evbenia.meshengine.EVENT_TYPE_CTL_STATUS_CHANGED";

    /**
     * Node whose CTL state changed; it is assigned only in the public constructor.
     */
    private NodeInfo nodeInfo;

    /**
     * Temperature and lightness are each kept as a present and target pair, so a transition can be
     * described, e.g. present 3000 moving to target 5000.
     */
    private int presentTemp = 0;
    private int targetTemp = 0;
    private int presentLightness = 0;
    private int targetLightness = 0;
    private int remainingTime = 0;

    /**
     * Constructor.
     *
     * @param sender    the event sender
     * @param eventType the event type
     */
    public NodeCTLStatusChangeEvent(Object sender, String eventType, NodeInfo nodeInfo) {
        super(sender, eventType);
        this.nodeInfo = nodeInfo;
    }


    /**
     * Sets both temperature values at once and returns this, so it can be chained with
     * setLightness and setRemainingTime in any order.
     */
    public NodeCTLStatusChangeEvent setTemp(int presentTemp, int targetTemp) {
        this.presentTemp = presentTemp;
        this.targetTemp = targetTemp;
        return this;
    }

    public NodeCTLStatusChangeEvent setLightness(int presentLightness, int targetLightness) {
        this.presentLightness = presentLightness;
        this.targetLightness = targetLightness;
        return this;
    }

    public NodeCTLStatusChangeEvent setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
        return this;
    }

    public int getPresentTemp() {
        return presentTemp;
    }

    public int getTargetTemp() {
        return targetTemp;
    }

    public int getPresentLightness() {
        return presentLightness;
    }

    public int getTargetLightness() {
        return targetLightness;
    }

    public int getRemainingTime() {
        return remainingTime;
    }



    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    protected NodeCTLStatusChangeEvent(Parcel in) {
    }

    /**
     * Android's Parcelable contract uses this factory to recreate events through the Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Creator<NodeCTLStatusChangeEvent> CREATOR = new Creator<NodeCTLStatusChangeEvent>() {
        @Override
        public NodeCTLStatusChangeEvent createFromParcel(Parcel in) {
            return new NodeCTLStatusChangeEvent(in);
        }

        @Override
        public NodeCTLStatusChangeEvent[] newArray(int size) {
            return new NodeCTLStatusChangeEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals to Android that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
