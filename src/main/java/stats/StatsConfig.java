package stats;

/**
 * The environment and version that statistics are reported under.
 */
public class StatsConfig {
    public static int environment;
    public static String version;

    public static void setEnvironment(int environment) {
        StatsConfig.environment = environment;
    }

    public static void setVersion(String version) {
        StatsConfig.version = version;
    }
}
