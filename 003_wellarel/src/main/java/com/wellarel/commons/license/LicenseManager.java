package com.wellarel.commons.license;

import com.wellarel.api.license.activation.ActivationClient;
import com.wellarel.api.license.activation.xml.CheckKeyResponse;
import com.wellarel.api.license.activation.xml.SeatActivationResponse;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.xml.LicenseEncoderDecoder;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.commons.util.BrowserLauncher;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.http.client.HttpResponseException;

/**
 * Singleton class for managing seat activation with the license server and encoding/decoding of
 * licenses. Call <code>initialize(...)</code> before using the server-related methods; otherwise
 * they throw a <code>LicenseException</code>.
 */
public class LicenseManager {

    // default license server
    public static final String DEFAULT_LICENSE_SERVER = "https://license-server.example/";
    /**
     * Used as the initial support server until setSupportServerName replaces it.
     */
    public static final String DEFAULT_SUPPORT_SERVER = "https://support-server.example/";

    // Singleton instance
    private static LicenseManager instance = null;

    // actual server name
    private String serverName = DEFAULT_LICENSE_SERVER;

    // support server, for support reporting
    private String supportServerName = DEFAULT_SUPPORT_SERVER;

    // product to use
    private Product product = null;

    /**
     * Stays null until initialize runs with a non-null server name; every server method checks
     * this first.
     */
    private ActivationClient serverClient = null;

    // whether this is a new install
    private boolean isNewInstall = true;

    /**
     * The code to assume indicates to the Activation Server that the local system is trialling the
     * app for free.
     */
    public static String TRIALCODE = "<<FMT-TRIAL>>";

    /**
     * Local time can be this many milliseconds out of sync with server before we give warning.
     */
    public static final long TIME_MARGIN = 1000 * 60 * 3;

    /**
     * NOTE: constructor is private and does nothing; caller must call
     * <code>initialize(...)</code> before use. Use <code>getInstance()</code> method to return
     * singleton instance.
     * 
     * @see #getInstance()
     */
    private LicenseManager() {
    }

    /**
     * Static method for returning the singleton instance.
     * 
     * @return <code>LicenseManager</code> singleton instance
     */
    public static synchronized LicenseManager getInstance() {
        // Created lazily under the class lock, so concurrent first calls still share one instance.
        if (instance == null)
            instance = new LicenseManager();

        return instance;
    }

    /**
     * Initialize this <code>LicenselManager</code> instance. This must be called as soon after
     * instantiation as possible.
     * 
     * @param serverName the license server to use, or null to keep the current one
     * @param product the current product
     * @param secretKey the secret key to use when connecting to server
     * @throws GeneralSecurityException
     */
    public void initialize(String serverName, Product product, String secretKey) throws GeneralSecurityException {
        // The product is stored before the null check on the server name, and product.getName() is
        // read only when a client is built, so a null product fails there.
        this.product = product;

        // Passing null keeps the current server name, which starts as DEFAULT_LICENSE_SERVER.
        if (serverName != null) {
            this.serverName = serverName;
        }

        // The client is rebuilt only when a server name is known; otherwise serverClient stays as
        // it was.
        if (this.serverName != null) {
            this.serverClient = new ActivationClient(this.serverName, product.getName(), secretKey);
        }
    }

    /**
     * Recreate the activation client with the current server name and the existing client's app ID
     * and key.
     */
    void reinitializeClient() throws GeneralSecurityException {
        // Needs an existing client, since the app ID and key are read from it; before initialize
        // this throws NullPointerException.
        this.serverClient = new ActivationClient(this.serverName, this.serverClient.getAppId(),
                this.serverClient.getKey());
    }

    /**
     * @return the product
     */
    public Product getProduct() {
        return this.product;
    }

