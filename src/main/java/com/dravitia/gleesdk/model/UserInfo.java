package com.dravitia.gleesdk.model;

/**
 * A saved login record as the script side sends it.
 */
public class UserInfo {
    public String loginType;
    public String openId;
    public String token;
    public String name;
}
