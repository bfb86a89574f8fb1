package com.wellarel.commons.license;

import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.license.activation.xml.CheckKeyResponse;
import com.wellarel.api.license.activation.xml.SeatActivationResponse;
import com.wellarel.api.license.admin.xml.RoleList;
import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.xml.Feature;
import com.wellarel.commons.license.xml.LicenseEncoderDecoder;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.commons.license.xml.SupportLevel;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.PreferenceUtil;
import com.wellarel.commons.util.SHA1;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.ibm.icu.text.MessageFormat;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public class License {

    public static String PREF_STOREDCPUNAME = "ActivationDialogStoredCPUName";

    public static final String LICENSE3_0 = "license3.0";
    public static final String LICENSE5_0 = "license5.0";
    public static final String PRODUCT_LEVEL_OVERRIDE = "product.level";

    /**
     * The window is not created in a headless environment.
     */
    private Frame parentFrame = GraphicsEnvironment.isHeadless() ? null : new HiddenJFrame();

    private Product product;
    private String productVersion;

    private Sport sport;
    private Preferences prefs;

    private LicenseManager manager;
    private boolean readonly = false;
    private LicenseWrapper licenseData;

    private static License instance = null;

    /**
     * One shared instance. init() must be called separately before the prefs-dependent methods are
     * used.
     */
    public static synchronized License getInstance() {
        if (instance == null) {
            instance = new License();
            // must not call init() here, but App must call it
        }
        return instance;
    }

    /**
     * initializes the license object
     *
     * @param product
     * @param prefs
     * @param productVersion
     * @param sport
     */
    public void init(Product product, Preferences prefs,
                     String productVersion, Sport sport) {

        this.product = product;
        this.productVersion = productVersion;
        this.sport = sport;
        this.prefs = prefs;

    }

    public String getProductName() {
        return this.product.toString();
    }

    public String getProductVersion(){
        return this.productVersion;
    }

    /**
     * @param frame
     */
    public void setParentFrame(Frame frame) {
        parentFrame = frame;
    }

    private void clearLicenseFromPreferences() {
        try {
            // Both the 3.0 and 5.0 keys are removed, so no upgrade path can bring back a cleared
            // license.
            prefs.remove(LICENSE3_0);
            PreferenceUtil.clearLongValue(prefs, LICENSE5_0);
            // Flushed at once because callers often exit right after clearing.
            prefs.flush(); // make sure this gets into the prefs now...
        } catch (BackingStoreException e) {
        }
    }

    /**
     * The manager is a process-wide singleton shared by every caller.
     */
    private License() {
        manager = LicenseManager.getInstance();
    }

    /**
     * Same test as isInitialized(). Neither triggers loading.
     */
    public boolean isConfigured() {
        return licenseData != null;
    }

    public boolean testConnection() {
        boolean result = true;
        String msg = "";
        try {
            parentFrame.setCursor(Cursor
                    .getPredefinedCursor(Cursor.WAIT_CURSOR));
            msg = manager.testConnection();

        } catch (Exception e) {
            result = false;
            msg = MessageFormat
                    .format(LicenseStrings
                            .getString("failed.to.connect.to.0"),
                            new Object[] { manager.getServerName() });
        } finally {
            parentFrame.setCursor(Cursor.getDefaultCursor());
        }

        // msg will only be set on error
        if (msg == null) {
            JOptionPane
                    .showMessageDialog(
                            parentFrame, // parent
                            LicenseStrings.getString("success"), // message
                            MessageFormat
                                    .format(LicenseStrings
                                                    .getString("connection.test.0"), // title
                                            new Object[] { manager
                                                    .getServerName() }),
                            JOptionPane.PLAIN_MESSAGE); // message type
        } else {
            Object[] options = {
                    LicenseStrings.getString("retry"),
                    LicenseStrings.getString("edit.proxy"),
                    LicenseStrings.getString("cancel") };
            int ans = JOptionPane.showOptionDialog(parentFrame, // parent
                    MessageFormat.format(LicenseStrings
                            .getString("connection.test.failed"),
                            new Object[] { msg }), // message
                    MessageFormat.format(LicenseStrings
                                    .getString("connection.test.0"), // title
                            new Object[] { manager.getServerName() }),
                    JOptionPane.YES_NO_CANCEL_OPTION, // option type
                    JOptionPane.ERROR_MESSAGE, // message type
                    null, options, options[2]); // icon, options

            switch (ans) {
                case 0: // retry
                    // Retry and proxy edit both re-run the test recursively, until the user picks
                    // Cancel.
                    return testConnection();
                case 1: // edit
                    Commons.getInstance(IActivationDialogClient.class)
                            .showProxyConfigDialog();
                    // only prompt to restart if there is a license stored
                    if (this.licenseData != null) {
                        JOptionPane.showMessageDialog(parentFrame, // parent
                                MessageFormat
                                        .format(LicenseStrings
                                                        .getString("changes.require.restart"),
                                                new Object[]{product.getName()}),
                                product.getName(),
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                    try {
                        // The client is rebuilt so the new proxy settings apply to the next test.
                        manager.reinitializeClient();
                    } catch (GeneralSecurityException e1) {
                        e1.printStackTrace();
                    }
                    return testConnection();

                case 2: // cancel
                default:
                    break;
            }

        }
        return result;
    }


    public void verify(String productVersion) {

        boolean verified = false;
        // Loops until a license is both bound to this machine and lists this product. Each failure
        // clears the prefs and licenseData, so loadProperties() prompts for activation again on
        // the next pass.
        while (!verified) {
            loadProperties();


            // check against "fake" ID for trial licenses
            if (getInstance().getProductLevel() == ProductLevel.TRIAL || getUID().equals(getMachineId())) {
            } else {
                JOptionPane
                        .showMessageDialog(
                                parentFrame, // parent
                                LicenseStrings
                                        .getString("html.invalid.activation.code.br.br.please.contact.fast.model.technologies.for.assistance"), // message
                                product.getName(), // title
                                JOptionPane.ERROR_MESSAGE); // message type

                clearLicenseFromPreferences();
                // drop the loaded license so the next pass asks for a new activation
                licenseData = null;
                continue;
            }

            try {
                IProduct productInfo = getProductInfo();
                if (productInfo == null) {
                    JOptionPane
                            .showMessageDialog(
                                    parentFrame, // parent
                                    LicenseStrings
                                            .getString("license.not.valid.for.this.product.br.br.please.contact.fast.model.technologies.for.assistance"), // message
                                    product.getName(), // title
                                    JOptionPane.ERROR_MESSAGE); // message type

                    clearLicenseFromPreferences();
                    licenseData = null;
                    continue;
                }
                // An expired product is still accepted, but puts the app in read-only mode.
                readonly = productInfo.hasExpired();

                verified = true;
            } catch (LicenseException le) {

                JOptionPane
                        .showMessageDialog(
                                parentFrame, // parent
                                le.getCustomerMessage(), // message
                                product.getName(), // title
                                JOptionPane.ERROR_MESSAGE); // message type
                clearLicenseFromPreferences();
                licenseData = null;

            }

        }
    }

    public void reactivate() {
        assert (licenseData != null);
        try {
            // refresh the local product information on the server
            SeatActivationResponse result = manager.refreshActivation(
                    this.getActivationId(), this.sport, this.getComputer(),
                    this.getMachineId(), this.getSecret(), productVersion);

            // Refreshing with a null computer keeps the stored computer name. verify() then
            // re-checks the new license.
            storeLicenseFromServer(result, this.getSecret(), null);

            // retry verify()...
            verify(productVersion);

        } catch (IOException e) {
            // lets hope that the next time around will succeed
        } catch (LicenseException le) {
            // A server rejection clears the stored license and ends the process.
            clearLicenseFromPreferences();

            JOptionPane.showMessageDialog(parentFrame, // parent
                    MessageFormat.format(
                            LicenseStrings
                                    .getString("an.error.has.occurred.0.please.contact.support"),
                            new Object[]{le.getCustomerMessage()}), // message
                    product.getName(), JOptionPane.ERROR_MESSAGE); // title, message type
            System.exit(0);

        } catch (BackingStoreException e) {
            new UnhandledExceptionHandler().uncaughtException(e);
        }
    }

    /**
     * deregisters this product activation
     */
    public void deactivate() {

        // Server deactivation comes first. Local data is cleared only after it succeeds, so a
        // failed call leaves the seat usable.
        try {
            manager.deactivateSeat(licenseData.getActivationId(), sport,
                    getMachineId(), licenseData.getSecret());
        } catch (LicenseException le) {
            JOptionPane
                    .showMessageDialog(
                            parentFrame, // parent
                            LicenseStrings
                                    .getString("could.not.reach.activation.server.br.br.please.make.sure.your.computer.is.connected.to.the.internet"), // message
                            product.getName(), // title
                            JOptionPane.ERROR_MESSAGE);
            return;
        }

        // its ok to clear out the activation info now
        clearLicenseFromPreferences();
        JOptionPane
                .showMessageDialog(
                        parentFrame, // parent
                        LicenseStrings
                                .getString("html.deactivation.complete.press.ok.to.exit"), // message
                        product.getName(), // title
                        JOptionPane.INFORMATION_MESSAGE); // message type

        // The process ends with status 4 after deactivation.
        System.exit(4);
    }

    /**
     * Allows an application to clear out it's license if it is a trial that has expired
     */
    public void clearTrialLicense() {
        clearLicenseFromPreferences();
    }

    /**
     * check to see if the license has been initialized
     *
     * @return
     */
    public boolean isInitialized() {
        return licenseData != null;
    }

    private void loadProperties() {
        // Blocks until licenseData is set. Each pass re-reads the prefs, which an activation or
        // upgrade dialog may have just written. Failures loop back instead of returning.
        while (licenseData == null) {

            // attempt to load from Preferences
            String key = PreferenceUtil.getLongValue(prefs, LICENSE5_0, "");

            // An empty 5.0 key means no current license. In that case a 3.0 key is tried for
            // upgrade before showing the activation dialog.
            if (key.length() == 0) {
                // attempt to load from older license
                String oldKey = prefs.get(LICENSE3_0, "");

                if ((oldKey != null) && (oldKey.length() > 0)) {
                    // The upgrade dialog was shown, so loop and re-read the prefs it may have
                    // filled.
                    if (doKeyUpgrade(oldKey)) {
                        continue;
                    }
                }

                try {
                    UIUtils.performUITaskWithExceptions(new Runnable() {
                        public void run() {
                            new ActivationDialog(License.this, true, parentFrame)
                                    .setVisible(true);
                        }
                    });

                } catch (InterruptedException e) {
                    // Interruption while waiting for the dialog ends the process with status 1.
                    System.exit(1);
                } catch (InvocationTargetException e) {
                    ErrorCollectionUtil.captureError(e);

                    JOptionPane.showMessageDialog(parentFrame,
                            MessageFormat.format(LicenseStrings.getString(
                                    "internal.error.occurred.please.contact.support.0"),
                                    new Object[]{e.getMessage()}));
                }

                // now try again
                continue;
            }

            // otherwise ...
            try {
                licenseData = manager.decodeLicense(key, getMachineId());
            } catch (LicenseException le) {
                le.printStackTrace();
                // if we had an invalid license, make sure to clear it out
                clearLicenseFromPreferences();

                // then loop again so we can try again with the user making
                // another selection
                JOptionPane.showMessageDialog(parentFrame,
                        le.getCustomerMessage(),
                        product.getName(),
                        JOptionPane.ERROR_MESSAGE);
                continue;
            }

        }
    }

    /**
     * On failure the error is shown, and licenseData keeps its previous value.
     */
    public void loadLicense(String encoded, String identifier) {
        try {
            licenseData = manager.decodeLicense(encoded, identifier);
        } catch (LicenseException le) {

            le.printStackTrace();
            JOptionPane.showMessageDialog(
                    parentFrame,
                    le.getCustomerMessage(),
                    product.getName(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @return true if the upgrade activation dialog was shown
     */
    private boolean doKeyUpgrade(String oldKey) {
        try {
            com.wellarel.commons.license.xml.License oldData =
                    new LicenseEncoderDecoder().decodeLicense(oldKey);

            final CheckKeyResponse keyInfo =
                    manager.getUpgradeKey(oldData.getCode(), oldData
                            .getSecret(), sport);

            // No upgrade key means a fresh activation. Returning false lets loadProperties() show
            // the plain activation dialog.
            if ((keyInfo == null) || (keyInfo.getKey() == null)) {
                // couldn't find upgrade key - kind of yanking the rug out but
                // lets start them over.
                JOptionPane.showMessageDialog(parentFrame,
                        LicenseStrings.getString("cant.find.upgrade.key"),
                        product.getName(),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }

            try {
                UIUtils.performUITaskWithExceptions(new Runnable() {
                    public void run() {
                        new ActivationDialog(License.this, keyInfo, parentFrame)
                                .setVisible(true);
                    }
                });

            } catch (InterruptedException e) {
                System.exit(1);
            } catch (InvocationTargetException e) {
                e.printStackTrace();

                JOptionPane.showMessageDialog(parentFrame,
                        MessageFormat.format(
                                LicenseStrings.getString("internal.error.occurred.please.contact.support.0"),
                                new Object[]{e.getMessage()}));
            }

            // now try again
            return true;
        } catch (LicenseException le) {
            // since we couldn't even decode the old key
            // we probably never had it - toss it
            int ans = JOptionPane
                    .showConfirmDialog(
                            parentFrame,
                            MessageFormat
                                    .format(LicenseStrings
                                                    .getString("activation.upgrade.failed"),
                                            new Object[]{le.getCustomerMessage()}),
                            product.getName(),
                            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
            // 2 is Cancel and exits. 0 is Yes and drops the old keys. No keeps them, so the same
            // upgrade attempt repeats on the next load.
            if (ans == 2)
                System.exit(1);
            else if (ans == 0) clearLicenseFromPreferences();
            return false;
        }
    }

    public void updateProperties() {
        // A non-initial dialog, used to edit an existing activation.
        new ActivationDialog(this, false, parentFrame).setVisible(true);
    }

    /**
     * @return Returns the prefs.
     */
    public Preferences getPrefs() {
        return prefs;
    }

    /**
     * @return Returns the manager.
     */
    public LicenseManager getManager() {
        return manager;
    }

    /**
     * Implements simple, invisible {@link Frame} to serve as parent of
     * activation dialog. Its only purpose is to do as described above:
     * represent the application running the dialog.
     */
    static class HiddenJFrame extends JFrame {
        HiddenJFrame() {
            setIconImage(Icons.getImage("fmlogo2.png"));
        }
    }

    /**
     * @param activationKey
     * @return
     */
    CheckKeyResponse checkKey(String activationKey) throws LicenseException, IOException {

        // The key is checked for this app's sport.
        return manager.checkKey(activationKey, this.sport);
    }

    /**
     * @param activationKey
     * @param computer
     * @param userId
     * @param password
     * @return
     */
    boolean doActivate(String activationKey, String computer,
                       String userId, String password) {

        // The initial call, with no manage-activations dialog.
        return doActivate(activationKey, computer, userId, password, null);

    }

    /**
     * @param activationKey
     * @param computer
     * @param userId
     * @param password
     * @param dlgManageActivation -- only used recursively - null on initial call
     * @return
     */
    private boolean doActivate(String activationKey, String computer,
                               String userId, String password,
                               ManageActivationDialog dlgManageActivation) {


        boolean success = false;
        try {
            // Activation expects a fresh install according to the manager.
            assert (manager.getIsNewInstall());

            // The installation id must be generated before getMachineId() below, so the machine id
            // sent to the server already includes the new id. It replaces any earlier id, so the
            // machine id of a previous activation no longer matches.
            generateInstallationId();

            final String secretKey = KeyUtil.generateKey();

            SeatActivationResponse response =
                    manager.activateSeat(activationKey, userId, password,
                            productVersion, sport, computer, getMachineId(),
                            secretKey);

            // && binds tighter than ||. So this fails when there is no response at all, or when
            // there is no license and the activation list or the Salesforce id is missing. No
            // license with both present falls to the last branch, the manage-activations flow.
            if (response == null || response.getLicense() == null && (response.getActivations() == null || response.getSalesForceId() == null)) {
                JOptionPane
                        .showMessageDialog(
                                parentFrame, // parent
                                MessageFormat.format(
                                        LicenseStrings
                                                .getString("activation.failed"),
                                        new Object[]{response == null || StringUtils.isEmpty(response.getErrorMsg()) ? LicenseStrings.getString("no.error.message") : response.getErrorMsg()}), // message
                                product.getName(), // title
                                JOptionPane.ERROR_MESSAGE); // message type

            } else if (response.getLicense() != null) {
                storeLicenseFromServer(response, secretKey, computer);
                success = true;
            } else {
                // On the second pass the chosen seats have already been deactivated. Nothing more
                // is tried here, and false is returned.
                if (dlgManageActivation != null) {
                    // we come here on subsequent calls to this method
                    // if so, that means that the earlier call to deactivate the
                    // selected activation(s) was successful, and
                    // reactivation is requested.
                    // i.e, we already completed deactivation and
                    // re-order activation(s) list (which is now shorter), and have
                    // remained on the "checkbox-selectable" list dialog.
                    // We prompt the user again, and this time will succeed
                    // in activating (even if it fails and return a message,
                    // we can't do anything about it, leaking activations
                    // to the server, and the user prompted tech support)
                } else {
                    //here we come on the first call to this method.
                    //create the ManageActivationDialog, let the user
                    //choose which list element(s) to deactivate, and
                    // deactivate them on the server, and retry
                    // once more.

                    ManageActivationDialog dlg =
                            new ManageActivationDialog(parentFrame, getProductName());

                    ManageActivationDialog.ActivationCommand cmd =
                            dlg.doDialog(response.getActivations(),
                                    response.getSalesForceId());

                    // Any other command returns false without changes on the server.
                    if (cmd == ManageActivationDialog.ActivationCommand.REVOKE_ACTIVATION) {
                        //this might throw a LicenseException
                        try {
                            List<com.wellarel.api.license.admin.xml.SeatActivation>
                                    deactivateList = dlg.getSelectedActivations();

                            for (com.wellarel.api.license.admin.xml.SeatActivation seat : deactivateList) {
                                String activationId = seat.getId();
                                String machineId = seat.getMachineId();
                                String secret = seat.getSecret();

                                // Each seat is deactivated with its own machine id and secret, not
                                // this machine's.
                                manager.deactivateSeat(activationId, sport,
                                        machineId, secret);

                            }

                            // recursive call, this time with a dlg() - that function's return value
                            // is what our clients wants to know.
                            return doActivate(activationKey, computer, userId,
                                    password, dlg);

                        } catch (LicenseException le) {
                            JOptionPane
                                    .showMessageDialog(
                                            parentFrame, // parent
                                            LicenseStrings
                                                    .getString("could.not.reach.activation.server.br.br.please.make.sure.your.computer.is.connected.to.the.internet"), // message
                                            product.getName(), // title
                                            JOptionPane.ERROR_MESSAGE);
                        }


                    }

                } //dlg == null
            } //responseLicense == null
        } catch (IOException ioe) {
            JOptionPane
                    .showMessageDialog(
                            parentFrame, // parent
                            MessageFormat.format(
                                    LicenseStrings
                                            .getString("connection.with.the.license.server.failed.please.contact.support.n.0"),
                                    new Object[]{ioe.getMessage()}), // message
                            product.getName(), // title
                            JOptionPane.ERROR_MESSAGE); // message type
        } catch (LicenseException le) {
            JOptionPane.showMessageDialog(parentFrame, // parent
                    le.getCustomerMessage(), // message
                    product.getName(), // title
                    JOptionPane.ERROR_MESSAGE); // message type

        } catch (NoSuchAlgorithmException e) {
            new UnhandledExceptionHandler().uncaughtException(e);
        } catch (BackingStoreException e) {
            new UnhandledExceptionHandler().uncaughtException(e);
        }

        if (success) {

            // Uses the level with expired features included, so a fresh trial is still recognised.
            if (getProductLevelIncludeExpired() == ProductLevel.TRIAL) {
                TrialWelcomeDialog.ShowDialog(product);
            } else if (!getUser().hasProfile()) {
                JOptionPane.showMessageDialog(parentFrame, // parent
                        LicenseStrings.getString("software.activated"), // message
                        product.getName(), // title
                        JOptionPane.INFORMATION_MESSAGE); // message type
            } else {
                JOptionPane.showMessageDialog(parentFrame, // parent
                        LicenseStrings.getString("software.activated"), // message
                        product.getName(), // title
                        JOptionPane.INFORMATION_MESSAGE); // message type
            }
        }

        return success;
    }


    /**
     * @param response
     * @param secretKey
     * @param computer
     * @throws LicenseException
     * @throws BackingStoreException
     */
    private void storeLicenseFromServer(SeatActivationResponse response,
                                        String secretKey, String computer) throws LicenseException,
            BackingStoreException {

        // decode the server license with our secret key, then re-encode it
        // against the computer id for local storage
        this.licenseData = manager.decodeLicense(response.getLicense(), secretKey);
        String encoded = manager.encodeLicense(this.licenseData, this.licenseData.getComputerId());

        // store the license as a string as well for future use
        PreferenceUtil.putLongValue(prefs, LICENSE5_0, encoded);

        // Renewals pass null and keep the stored computer name unchanged.
        if (computer != null) { // if it is not renewal
            prefs.put(PREF_STOREDCPUNAME, computer);

        }

        // Flushed at once so a crash or exit right after activation does not lose the license.
        prefs.flush(); // make sure this gets into the prefs now...
    }

    /**
     * @return true if the activation was refreshed
     */
    public boolean updateActivation(String computerName) {
        boolean success = false;
        assert (licenseData != null);

        try {
            SeatActivationResponse response = manager.refreshActivation(
                    this.getActivationId(), this.sport, computerName,
                    this.getMachineId(), this.getSecret(), productVersion);

            // A response without a license leaves the stored data untouched and returns false.
            if (response.getLicense() != null) {
                storeLicenseFromServer(response, this.getSecret(), computerName);
                success = true;
            }

        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(parentFrame, // parent
                    MessageFormat.format(LicenseStrings
                            .getString("connection.with.the.license.server.failed.please.contact.support.n.0"),
                            new Object[]{ioe.getMessage()}), // message
                    product.getName(), // title
                    JOptionPane.ERROR_MESSAGE); // message type
        } catch (LicenseException le) {
            JOptionPane.showMessageDialog(parentFrame, // parent
                    le.getCustomerMessage(), // message
                    product.getName(), // title
                    JOptionPane.ERROR_MESSAGE); // message type
        } catch (BackingStoreException e) {
            new UnhandledExceptionHandler().uncaughtException(e);
        }

        if (success) {
            JOptionPane.showMessageDialog(parentFrame, // parent
                    LicenseStrings.getString("information.has.been.updated"), // message
                    product.getName(), // title
                    JOptionPane.INFORMATION_MESSAGE); // message type

        }

        return success;

    }

    /**
     * Uniquely identifies the hardware that this client is running on, combined
     * with the installation id once one has been generated.
     *
     * @return
     */
    public String getMachineId() {

        // Callers must run init() first. The machine id depends on prefs for the installation id
        // and scheme.
        if (this.prefs == null) {
            throw new IllegalStateException("License not initialized");
        }

        String installationId = this.getInstallationId();
        if (installationId == null) {
            // Before any activation has generated an installation id, the machine id is the scheme
            // 0 hardware UID alone.
            return LicenseUtilities.determineHardwareUID(0);
        }
        // id scheme stored with the installation id, "1" if not set
        Integer scheme = Integer.valueOf(this.prefs.get(HARDWARE_ID_TYPE, "1"));
        return LicenseUtilities.determineHardwareUID(scheme.intValue())
                + installationId;

    }

    private static final String INSTALLATION_ID = "installation.id";
    private static final String HARDWARE_ID_TYPE = "id.type";

    /**
     * Stores a new random installation id and the id scheme that uses it.
     */
    private void generateInstallationId() {
        // A fresh random id on each activation, stored together with scheme "3". getMachineId()
        // reads both, so they must be written together.
        this.prefs.put(INSTALLATION_ID, UUID.randomUUID().toString());
        this.prefs.put(HARDWARE_ID_TYPE, "3");

    }

    private String getInstallationId() {
        return this.prefs.get(INSTALLATION_ID, null);
    }


    /**
     * Retrieves the Salesforce account id string used to uniquely identify
     * customer accounts
     *
     * @return
     */
    public String getSalesforceID() {
        // Each getter loads the license on demand and may block on the activation dialog.
        loadProperties();
        return licenseData.getSalesForceId();
    }

    public String getSalesforceHash() {
        return getSalesforceHash(getSalesforceID());
    }

    public static String getSalesforceHash(String sfid) {
        try {
            // The class name is appended to the id before hashing. Renaming or moving this class
            // changes every hash.
            return SHA1.hash(sfid + License.class.getName());
        } catch (Exception e) {

            // ignored as the hash is optional
            return null;
        }
    }

    /**
     * Retrieves the name of the licensee
     *
     * @return
     */
    public String getLicenseeName() {
        loadProperties();
        // The licensee name comes from the customer id field.
        return licenseData.getCustomer().getId();
    }


    /**
     * Retrieves the name of the organization for which this license was issued
     *
     * @return
     */
    public String getOrganization() {
        loadProperties();
        return licenseData.getCustomer().getOrganization();
    }

    public String getUID() {
        loadProperties();
        return licenseData.getComputerId();
    }

    public String getSecret() {
        loadProperties();
        return licenseData.getSecret();
    }

    public String getVersion() {
        return productVersion;
    }

    public String getComputer() {
        loadProperties();
        return licenseData.getComputerName();
    }

    public String getEmail() {
        loadProperties();
        return licenseData.getEmail();
    }

    public String getActivationId() {
        loadProperties();
        return licenseData.getActivationId();
    }

    public String getAccountUserId() {
        loadProperties();
        return licenseData.getAccountUserId();
    }


    public int getSeatId() {
        loadProperties();
        return licenseData.getSeatId();
    }


    public UserDetails getUser() {
        loadProperties();
        return licenseData.getUser();
    }


    public Product getProduct() {
        return product;
    }

    public Sport getSport() {
        return sport;
    }

    public String getCode() {

        loadProperties();

        return licenseData.getCode();
    }

    public SupportLevel getSupportLevel() {

        loadProperties();

        return licenseData.getSupportLevel();
    }

    public List<RoleList.Role> getRoles() {

        loadProperties();

        return licenseData.getRoles();
    }

    /**
     * Both hasRole forms go through getRoles(), so they may trigger activation if no license is
     * loaded yet.
     */
    public boolean hasRole(String roleName) {
        for (RoleList.Role role : getRoles()) {
            if (role.getName().equals(roleName))
                return true;
        }
        return false;
    }

    public boolean hasRole(int roleId) {
        for (RoleList.Role role : getRoles()) {
            if (role.getId() == roleId)
                return true;
        }
        return false;
    }


    /**
     * Returns true if the featureName is indeed authorized and allowed to be
     * used.
     *
     * @param productName
     * @param featureName
     * @return
     */
    public boolean isAuthorizedFeature(String productName, String featureName) throws LicenseException {
        // Loads or prompts for a license first. The license data decides the result.
        loadProperties();

        return licenseData.isAuthorizedFeature(productName, featureName);
    }

    /**
     * Returns the <code>ProductLevel</code> associated with this license file.
     *
     * @return
     */
    public ProductLevel getProductLevel() {
        loadProperties();

        ProductLevel fromLicense = licenseData.getProductLevel();

        // A license with no product level is treated as TRIAL.
        if (fromLicense == null)
            return ProductLevel.TRIAL;

        // now, we also support a user-setable runtime override
        // that is only allowed to "step down" the user
        String override = System.getProperty(PRODUCT_LEVEL_OVERRIDE);
        if (override != null) {
            int idx = ProductLevel.getOrdinal(override);
            ProductLevel overrideLevel = ProductLevel.getByIndex(idx);
            if (fromLicense.iSEqualOrBetter(overrideLevel))
                return overrideLevel;
        }

        return fromLicense;
    }

    public com.wellarel.commons.license.xml.Product getProductInfo() throws LicenseException {
        loadProperties();

        for (com.wellarel.commons.license.xml.Product p : licenseData.getProduct()) {
            if (p.getName().equals(this.product.getName()))
                return p;
        }

        throw new LicenseException("Product not included in license",
                MessageFormat.format(
                        LicenseStrings.getString("internal.error.occurred.please.contact.support.0"),
                        new Object[]{"noProd"}));
    }

    public ProductLevel getProductLevelIncludeExpired() {
        loadProperties();

        ProductLevel expired = null;

        boolean foundLevel = false;

        String override = System.getProperty(PRODUCT_LEVEL_OVERRIDE);

        // Levels are tried in ProductLevel.toReverseArrayList() order. With no override, the first
        // unexpired matching feature wins at once. Otherwise the first expired match is remembered
        // as the fallback. If there is no match at all, TRIAL is returned.
        for (ProductLevel level : ProductLevel.toReverseArrayList()) {
            try {
                for (Feature f : getProductInfo().getFeatures()) {
                    String featureName = f.getName();

                    // transitional accounts
                    if (featureName.equalsIgnoreCase("BLACK") ||
                            featureName.equalsIgnoreCase("ELITE") ||
                            featureName.equalsIgnoreCase("PREMIERE") ||
                            featureName.equalsIgnoreCase("PRO"))
                        featureName = "ADVANCED";

                    if (featureName.equalsIgnoreCase(level.name())) {
                        if (override == null && !f.hasExpired()) {
                            // no override and NOT expired - just return this level and make it snappy
                            return level;
                        } else if (f.hasExpired() && expired == null) {
                            expired = level;
                        }

                        foundLevel = true;
                    }

                    // With an override set, a level is returned only once some level has matched a
                    // feature. That level must equal the override name, compared ignoring case.
                    if (override != null && foundLevel) {
                        // we have an override and we have found the level, check it
                        if (override.equalsIgnoreCase(level.name()))
                            // we found it - return this level
                            return level;
                    }
                }
            } catch (LicenseException e) {
                // A license without this product reads as TRIAL, not as an error.
                return ProductLevel.TRIAL;
            }
        }
        if (expired == null)
            expired = ProductLevel.TRIAL;
        return expired;
    }

    /**
     * @param level
     * @return
     */
    public boolean isAtLeastProductLevel(ProductLevel level) {

        boolean retVal = false;
        ProductLevel highestAuthorizedLevel = getProductLevel();
        if (highestAuthorizedLevel.iSEqualOrBetter(level)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * default = Trial
     *
     * @param level
     * @return
     */
    public boolean isAtLeastExpiredProductLevel(ProductLevel level) {

        boolean retVal = false;
        // Expired features count here, unlike isAtLeastProductLevel.
        ProductLevel highestAuthorizedLevel = getProductLevelIncludeExpired();
        if (highestAuthorizedLevel.iSEqualOrBetter(level)) {
            retVal = true;
        }
        return retVal;
    }

    public String getLevelString() {

        return getProductLevel().toString();
    }

    public String getLevelStringIncludeExpired() {

        return getProductLevelIncludeExpired().toString();
    }

    public Date getExpiration() {
        Date retVal = null;
        try {
            IProduct productInfo = getProductInfo();
            if (productInfo != null) {
                // May be null, in which case getExpirationString() returns an empty string.
                retVal = productInfo.getOffsetExpires();
            }
            return retVal;
        } catch (LicenseException le) {
            // return date of long ago
            return new Date(0);
        }

    }

    public String getExpirationString() {

        Date expires = getExpiration();
        String retVal = "";

        if (expires != null) {
            retVal = DateFormat.getDateInstance(DateFormat.LONG).format(expires);
        }

        return retVal;
    }

    /**
     * Allows a way to get the actual Feature object and manipulate it somehow -
     * such as finding a specific named state that it holds that indicates how
     * to toggle a menu control or something.
     *
     * @param name
     * @return
     */
    public Feature getFeature(String name) {
        try {
            for (com.wellarel.commons.license.xml.Feature f : getProductInfo().getFeatures()) {
                // The name is matched ignoring case. If the name or product is not found, null is
                // returned.
                if (f.getName().equalsIgnoreCase(name))
                    return f;
            }
        } catch (LicenseException e) {
            // ignore quietly
        }
        return null;
    }

    public boolean isReadonly() {
        return isReadonly(false);
    }

    /**
     * With true, the user is also told the feature is disabled, but only while read-only.
     */
    public boolean isReadonly(boolean displayMessage) {
        if (readonly && displayMessage) {
            JOptionPane.showMessageDialog(parentFrame,
                    LicenseStrings.getString("sorry.this.feature.is.disabled.in.read.only.mode"),
                    product.getName(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        return readonly;
    }

    /**
     * Determine if the user should be offered a web site for subscription renewal.
     * Only BASIC accounts are offered the site, and not all of them.
     *
     * @return true if we should offer the portal, including if there is no organization
     */
    public boolean isPortalAvailable() {
        // Only BASIC, with expired features counted, can be offered the portal. A null
        // organization always qualifies.
        if (getProductLevelIncludeExpired() != ProductLevel.BASIC)
            return false;
        // The organization is read several times. Each call goes through loadProperties(), which
        // returns at once once a license is loaded.
        if (getOrganization() == null)
            return true;
        if (getOrganization().startsWith("NBA")) return false;
        if (getOrganization().endsWith("Division I")) return false;

        return true;
    }


    /**
     * The account id and hash are URL-encoded. The product name and the code are inserted as they are.
     *
     * @return the renewal portal page of this license's account
     */
    public String getRenewalURL() {
        return String.format("https://renewal.portal.example/portal/login.jsp?acctId=%s&hash=%s&product=%s&code=%s",
                HTTPUtils.urlEncode(this.getSalesforceID()),
                HTTPUtils.urlEncode(this.getSalesforceHash()),
                getProductName(),
                this.getCode());
    }

    /**
     * @return true if this product's license has expired
     */
    public boolean isExpired() {
        try {
            return getProductInfo().hasExpired();
        } catch (LicenseException e) {
            return true;
        }
    }

    /**
     * @return true if the license holds an unexpired "FastLocker" feature
     */
    public boolean isFastLockerSupported() {
        Feature feature = getFeature("FastLocker");
        return feature != null && !feature.hasExpired();
    }

    /**
     * Call on program startup to remind users on Read-Only or near their expiration dates
     */
    public void doExpirationCheck(Frame parent, ResourceBundle resourceBundle) {
        String appName = getProductName();

        long millisLeft;

        // check first for current server time and fallback to local
        // if that info isn't available
        if (LicenseManager.getInstance().getLastServerTime() != null)
            millisLeft = this.getExpiration().getTime() - LicenseManager.getInstance().getLastServerTime().getTime();
        else
            millisLeft = this.getExpiration().getTime() - System.currentTimeMillis();

        // Whole days left, rounded up and then plus one, so the current day counts. For example,
        // 36 hours left gives ceil(1.5) + 1 = 3, and 0 ms left gives 0 + 1 = 1, which shows the
        // "expires today" message (daysLeft < 2). The division is in double, so fractions of a day
        // are kept before ceil.
        int daysLeft = (int) Math.ceil(millisLeft / (1000.0 * 60 * 60 * 24)) + 1;


        final String renewURL = getRenewalURL();

        //use the resource bundle for all strings

        if (this.isReadonly()) {
            // if in read-only mode

            if (!this.isPortalAvailable()) {
                // no portal - show the phone number instead
                String message = resourceBundle.getString("license.has.expired.phone.number");
                JOptionPane.showMessageDialog(parent, message, appName, JOptionPane.INFORMATION_MESSAGE);
            } else {
                String message = resourceBundle.getString("license.has.expired.url");
                String readOnlyMessage = resourceBundle.getString("license.read.only.mode");

                JOptionLinkPane.showOptionDialog(java.text.MessageFormat.format(message,
                                renewURL),
                        new AbstractAction(resourceBundle.getString("license.renew.subscription")) {
                            public void actionPerformed(ActionEvent e) {
                                BrowserLauncher.openURL(renewURL);
                                throw new RuntimeException();
                            }
                        },
                        new AbstractAction(readOnlyMessage) {
                            public void actionPerformed(ActionEvent e) {
                            }
                        });
            }
        } else if (daysLeft < 2) { //Expires today
            if (!this.isPortalAvailable()) { // no portal - show the phone number instead
                String message = resourceBundle.getString("license.expires.today.phone.number");
                JOptionPane.showMessageDialog(parent, message, appName, JOptionPane.INFORMATION_MESSAGE);
            } else {
                String message = resourceBundle.getString("license.expires.today.url");
                String continueMessage = resourceBundle.getString("license.continue.to.use");

                JOptionLinkPane.showOptionDialog(java.text.MessageFormat.format(message,
                                renewURL),
                        new AbstractAction(resourceBundle.getString("license.renew.subscription")) {
                            public void actionPerformed(ActionEvent e) {
                                BrowserLauncher.openURL(renewURL);
                                throw new RuntimeException();
                            }
                        },
                        new AbstractAction(continueMessage) {
                            public void actionPerformed(ActionEvent e) {
                            }
                        });
            }
        } else if (daysLeft < 15) { //Expires soon
            if (!this.isPortalAvailable()) { // no portal - show the phone number instead
                String message = resourceBundle.getString("license.will.expire.phone.number");
                JOptionPane.showMessageDialog(parent, java.text.MessageFormat.format(message, daysLeft, (daysLeft == 1) ? "" : "s", daysLeft, (daysLeft == 1) ? "" : "s"), appName, JOptionPane.INFORMATION_MESSAGE);
            } else {
                String message = resourceBundle.getString("license.will.expire.url");
                String continueMessage = resourceBundle.getString("license.continue.to.use");

                JOptionLinkPane.showOptionDialog(java.text.MessageFormat.format(message,
                                daysLeft, (daysLeft == 1) ? "" : "s", daysLeft, (daysLeft == 1) ? "" : "s",
                                renewURL),
                        new AbstractAction(resourceBundle.getString("license.renew.subscription")) {
                            public void actionPerformed(ActionEvent e) {
                                BrowserLauncher.openURL(renewURL);
                                throw new RuntimeException();
                            }
                        },
                        new AbstractAction(continueMessage) {
                            public void actionPerformed(ActionEvent e) {
                            }
                        });
            }
        }

    }
}
