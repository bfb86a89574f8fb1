/*
 * Gives tests a licence state without a real licence server. It starts a StubServer on a free port
 * with a fresh data directory and initialises LicenseManager against it with a generated key. It
 * then inits the License singleton for FastDraw 1.0 basketball and, through reflection, fills its
 * private licenseData with an ADVANCED licence. That licence's user has a validated e-mail
 * contact, and the same e-mail is marked validated on the server. setLicence can be called again
 * to switch activation id and e-mail; stop shuts the server.
 */
package com.wellarel.fastdraw;

import com.wellarel.api.identity.xml.UserContactDetails;
import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.stubs.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;

import org.simpleframework.xml.core.Persister;

/**
 * Starts the local stand-in server in-process, points the licence manager at it and gives the existing
 * License object, in memory, the state the licence server would have given an ADVANCED seat whose e-mail is validated.
 */
public class StandIn {
    /**
     * Public so tests can build other URLs on its port, such as the update server address.
     */
    public final StubServer server;
    public final String url;

    public StandIn() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile();
        server = new StubServer(0, data);
        url = "http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/";
        // The manager is pointed at this server before the License is initialised and filled, so
        // licence calls made later go to the local server.
        LicenseManager.getInstance().initialize(url, Product.FASTDRAW, KeyUtil.generateKey());
        License.getInstance().init(Product.FASTDRAW, null, "1.0", Sport.BASKETBALL);
        setLicence("activation-1", "coach@team.example");
    }

    public void setLicence(String activationId, String email) throws Exception {
        // Written in full because the simple name License already refers to the imported
        // com.wellarel.commons.license.License.
        com.wellarel.commons.license.xml.License data = new com.wellarel.commons.license.xml.License();
        set(data, "activationId", activationId);
        set(data, "email", email);
        set(data, "secret", KeyUtil.generateKey());
        set(data, "salesForceId", "test");
        set(data, "productLevel", ProductLevel.ADVANCED);
        UserDetails user = new UserDetails(activationId, "Coach", "Pat", "Coach", true, true, new Date(), new Date(), "test");
        // the licence names the e-mail as validated, as the vendor's server knows it
        user.getContacts().add(new Persister().read(UserContactDetails.class, "<contact contactId='1' type='Email' isValidated='true'>"
                + "<property name='email'>" + email + "</property></contact>"));
        // The server's record of validated e-mails is keyed by the same address as the contact, so
        // the client and the server agree.
        server.setValidated(email);
        set(data, "user", user);
        set(License.getInstance(), "licenseData", new LicenseWrapper(data));
    }

    /**
     * getDeclaredField sees only fields declared on the target's own runtime class, not inherited
     * ones. A renamed field fails here with NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public void stop() {
        server.stop();
    }
}
