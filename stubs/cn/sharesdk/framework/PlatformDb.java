/*
 * Stand-in for ShareSDK's PlatformDb (the authorized user's data). Only the members the app calls.
 * Nothing is ever authorized here, so every value is null.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;
    private String token;
    private String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
