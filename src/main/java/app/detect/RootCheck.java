package app.detect;

import app.lanlatia.SystemProps;

public class RootCheck {

    /**
     * The su binary's path as the shell finds it, or "" when there is none.
     */
    public static String getSuPath() {
        String path = SystemProps.execShell("which su");
        return path == null ? "" : path.trim();
    }
}
