package entity;

/** The Qingting API access token and how long it lasts (seconds). */
public class AccessToken {
    public String accessToken = "";
    public String tokenType = "";
    public long expiresIn;
}
