/*
 * Serializable holder for the fields RequestAuthDataTask parses from the portal reply.
 */
package app.auth;

import java.io.Serializable;

public class AuthInfo implements Serializable {
    public String code;
    public String info;
    public String userId;
    public String activateTime;
    public String token;
}
