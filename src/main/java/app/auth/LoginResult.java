/*
 * Plain Serializable holder of one portal login reply: every field is a public String, set and
 * read directly, with no checks or defaults.
 */
package app.auth;

import java.io.Serializable;

/**
 * The fields of a login reply from the portal.
 */
public class LoginResult implements Serializable {
    public String code;
    public String info;
    public String userId;
    public String authTime;
    public String token;
    public String epgServer;
    public String vodGslbServer;
    public String liveGslbServer;
    public String areaId;
}
