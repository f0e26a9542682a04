// Stand-in for Nokia's com.nokia.mid.ui.DeviceControl (the phone's backlight), which MicroEmulator
// lacks; only setLights, which DeviceLight calls. It prints the level it is given.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
        System.out.println("Nokia light " + num + " level " + level);
    }
}
