package com.wellarel.api.webapi;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the Base64 secrets shared with the servers into HmacSHA256 keys.
 */
public class KeyUtil 
{
    public static final String ALGORITHM = "HmacSHA256";

    /**
     * Decodes a Base64 secret into a key. A secret that is not Base64 (such as a product's key
     * placeholder) is taken as its UTF-8 bytes, as any bytes make an HMAC key.
     *
     * @param key Base64 text of the secret, or null
     * @return the key, or null for a null secret
     */
    public static Key decode(String key) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException 
    {
        // A null secret gives no key, and sign() then adds neither id nor signature.
        if (key == null) 
        {
            return null;
        }
        try 
        {
            // Whitespace around a Base64 secret is trimmed before it is decoded.
            return new SecretKeySpec(Base64.getDecoder().decode(key.trim()), ALGORITHM);
        } 
        catch (IllegalArgumentException e) 
        {
            // This fallback uses the untrimmed text, so whitespace around a non-Base64 secret
            // becomes part of the key.
            return new SecretKeySpec(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), ALGORITHM);
        }
    }

    /**
     * Creates a new random secret, Base64 encoded.
     *
     * @return new secret
     */
    public static String generateKey() throws NoSuchAlgorithmException 
    {
        // The key size is the KeyGenerator default for HmacSHA256.
        return Base64.getEncoder().encodeToString(KeyGenerator.getInstance(ALGORITHM).generateKey().getEncoded());
    }
}
