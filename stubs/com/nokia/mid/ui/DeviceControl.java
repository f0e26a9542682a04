// Stand-in for Nokia's com.nokia.mid.ui.DeviceControl (the phone's backlight), which MicroEmulator
// lacks; only setLights, which DeviceLight calls. It records and prints the level it is given.
package com.nokia.mid.ui;

public class DeviceControl {
    /** The last level set for each light number (0 is the display backlight). */
    public static final int[] lights = new int[4];

    public static void setLights(int num, int level) {
        lights[num] = level;
        System.out.println("Nokia light " + num + " level " + level);
    }
}