    /**
     * Activate the seat with the contacted server using the activation code.
     * 
     * @param activationKey the activation or upgrade key; or the inner value
     *        {@link LicenseManager#TRIALCODE} to activate in trial mode
     * @param userId
     * @param password
     * @param productVersion
     * @param sport
     * @param machineName user-friendly name of computer
     * @param machineId unique ID of activated machine
     * @param secretKey a key used to protect the secrecy of the locally stored secret, such as an
     *        activation hash.
     * @return the <code>SeatActivationResponse</code> returned by the server
     * @throws LicenseException if the manager is not configured or the server is unreachable
     * @throws IOException communication error with the server
     */
    public synchronized SeatActivationResponse activateSeat(String activationKey, String userId, String password,
            String productVersion, Sport sport, String machineName, String machineId, String secretKey)
            throws LicenseException, IOException {
        // Guards against use before initialize, with a message the user can show to support.
        if (this.serverClient == null)
            throw new LicenseException(LicenseStrings.getString(LicenseStrings.LICENSEMANAGER_NOT_CONFIGURED),
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_OCCURRED_PLEASE_CONTACT_SUPPORT_2));

        // add new activation code/seat combo
        SeatActivationResponse response = this.serverClient.activateSeat(activationKey, userId, password,
                productVersion, sport, machineName, machineId, LicenseUtilities.getOSName(),
                LicenseUtilities.getOSVersion(), LicenseUtilities.getScreenResolutionX(),
                LicenseUtilities.getScreenResolutionY(), LicenseUtilities.getScreenDpi(), secretKey, Locale.getDefault()
                        .toString());

        // A null response means the server gave no answer, so it is reported as unreachable,
        // naming the configured server.
        if (response == null)
            throw new LicenseException("Licensing Server Unreachable.", MessageFormat.format(
                    LicenseStrings.getString(LicenseStrings.THE_LICENSING_SERVER_IS_UNREACHABLE), this.serverName));

