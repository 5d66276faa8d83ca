/*
 * Looks for hook frameworks in two ways: by asking the package manager for known manager packages,
 * and by searching the text of this process's memory map for framework names. Both sources add to
 * one insertion-ordered set, so a framework found both ways appears once.
 */
package app.detect;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import app.lanlatia.SystemProps;

/**
 * Finds hooking frameworks by their installed manager apps or by libraries mapped into this process.
 */
public class HookCheck {

    public static Set<String> collectHookFrameworks(Context context) {
        Set<String> frameworks = new LinkedHashSet<>();
        PackageManager packageManager = context.getPackageManager();
        if (isInstalled(packageManager, "de.robv.android.xposed.installer")) {
            frameworks.add("Xposed");
        }
        if (isInstalled(packageManager, "com.saurik.substrate")) {
            frameworks.add("Substrate");
        }
        // Lower-casing makes the substring checks case-insensitive; an unreadable map gives "" and
        // adds nothing.
        String maps = readMaps().toLowerCase(Locale.ROOT);
        if (maps.contains("xposed")) {
            frameworks.add("Xposed");
        }
        if (maps.contains("substrate")) {
            frameworks.add("Substrate");
        }
        if (maps.contains("frida")) {
            frameworks.add("Frida");
        }
        return frameworks;
    }

    private static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Any failure opening or reading the file, or a null from the reader, becomes an empty string
     * instead of an exception.
     */
    private static String readMaps() {
        try {
            byte[] maps = SystemProps.readStreamBytes(new FileInputStream(new File("/proc/self/maps")));
            return maps == null ? "" : new String(maps);
        } catch (Exception e) {
            return "";
        }
    }
}
