// Stand-in for Siemens' com.siemens.mp.game.Light (the phone's backlight), which MicroEmulator
// lacks; only setLightOn/setLightOff, which DeviceLight calls. It records and prints the state.
package com.siemens.mp.game;

public class Light {
    /** Whether the backlight was last switched on. */
    public static boolean on;

    public static void setLightOn() {
        on = true;
        System.out.println("Siemens light on");
    }

    public static void setLightOff() {
        on = false;
        System.out.println("Siemens light off");
    }
}
