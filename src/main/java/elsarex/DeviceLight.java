/*
 * Switches the screen backlight through whichever vendor light class the device has, chosen once
 * when the class loads. backend holds 0 for none, 1 for DeviceControl and 2 for Light. Every
 * public method switches on it, so with no backend all calls do nothing. brightness is saved by
 * setBrightness and reused by lightOn.
 */
package elsarex;

import com.nokia.mid.ui.DeviceControl;
import com.siemens.mp.game.Light;

public final class DeviceLight {
    public static String siemensLightClass = "com.siemens.mp.game.Light";
    public static String nokiaControlClass = "com.nokia.mid.ui.DeviceControl";

    private static int backend = detectBackend();
    private static int brightness = 100;

    /**
     * Light is tried first, so a device that has both classes uses backend 2.
     */
    private static int detectBackend() {
        int detected = 0;
        try {
            Class.forName(siemensLightClass);
            detected = 2;
        } catch (Exception noSiemens) {
            try {
                Class.forName(nokiaControlClass);
                detected = 1;
            } catch (Exception noNokia) {
            }
        }
        return detected;
    }

    public static void lightOn() {
        switch (backend) {
            case 1:
                // A saved brightness of 0 leaves the light as it is rather than switching it off.
                if (brightness > 0) {
                    DeviceControl.setLights(0, brightness);
                }
                break;
            case 2:
                Light.setLightOn();
                break;
            default:
                break;
        }
    }

    public static void lightOff() {
        switch (backend) {
            case 1:
                DeviceControl.setLights(0, 0);
                break;
            case 2:
                Light.setLightOff();
                break;
            default:
                break;
        }
    }

    public static void setBrightness(int level) {
        // Out-of-range levels such as 101 or -1 are ignored, and the saved value stays unchanged.
        if (level >= 0 && level <= 100) {
            brightness = level;
            applyBrightness(level);
        }
    }

    public static void applyBrightness(int level) {
        switch (backend) {
            case 1:
                if (level >= 0 && level <= 100) {
                    DeviceControl.setLights(0, level);
                }
                break;
            case 2:
                // This backend has only on and off, so any level from 1 to 100 turns it on.
                if (level > 0 && level <= 100) {
                    Light.setLightOn();
                } else if (level == 0) {
                    Light.setLightOff();
                }
                break;
            default:
                break;
        }
    }
}
