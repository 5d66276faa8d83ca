package app.config;

/**
 * The QQ session that API requests are made with.
 */
public class RequestConfig {
    public final String appId;
    public String accessToken;
    public String openId;
    /** Milliseconds since the epoch at which the access token expires; 0 when there is none. */
    public long expireTime;

    public RequestConfig(String appId) {
        this.appId = appId;
    }
}
