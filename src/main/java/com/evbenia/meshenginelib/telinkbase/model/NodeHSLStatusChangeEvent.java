/*
 * Reports a change in a light's HSL colour state as a mesh event whose type is a string. The
 * caller builds it with the node, then sets hue, saturation, lightness and remaining time in one
 * chained call that returns the same instance. Readers use the getters. Any field stays zero until
 * setHSL runs.
 */
package com.evbenia.meshenginelib.telinkbase.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telink.ble.mesh.foundation.Event;

/**
 * 灯的hsl状态的变化的事件
 */
public class NodeHSLStatusChangeEvent extends Event<String> implements Parcelable {

    /**
     * Type string meant to be passed as eventType; it is not checked against the constructor
     * argument.
     */
    public static final String EVENT_TYPE_HSL_STATUS_CHANGED =
            "com.evbenia.meshengine.EVENT_TYPE_HSL_STATUS_CHANGED";

    private NodeInfo nodeInfo;

    /**
     * Unlike the brightness and CTL events, this event keeps only one value per channel, with no
     * separate target.
     */
    private int hue = 0;
    private int saturation = 0;
    private int lightness = 0;
    private int remainingTime = 0;

    /**
     * Constructor.
     *
     * @param sender    the event sender
     * @param eventType the event type
     */
    public NodeHSLStatusChangeEvent(Object sender, String eventType, NodeInfo nodeInfo) {
        super(sender, eventType);
        this.nodeInfo = nodeInfo;
    }



    /**
     * Sets all four values in one step, so none of them can be updated alone, and returns this for
     * chaining after the constructor.
     */
    public NodeHSLStatusChangeEvent setHSL(int hue, int saturation, int lightness, int remainingTime) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
        this.remainingTime = remainingTime;
        return this;
    }


    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public int getHue() {
        return hue;
    }
    public int getSaturation() {
        return saturation;
    }
    public int getLightness() {
        return lightness;
    }
    public int getRemainingTime(){
        return remainingTime;
    }


    protected NodeHSLStatusChangeEvent(Parcel in) {
    }

    /**
     * Android's Parcelable contract uses this factory to rebuild instances through the Parcel
     * constructor and to create arrays.
     */
    public static final Creator<NodeHSLStatusChangeEvent> CREATOR = new Creator<NodeHSLStatusChangeEvent>() {
        @Override
        public NodeHSLStatusChangeEvent createFromParcel(Parcel in) {
            return new NodeHSLStatusChangeEvent(in);
        }

        @Override
        public NodeHSLStatusChangeEvent[] newArray(int size) {
            return new NodeHSLStatusChangeEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
