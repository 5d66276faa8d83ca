// Stand-in for the device vendor's ID SDK state (a device service, not rebuilt).
package idsdk;

public class IdSdkState {
    public static boolean supported;
    public static boolean initialized;
}
