// Stands in for the Facebook Android SDK 3.x class com.facebook.AccessToken (called members only): a token string
// and its expiration date.
package com.facebook;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public final class AccessToken implements Serializable {
    private final String token;
    private final Date expires;

    private AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    /** The SDK's lastRefreshTime, accessTokenSource and permissions are not kept by the stand-in. */
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime, Object accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, expirationTime);
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
