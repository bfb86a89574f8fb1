package com.wellarel.api.webapi;

import java.security.Key;

/**
 * How requests are signed: the MAC algorithm and key, the name of the signature parameter and the
 * id parameter (name and value) that tells the server which key to check with.
 */
public interface SignatureConfig 
{
    /**
     * A null key makes sign() add neither the id nor the signature.
     */
    Key getKey();

    String getAlgorithm();

    String getSignatureName();

    String getIdParameterName();

    String getIdParameterValue();
}
