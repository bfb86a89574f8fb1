package com.wellarel.fastscout.oauth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An OAuth 2 access token as the token endpoint returns it:
 * { "access_token": "...", "token_type": "Bearer", "expires_in": 3600 }
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuthToken {

    @JsonProperty("access_token")
    private String accessToken;

    /**
     * Stays "Bearer" when the response has no token_type.
     */
    @JsonProperty("token_type")
    private String tokenType = "Bearer";

    /**
     * In seconds; 0 when the response has no expires_in.
     */
    @JsonProperty("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * @return the value of an Authorization header, such as "Bearer abc"
     */
    public String getOAuthTokenString() {
        // Uses token_type as the server sent it.
        return tokenType + " " + accessToken;
    }
}
