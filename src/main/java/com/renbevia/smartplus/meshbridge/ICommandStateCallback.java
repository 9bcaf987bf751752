/*
 * Callback contract for reporting the on/off, lightness, CTL and HSL state values of a named
 * target. Implementers receive each kind of state through its own method.
 */
package com.renbevia.smartplus.meshbridge;

public interface ICommandStateCallback {

    void onOnOffState(String name, byte state);

    void onLightnessState(String name, short current, short target, int remainingTime);

    void onCtlState(String name, short lightness, short temperature, short deltaUv, short uuid, int remainingTime);

    void onHslState(String name, short hue, short saturation, short lightness);

}
