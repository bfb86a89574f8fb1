package com.wellarel.api.content;

import com.wellarel.api.webapi.CommonSignatureConfig;

import java.security.Key;

/**
 * Signs content API requests with the application id and its shared key.
 */
public class ContentSignatureConfig extends CommonSignatureConfig {

    /**
     * Both fields are set only here; one config signs every content request for one application.
     */
    private String appId;
    private Key key;

    public ContentSignatureConfig(String appId, Key key) {
        this.appId = appId;
        this.key = key;
    }

    /**
     * Key used to sign each content request.
     */
    @Override
    public Key getKey() {
        return key;
    }

    /**
     * The application id goes out as the id parameter value.
     */
    @Override
    public String getIdParameterValue() {
        return appId;
    }
}
