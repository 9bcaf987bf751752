/*
 * Reports a change in a single light's brightness as a mesh event whose type is a string. The
 * caller builds it with the node, fills the present and target lightness and the remaining
 * transition time through setters that return the same instance, and readers use the getters.
 * Every value stays at zero until its setter runs.
 */
package com.evbenia.meshenginelib.telinkbase.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telink.ble.mesh.foundation.Event;

/**
 * 灯的亮度(单控)的变化的事件
 */
public class NodeBrightnessStatusChangeEvent extends Event<String> implements Parcelable {

    /**
     * Type string meant to be passed as eventType; the constructor stores whatever string it is
     * given without checking it.
     */
    public static final String EVENT_TYPE_BRIGHTNESS_STATUS_CHANGED =
            "com.evbenia.meshengine.EVENT_TYPE_BRIGHTNESS_STATUS_CHANGED";

    /**
     * Node whose brightness changed; it is set only by the public constructor and never replaced.
     */
    private NodeInfo nodeInfo;

    private int presentLightness = 0;
    private int targetLightness = 0;
    private int remainingTime = 0;
    /**
     * Constructor.
     *
     * @param sender    the event sender
     * @param eventType the event type
     */
    public NodeBrightnessStatusChangeEvent(Object sender, String eventType, NodeInfo nodeInfo) {
        super(sender, eventType);
        this.nodeInfo = nodeInfo;
    }

    /**
     * Stores present and target together so one call records the whole transition, and returns
     * this so calls chain, e.g. setLightness(40, 80).setRemainingTime(5).
     */
    public NodeBrightnessStatusChangeEvent setLightness(int presentLightness, int targetLightness) {
        this.presentLightness = presentLightness;
        this.targetLightness = targetLightness;
        return this;
    }

    public NodeBrightnessStatusChangeEvent setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
        return this;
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

    protected NodeBrightnessStatusChangeEvent(Parcel in) {
    }

    /**
     * Android's Parcelable contract uses this factory to rebuild single instances through the
     * Parcel constructor and to size arrays.
     */
    public static final Creator<NodeBrightnessStatusChangeEvent> CREATOR = new Creator<NodeBrightnessStatusChangeEvent>() {
        @Override
        public NodeBrightnessStatusChangeEvent createFromParcel(Parcel in) {
            return new NodeBrightnessStatusChangeEvent(in);
        }

        @Override
        public NodeBrightnessStatusChangeEvent[] newArray(int size) {
            return new NodeBrightnessStatusChangeEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
