/*
 * Each call to getToken posts one form request and returns a fresh token; nothing is cached
 * between calls.
 */
package com.wellarel.fastscout.oauth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Gets an access token for FastScout Web from the licence server's OAuth 2 token endpoint, with
 * the activation's id and secret as client credentials.
 */
public class OAuthClient {

    public final static String TOKEN_PATH = "/oauth/token";

    public OAuthToken getToken() throws Exception {
        // The client_credentials grant needs no user sign-in, only the licence's activation id and
        // secret.
        Form form = new Form()
            .param("grant_type", "client_credentials")
            .param("client_id", License.getInstance().getActivationId())
            .param("client_secret", License.getInstance().getSecret());
        Client client = ClientBuilder.newClient();
        try {
            // The licence server's name with "/oauth/token" appended; it is expected to carry its
            // scheme.
            Response response = client.target(LicenseManager.getInstance().getServerName() + TOKEN_PATH)
                .request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.form(form));
            // The body is read before the status is checked, so a failure message can include the
            // server's reply.
            String body = response.readEntity(String.class);
            // Every status except 200 becomes an exception carrying the status code and body.
            if (response.getStatus() != 200) {
                throw new Exception("Token request failed: " + response.getStatus() + " " + body);
            }
            return new ObjectMapper().readValue(body, OAuthToken.class);
        } finally {
            // Closed on success and on every failure.
            client.close();
        }
    }
}
