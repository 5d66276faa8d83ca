package app.host;

public class ApiHost {

    /**
     * QQ's open API, unless the system property api.host points elsewhere.
     */
    public static String getBaseUrl() {
        return System.getProperty("api.host", "https://graph.qq.com/");
    }
}
