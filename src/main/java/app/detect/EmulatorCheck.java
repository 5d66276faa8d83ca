/*
 * Gathers emulator signs from a kernel property, the hardware name, the build fingerprint, two
 * emulator device nodes and the sensor list into an insertion-ordered set of short labels; the
 * caller gets every label that matched rather than one verdict, and an empty set means none of the
 * five checks fired.
 */
package app.detect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import app.lanlatia.SystemProps;

/**
 * Collects traits that emulators show and real devices do not.
 */
public class EmulatorCheck {

    public static Set<String> collectEmulatorTraits(Context context) {
        Set<String> traits = new LinkedHashSet<>();
        if ("1".equals(SystemProps.getSystemProperty("ro.kernel.qemu"))) {
            traits.add("qemu");
        }
        String hardware = SystemProps.getSystemProperty("ro.hardware");
        if (hardware != null && hardware.matches(".*(goldfish|ranchu|vbox86).*")) {
            traits.add("hardware");
        }
        if (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic")) {
            traits.add("fingerprint");
        }
        if (new File("/dev/qemu_pipe").exists() || new File("/dev/socket/qemud").exists()) {
            traits.add("pipe");
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service is treated the same as a device without a light sensor.
        if (sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            traits.add("no_light_sensor");
        }
        return traits;
    }
}
