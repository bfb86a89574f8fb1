/*
 * Runs the licence manager against a local HttpServer that checks each request's HMAC-SHA256
 * signature and answers with a refusal. refuse records the request URI and parameters in fields
 * that param and sign read, so a test can inspect what was sent after its call returns. Signed
 * requests get an error XML picked by the action, and unsigned ones get an empty 403. Two tests
 * instead store proxy settings under a temporary preferences root.
 */
package com.wellarel.api.license.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellarel.api.license.activation.xml.CheckKeyResponse;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.LicenseException;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.proxy.IProxyInfo;
import com.wellarel.commons.proxy.ProxyConfig;
import com.wellarel.commons.proxy.ProxyTest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The activation calls against a local licence server that checks each signature and refuses.
 */
public class ActivationClientTest {

    /**
     * Base64 text that sign decodes back into the HMAC key; the client gets the same strings, so
     * both sides sign with identical keys.
     */
    private static final String APP_SECRET = Base64.getEncoder().encodeToString("app-secret".getBytes());
    private static final String ACTIVATION_SECRET = Base64.getEncoder().encodeToString("activation-secret".getBytes());

    private HttpServer server;
    private List<NameValuePair> received;
    private URI requested;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free loopback port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/activation", this::refuse);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void refuse(HttpExchange exchange) throws IOException {
        requested = exchange.getRequestURI();
        // Without a raw query, the form-encoded body is parsed instead. parse decodes the values
        // either way, so the signature is checked over decoded text.
        String query = exchange.getRequestURI().getRawQuery();
        received = new ArrayList<NameValuePair>(URLEncodedUtils.parse(query == null
                ? IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8) : query, StandardCharsets.UTF_8));
        // Requests that carry appId are checked with the application secret, and all others with
        // the activation secret.
        String secret = param("appId") != null ? APP_SECRET : ACTIVATION_SECRET;
        boolean signed = param("signature") != null && param("signature").equals(sign(secret));
        String answer = !signed ? null : "check-key".equals(param("action"))
                ? "<checkKeyResponse><error>Unknown key</error></checkKeyResponse>"
                : "<seatActivationResponse><errorMsg>Seat revoked</errorMsg></seatActivationResponse>";
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(signed ? 200 : 403, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String param(String name) {
        // Gives the first value of the name, or null when the last request lacked it.
        return received.stream().filter(p -> p.getName().equals(name)).map(NameValuePair::getValue).findFirst().orElse(null);
    }

    private String sign(String secret) {
        // Drops signature, sorts the rest by name and joins name=value pairs with &:
        // action=check-key and appId=X give "action=check-key&appId=X". A client that builds the
        // string any other way gets 403 on every call.
        String canonical = received.stream().filter(p -> !p.getName().equals("signature"))
                .sorted(Comparator.comparing(NameValuePair::getName)).map(p -> p.getName() + "=" + p.getValue())
                .collect(Collectors.joining("&"));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(secret), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The manager is a shared instance, so each test points it again at this test's port.
     */
    private LicenseManager manager() throws Exception {
        LicenseManager manager = LicenseManager.getInstance();
        manager.initialize("http://127.0.0.1:" + server.getAddress().getPort() + "/", Product.FASTDRAW, APP_SECRET);
        return manager;
    }

    @Test
    public void checkKeySendsSignedRequestAndGetsTheRefusal() throws Exception {
        CheckKeyResponse response = manager().checkKey("ABCD-1234", Sport.BASKETBALL);

        assertEquals("FastDraw", param("appId"));
        assertEquals("ABCD-1234", param("activationKey"));
        assertEquals("BASKETBALL", param("sport"));
        // The null key and the error text show that the client read the refusal body.
        assertNull(response.getKey());
        assertEquals("Unknown key", response.getError());
    }

    @Test
    public void refusedRefreshBecomesTheCustomerMessage() throws Exception {
        try {
            manager().refreshActivation("act-1", Sport.BASKETBALL, "Office", "machine-1", ACTIVATION_SECRET, "1.0");
            fail("a refused refresh must not pass");
        } catch (LicenseException e) {
            assertEquals("act-1", param("activationId"));
            // The errorMsg of the seat answer becomes the exception's customer message.
            assertEquals("Seat revoked", e.getCustomerMessage());
        }
    }

    @Test
    public void serverTestGoesThroughTheStoredProxy() throws Exception {
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        IProxyInfo proxy = ProxyConfig.getProxyInfo();
        proxy.setProxyHost("127.0.0.1");
        // The local server itself is the proxy, so a request for any host arrives at it.
        proxy.setProxyPort(Integer.toString(server.getAddress().getPort()));
        proxy.save();
        try {
            // the start puts the stored settings in force before the licence manager connects
            ProxyTest.TestServerConnection();
            LicenseManager manager = LicenseManager.getInstance();
            manager.initialize("http://licence.test/", Product.FASTDRAW, APP_SECRET);
            manager.testConnection();
            // licence.test is never looked up: the request reaches the proxy with the full URI,
            // and the host in that URI shows it went through the proxy.
            assertEquals("licence.test", requested.getHost());
            assertEquals("status-check", param("action"));
        } finally {
            // delete empties the host first, so applyProxySettings then clears the proxy
            // properties for later tests.
            proxy.delete();
            proxy.applyProxySettings();
        }
    }

    @Test
    public void storedProxyPasswordIsEncryptedAndReadBack() throws Exception {
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        Preferences stored = Preferences.userNodeForPackage(ProxyConfig.class);
        IProxyInfo proxy = ProxyConfig.getProxyInfo();
        try {
            stored.put("http.proxyPassword", "plain-secret");
            // A plain value stored directly reads back unchanged, because decrypting it fails.
            assertEquals("plain-secret", ProxyConfig.getProxyInfo().getProxyPassword());
            proxy.setProxyPassword("proxy-secret");
            proxy.save();
            // The stored text no longer holds the password, yet a fresh instance decrypts it back.
            assertFalse(stored.get("http.proxyPassword", "").contains("proxy-secret"));
            assertEquals("proxy-secret", ProxyConfig.getProxyInfo().getProxyPassword());
        } finally {
            proxy.delete();
        }
    }
}
