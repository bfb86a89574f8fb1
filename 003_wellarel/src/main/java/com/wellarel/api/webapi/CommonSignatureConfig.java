package com.wellarel.api.webapi;

import java.security.Key;

/**
 * Supplies default names for the signature and application id parameters and the HmacSHA256
 * algorithm. Subclasses provide the key and the application id value.
 */
public abstract class CommonSignatureConfig implements SignatureConfig 
{

    /**
     * Message authentication code algorithm.
     */
    public static final String SIGNATURE_ALGORITHM = "HmacSHA256";

    /**
     * The name of the authorization signature as a query-param or Http header.
     */
    public static final String SIGNATURE_PARAM = "signature";

    /**
     * The application ID parameter name.
     */
    public static final String APP_ID_PARAM = "appId";

    /**
     * Returns the secret key.
     * @return secret key
     */
    public abstract Key getKey();
    
    /**
     * Returns the algorithm, defaulting to HmacSHA256.
     * @return signature creation algorithm
     */
    public String getAlgorithm() 
    {
        // Subclasses may override this; the key returned by getKey must suit whichever algorithm
        // is returned.
        return SIGNATURE_ALGORITHM;
    }

    /**
     * Returns the name of the WELLAREL signature header or query parameter,
     * The default implement returns CommonSignatureConfig.SIGNATURE_PARAM.
     * @return signature parameter name
     */
    public String getSignatureName() {
        return SIGNATURE_PARAM;
    }

    /**
     * Returns the WELLAREL id parameter name.
     * The default implementation returns CommonSignatureConfig.APP_ID_PARAM.
     * @return appId parameter name
     */
    public String getIdParameterName() 
    {
        return APP_ID_PARAM;
    }

    /**
     * Returns the WELLAREL id parameter value.
     * @return appId parameter value
     */
    public abstract String getIdParameterValue();

}
