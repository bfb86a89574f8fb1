package com.wellarel.commons.license.xml;

import com.wellarel.commons.license.LicenseException;
import com.wellarel.commons.license.LicenseStrings;

import java.io.StringWriter;

import org.jasypt.util.text.BasicTextEncryptor;
import org.simpleframework.xml.core.Persister;

/**
 * Reads and writes the license XML. With a key the XML is encrypted with it (jasypt, password
 * based); without one it is plain XML, as licenses of the 3.0 generation were stored.
 */
public class LicenseEncoderDecoder {

    private final BasicTextEncryptor encryptor;

    public LicenseEncoderDecoder() {
        // No encryptor: plain XML both ways.
        this.encryptor = null;
    }

    public LicenseEncoderDecoder(String key) {
        this.encryptor = new BasicTextEncryptor();
        // without a key the encryptor fails at use, inside decode/encode
        if (key != null) {
            this.encryptor.setPassword(key);
        }
    }

    public License decodeLicense(String encoded) throws LicenseException {
        try {
            // A wrong key or bad XML both end as LicenseException.
            String xml = encryptor == null ? encoded : encryptor.decrypt(encoded);
            return new Persister().read(License.class, xml);
        } catch (Exception e) {
            throw new LicenseException("Couldn't decode license",
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_DECODING_LICENSE), e);
        }
    }

    public String encodeLicense(License license) throws LicenseException {
        try {
            StringWriter xml = new StringWriter();
            new Persister().write(license, xml);
            // jasypt salts each encryption at random, so encoding the same license twice gives
            // different strings. Compare decoded licenses instead.
            return encryptor == null ? xml.toString() : encryptor.encrypt(xml.toString());
        } catch (Exception e) {
            throw new LicenseException("Couldn't encode license",
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_DECODING_LICENSE), e);
        }
    }
}