        return response;
    }

    /**
     * Check the given key with the contacted server.
     * 
     * @param activationKey the key to check
     * @param sport
     * @return the server's <code>CheckKeyResponse</code>
     * @throws LicenseException if the manager is not configured
     * @throws IOException communication error with the server
     */
    public synchronized CheckKeyResponse checkKey(String activationKey, Sport sport) throws LicenseException,
            IOException {
        if (this.serverClient == null)
            throw new LicenseException(LicenseStrings.getString(LicenseStrings.LICENSEMANAGER_NOT_CONFIGURED),
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_OCCURRED_PLEASE_CONTACT_SUPPORT_2));

        return this.serverClient.checkKey(activationKey, sport);
    }

    /**
     * Remove the given activation ID/secret from the contacted server.
     * 
     * @param activationId the activation ID to remove
     * @param sport the platform and workload for the seat
     * @param machineId unique ID of activated machine
     * @param activationSecret the secret code to authenticate with server
     * 
     * @throws LicenseException
     */
    public synchronized void deactivateSeat(String activationId, Sport sport, String machineId, String activationSecret)
            throws LicenseException {
        if (this.serverClient == null)
            throw new LicenseException(LicenseStrings.getString(LicenseStrings.LICENSEMANAGER_NOT_CONFIGURED),
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_OCCURRED_PLEASE_CONTACT_SUPPORT_2));

        try {
            // HttpResponseException is a kind of IOException, so its catch must stay before the
            // IOException catch or it would never be reached.
            this.serverClient.deactivateSeat(activationId, sport, machineId, activationSecret);
        } catch (HttpResponseException e) {
            // HTTP error responses are ignored
            if (e.getStatusCode() == 400 && activationId != null) {
                // OK, can't do anything; ignore
            }
        } catch (IOException e) {
            // Transport failures keep the original exception as the cause.
            throw new LicenseException("Communication or server-side error",
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_OCCURRED_PLEASE_CONTACT_SUPPORT_2), e);
        } catch (GeneralSecurityException e) {
            throw new LicenseException("Error computing activation hash",
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_DECODING_LICENSE));
        }
    }

    /**
     * Request an upgrade key from an old activation key/secret.
     * 
     * @param activationId
     * @param oldActivationSecret
     * @param sport
     * @throws LicenseException
     */
    public synchronized CheckKeyResponse getUpgradeKey(String activationId, String oldActivationSecret, Sport sport)
            throws LicenseException {
        if (this.serverClient == null)
            throw new LicenseException(LicenseStrings.getString(LicenseStrings.LICENSEMANAGER_NOT_CONFIGURED),
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_OCCURRED_PLEASE_CONTACT_SUPPORT_2));

        try {
            // Only IOException is wrapped; a null response is passed back to the caller as it is.
            return this.serverClient.getUpgradeKey(activationId, oldActivationSecret, sport);
        } catch (IOException e) {
            throw new LicenseException("Communication or server-side error",
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_OCCURRED_PLEASE_CONTACT_SUPPORT_2), e);
        }
    }

    /**
     * Refresh the given activation ID and secret, use the latest seat details from the contacted
     * server.
     * 
     * @param activationId the activation ID to refresh
     * @param activationSecret the secret code to authenticate with server
     * @throws LicenseException if the license or details in the file don't match the server's
     */
    public synchronized SeatActivationResponse refreshActivation(String activationId, Sport sport,
            String machineName, String machineId, String activationSecret, String productVersion)
            throws LicenseException, IOException {
        if (this.serverClient == null)
            throw new LicenseException(LicenseStrings.getString(LicenseStrings.LICENSEMANAGER_NOT_CONFIGURED),
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_OCCURRED_PLEASE_CONTACT_SUPPORT_2));

        SeatActivationResponse response = null;
        try {
            // send the current seat details to the server
            response = this.serverClient.refreshActivation(activationId, sport, machineId, activationSecret,
                    machineName, LicenseUtilities.getOSName(), LicenseUtilities.getOSVersion(),
                    LicenseUtilities.getScreenResolutionX(), LicenseUtilities.getScreenResolutionY(),
                    LicenseUtilities.getScreenDpi(), productVersion, Locale.getDefault().toString());
        } catch (IOException ioe) {
            // A 403 is recognised only by the text "403" in the message, so any IOException whose
            // message contains it is reported as invalid local activation data.
            if (ioe.getMessage() != null && ioe.getMessage().contains("403"))
                throw new LicenseException("Invalid or corrupt local activation data",
                        LicenseStrings.getString(LicenseStrings.INVALID_ACTIVATION_DATA), ioe);
            // Other I/O errors go to the caller unchanged.
            throw ioe;
        } catch (GeneralSecurityException e) {
            throw new LicenseException("Error computing activation hash",
                    LicenseStrings.getString(LicenseStrings.INTERNAL_ERROR_DECODING_LICENSE));
        }

        // No response is treated as an unreachable server.
        if (response == null)
            throw new LicenseException("Licensing Server Unreachable.", MessageFormat.format(
                    LicenseStrings.getString(LicenseStrings.THE_LICENSING_SERVER_IS_UNREACHABLE), this.serverName));

        // success
        if (response.getLicense() != null)
            return response;

        // A response without a license is a server-side refusal; the server's own error message
        // becomes the user-facing text.
        throw new LicenseException("Server-side licensing error", response.getErrorMsg());
    }

    /**
     * Launch the browser to the webpage to request the key.
     * 
     * @param product
     */
    public void requestSendKey(Product product, Sport sport) {
        // The server name must end with a slash. With the default server and a sport of ordinal 2
        // this gives ".../requestSeatKey.jsp?product=<name>&sportId=2", so reordering the Sport
        // constants changes the IDs sent.
        String url = String.format("%srequestSeatKey.jsp?product=%s&sportId=%s", this.serverName, product.name(),
                Integer.valueOf(sport.ordinal()));
        BrowserLauncher.openURL(url);
    }

    /**
     * Test the connection to the server.
     * 
     * @return the error message if there's a problem, else null if all's well
     */
    public synchronized String testConnection() throws IOException {
        // Returns null on success; any failure becomes a message string instead of an exception.
        String msg = null;
        try {
            if (this.serverClient == null) {
                msg = LicenseStrings.getString(LicenseStrings.LICENSEMANAGER_NOT_CONFIGURED);
            } else {
                // The server's status text is compared without regard to case; only "SUCCESS"
                // counts as a pass, and any other text is returned as the error.
                msg = this.serverClient.statusCheck(Locale.getDefault());

                // confirm that status check succeeded
                if (msg == null)
                    msg = MessageFormat.format(
                            LicenseStrings.getString(LicenseStrings.THE_LICENSING_SERVER_IS_UNREACHABLE),
                            this.serverName);
                else if (msg.equalsIgnoreCase("SUCCESS"))
                    msg = null;

            }
        } catch (Exception e) {
            // Falls back to the exception's class name when it carries no message.
            msg = e.getMessage() != null ? e.getLocalizedMessage() : e.getClass().getName();
        }

        return msg;
    }

    /**
     * @return the serverName
     */
    public synchronized String getServerName() {
        return this.serverName;
    }

    /**
     * @param server the serverName to set
     */
    public synchronized void setServerName(String server) {
        // The name is stored even when there is no client yet; the next initialize with a null
        // server name then uses it.
        this.serverName = server;

        if (this.serverClient != null) {
            try {
                // The existing client is pointed at the new URL in place, keeping its app ID and
                // key; a security exception here is dropped.
                this.serverClient.setUrl(this.serverName);
            } catch (GeneralSecurityException e) {
            }
        }
    }

    /**
     * Return the server to use for support tracking.
     * 
     * @return
     */
    public synchronized String getSupportServerName() {
        return this.supportServerName;
    }

    /**
     * Sets a new server to use for support tracking.
     * 
     * @param server
     */
    public synchronized void setSupportServerName(String server) {
        this.supportServerName = server;
    }

    /**
     * @param isNewInstall whether this is a new install (or re-installation/upgrade)
     */
    public synchronized void setIsNewInstall(Boolean isNewInstall) {
        // Auto-unboxing means a null argument throws NullPointerException.
        this.isNewInstall = isNewInstall;
    }

    /**
     * @return whether this is a new install
     */
    public synchronized boolean getIsNewInstall() {
        return this.isNewInstall;
    }

    /**
     * Open the license manager web page in the browser.
     */
    public synchronized void launchLicenseManager(String productName, String salesForceId) {
        BrowserLauncher.openURL("https://account-portal.example");
    }

    /**
     * @return the time as of the last server response
     */
    public synchronized Date getLastServerTime() {
        // Needs an initialized client; it is dereferenced without a null check.
        return this.serverClient.getLastResponseTimestamp();
    }

    /**
     * Check whether the local time is accurate enough to be useful.
     * 
     * @return true if the local time is synced with the last server time, false if their delta
     *         exceeds {@link #TIME_MARGIN}.
     */
    private boolean isLocalTimeSynced() {
        // if not connected or no server time, assume it's good
        if (this.serverClient == null || this.getLastServerTime() == null)
            return true;

        // Clock skew in either direction counts; with TIME_MARGIN of 180000 ms, a difference of
        // exactly three minutes is already out of sync.
        return (Math.abs(System.currentTimeMillis() - this.getLastServerTime().getTime()) < TIME_MARGIN);
    }

    /**
     * Warns the user if the local time differs from the server time by more than
     * {@link #TIME_MARGIN}.
     * 
     * @param parent
     * @param feature the feature name, also used as the dialog title
     */
    public void checkLocalTime(JFrame parent, String feature) {
        // The message format receives the feature name, the last server time and the current local
        // time as arguments 0, 1 and 2.
        if (!this.isLocalTimeSynced()) {
            JOptionPane.showMessageDialog(
                    parent,
                    MessageFormat.format(
                            LicenseStrings.getString("your.computer.s.clock.appears.to.be.set.incorrectly"),
                            feature, getLastServerTime(), new Date(System.currentTimeMillis())), feature,
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Decode the given encoded license data with the given key and wrap it in a
     * <code>LicenseWrapper</code>.
     * 
     * @param licenseXml the encoded license data
     * @param key the secret/activation hash used to decode licenseXml
     * 
     * @return a new <code>LicenseWrapper</code> initialized with the decoded data
     * @throws LicenseException
     */
    public LicenseWrapper decodeLicense(String licenseXml, String key) throws LicenseException {
        // decode the XML
        LicenseEncoderDecoder decoder = new LicenseEncoderDecoder(key);
        // A new decoder is built per call, so the key applies only to this decode and nothing is
        // cached.
        return new LicenseWrapper(decoder.decodeLicense(licenseXml));
    }

    /**
     * Return an encoded String representing the license wrapped by the given
     * <code>LicenseWrapper</code>, based on the given activation hash or secret key.
     * 
     * @param license the <code>LicenseWrapper</code> whose license is encoded
     * @param key the secret this license should be decodable from
     * 
     * @return the encoded form of the license as a String
     * @throws LicenseException
     */
    public String encodeLicense(LicenseWrapper license, String key) throws LicenseException {
        // encode the XML
        LicenseEncoderDecoder encoder = new LicenseEncoderDecoder(key);
        // Decoding the result needs the same key that was passed here.
        return encoder.encodeLicense(license.getLicenseInstance());
    }
}
