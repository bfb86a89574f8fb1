/*
 * Presents a modal, tabbed settings dialog and moves settings between its widgets and three
 * stores: the "myteam" subtree of Data.data, Java Preferences, and the proxy configuration from
 * ProxyConfig. The constructor builds every tab, wires the listeners, calls loadSettings to fill
 * the widgets, then packs, centres and shows itself. Because the dialog is modal, the final
 * setVisible(true) blocks until Ok or Cancel hides it. Ok first checks a custom date pattern and
 * then calls saveSettings; Cancel only hides, so nothing is written. The league combo, the team
 * combo and the logo path are linked, so a default logo path follows the selected league and team.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.ui.DefaultMultiLevelComboModel;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.MultiLevelComboPopup;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.proxy.IProxyInfo;
import com.wellarel.fastscout.proxy.ProxyConfig;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.TeamInfo;
import com.wellarel.fastscout.stats.editor.BasketballEditor;
import com.wellarel.fastscout.stats.editor.CreateBasketballLeagueDialog;
import com.l2fprod.common.swing.JDirectoryChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class ProgramSettingsDialog extends JDialog {

    /**
     * Preference keys shared by loadSettings and saveSettings. They are public, so code outside
     * this class can read the same entries from the package's preference node.
     */
    public static final String BACKUP_LOCATION = "backup.location";
    public static final String BACKUP_DISCARD_DAYS = "backup.discardDays";
    public static final String BACKUP_DISCARD_QTY = "backup.discardQty";
    public static final String BACKUP_PERIOD = "backup.period";
    public static final String FASTSHARE_UPLOAD = "fastshare.upload";
    public static final String FASTSHARE_DOWNLOAD = "fastshare.download";
    public static final String FASTSHARE_MULTISHARE = "fastshare.multishare";
    public static final String FASTSHARE_FASTSHAREONSTARTUP = "fastshare.fastshareonstartup";
    public static final String FASTSHARE_FASTSHAREONSHUTDOWN = "fastshare.fastshareonshutdown";
    public static final String ALLOW_MULTIPROJECTS = "allow.multiprojects";
    public static final String PDF_TEXT_AS_GRAPHICS = "print.pdfTextAsGraphics";
    public static final String DOWNLOAD_NBA = "download.nba";
    public static final String DOWNLOAD_NBADEV = "download.nbadev";
    public static final String DOWNLOAD_NCAAB = "download.ncaab";
    public static final String DOWNLOAD_WNCAAB = "download.wncaab";
    public static final String DOWNLOAD_ONE_TIME_STAT_DB_DOWNLOADER_CHECK = "download.OneTimeStatDbDownloaderCheck";
    public static final String DATEFORMAT = "dateformat";
    public static final String BACKUP_FASTLOCKER_PERIOD = "backup.fastlocker.period";

    JTabbedPane tabbedPane = new JTabbedPane();

    JTextField backupLocationTextField = new JTextField(50);
    /**
     * These fields use an IntegerDocument. saveSettings reads their numbers through getValue on
     * the cast document, not through getText, so the cast there depends on each of these fields
     * keeping an IntegerDocument.
     */
    JTextField backupPeriodTextField = new JTextField(new IntegerDocument(), "", 3);
    JTextField backupDiscardQtyTextField = new JTextField(new IntegerDocument(), "", 3);
    JTextField backupDiscardDaysTextField = new JTextField(new IntegerDocument(), "", 3);
    JTextField backupPeriodFastLockerTextField = new JTextField(new IntegerDocument(), "", 3);

    JCheckBox upload = new JCheckBox("Upload changes from this computer to FastShare");
    JCheckBox download = new JCheckBox("Download changes made by others from FastShare");
    JCheckBox multishare = new JCheckBox("Allow multiple files to be uploaded to FastShare");
    JCheckBox fastshareonstartup = new JCheckBox("Ask to FastShare on startup");
    JCheckBox fastshareonshutdown = new JCheckBox("Ask to FastShare on shutdown");
    JCheckBox multiProjects = new JCheckBox("Allow creation of multiple FastScout files");
    JCheckBox useGraphicsForPdf = new JCheckBox("Use graphics for text when generating PDF Files");
    JCheckBox downloadNbaCheckbox = new JCheckBox("NBA");
    JCheckBox downloadNbaDevCheckbox = new JCheckBox("NBADEV");
    JCheckBox downloadNcaabCheckbox = new JCheckBox("NCAAB");
    JCheckBox downloadWNcaabCheckbox = new JCheckBox("WNCAAB");

    /**
     * Each radio label is itself a SimpleDateFormat pattern. loadSettings compares the stored
     * pattern with getText, and saveSettings stores getText, so editing a label changes the
     * pattern that is saved.
     */
    JRadioButton dateformat1 = new JRadioButton("M/d/yy");
    JRadioButton dateformat2 = new JRadioButton("MM/dd/yyyy");
    JRadioButton dateformat3 = new JRadioButton("d-MMM-yyyy");
    JRadioButton dateformat4 = new JRadioButton("MMM d, yyyy");
    /**
     * This radio has no label and selects the free-text pattern in dateformatOtherPattern. That
     * field is enabled only while this radio is selected.
     */
    JRadioButton dateformatOtherRadio = new JRadioButton("");
    JTextField dateformatOtherPattern = new JTextField("", 20);
    /**
     * Kept as a field so the Ok handler can switch back to this tab when the custom pattern is
     * rejected.
     */
    LeftSidePanel dateformatPanel;

    JTextField logoTextField = new JTextField(30);
    JButton browseLogo = new JButton("Browse");
    JButton useDefaultLogo = new JButton("Use Default");
    JLabel teamLogo = new JLabel();
    /**
     * Size passed to ImageManager.getImageIcon for the logo preview label.
     */
    private static final int LOGO_PREVIEW_SIZE = 200;
    /**
     * Filled once at construction from StatsManager.getLeagues. The Add League handler later
     * replaces its model with a fresh list.
     */
    JComboBox leaguesChoice = new JComboBox<>(StatsManager.getLeagues());
    JComboBox teamsChoice = new JComboBox<>();
    JButton addLeague = new JButton("Add League");
    JButton addTeam = new JButton("Add Team");
    JButton clearImages = new JButton("Clear Team Logo and Player Image Cache");

    JTextField proxyHostTextField = new JTextField(50);
    JTextField proxyPortTextField = new JTextField(50);
    JTextField proxyUsernameTextField = new JTextField(50);
    JTextField proxyPasswordTextField = new JTextField(50);
    JTextField proxyDomainTextField = new JTextField(50);
    JCheckBox proxyTrustAll = new JCheckBox(FastScoutStrings.getString("proxy.trust.all"));

    /**
     * Modal dialog. Because setVisible(true) is the last step, the constructor only returns after
     * the user presses Ok or Cancel, so callers just construct it.
     */
    public ProgramSettingsDialog (final JFrame jframe) {
        super(jframe, "Program Settings", true);
        setResizable(false);

        // Replaces the popup with a MultiLevelComboPopup, to match the DefaultMultiLevelComboModel
        // that updateTeamsCombo installs.
        teamsChoice.setUI(new MetalComboBoxUI() {
            @Override
            protected ComboPopup createPopup() {
                return new MultiLevelComboPopup<>(teamsChoice, true);
            }
        });

        LeftSidePanel myteamPanel = new LeftSidePanel(new Object[] {
            "My Team Settings", 20,
            "League",
            new FlowPanel(new Object[] {
                leaguesChoice, 5, addLeague
            }),
            20,
            "Team Name",
            new FlowPanel(new Object[] {
                teamsChoice, 5, addTeam
            }),
            20,
            "Team Logo",
            logoTextField,
            new FlowPanel(new Object[] {
                browseLogo, 5, useDefaultLogo
            }),
                40,
                clearImages
        });

        // The logo path cannot be typed in. It changes only through updateTeamLogo, which is
        // called from Browse, Use Default, clearing the cache, loading, and league or team
        // changes.
        logoTextField.setEditable(false);
        browseLogo.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // The image browser opens at the current path, and whatever it returns becomes the
                // new logo path and preview.
                updateTeamLogo(ImageManager.browseImage("Select your Team's Logo Image...", logoTextField.getText()));
            }
        });
        useDefaultLogo.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                updateTeamLogo(defaultLogo());
            }
        });
        clearImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Under the license check below, the user must confirm with a yes/no dialog,
                // because the deleted images cannot be restored; answering No leaves the cache
                // untouched.
                boolean continueWithClear = true;
                if (License.getInstance().equals(ProductLevel.BASIC)) {
                    if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "Are you sure you want to delete all player images and team logos associated with your custom stat databases?  Images deleted cannot be recovered.", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                        continueWithClear = false;
                    }
                }
                if (continueWithClear) {
                    // After the cache is emptied, the current logo is reloaded so the preview does
                    // not keep showing a deleted image, and ApplicationFrame.updateUI refreshes
                    // the other views.
                    ImageManager.clearCache();
                    updateTeamLogo(logoTextField.getText());
                    ApplicationFrame.updateUI();
                }
            }
        });
        leaguesChoice.addItemListener(new ItemListener() {
            public void itemStateChanged (ItemEvent e) {
                // The team name is read before updateTeamsCombo replaces the model, so the same
                // internal name can be reselected within the new league's list.
                String team = getTeamName();
                updateTeamsCombo(team);
                // Only paths that start with "logos/" are recomputed, which is the form
                // defaultLogo builds. For example, "logos/L1/abc.png" becomes "logos/L2/abc.png"
                // after switching to league L2 with team abc still selected. A path the user
                // browsed to is left unchanged.
                if (logoTextField.getText().startsWith("logos/")) {
                    updateTeamLogo(defaultLogo());
                }
            }
        });
        teamsChoice.addItemListener(new ItemListener() {
            public void itemStateChanged (ItemEvent e) {
                if (logoTextField.getText().startsWith("logos/")) {
                    updateTeamLogo(defaultLogo());
                }
            }
        });
        // The league list is rebuilt after the create-league dialog is constructed, so a newly
        // added league shows up. A new DefaultComboBoxModel selects its first entry.
        addLeague.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                new CreateBasketballLeagueDialog(ApplicationFrame.getInstance());
                leaguesChoice.setModel(
                    new DefaultComboBoxModel<>(StatsManager.getLeagues()));
            }
        });
        addTeam.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                final String league = (String)leaguesChoice.getSelectedItem();
                // Leagues backed by a WellaRel database are read-only, so adding a team is
                // refused rather than opening the editor.
                if (StatsManager.getStatsConnection(league).isWellaRelLeague()) {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "The database for League " + league + " cannot be modified. Please select or create a new League before adding a team.", "Add Team", JOptionPane.ERROR_MESSAGE);
                } else {
                    // StatsManager caches are invalidated after the editor is constructed, so
                    // getTeams reads the team list again and a newly added team appears in the
                    // combo.
                    new BasketballEditor(ApplicationFrame.getInstance(), league, 2);
                    StatsManager.invalidateAllCaches();
                    teamsChoice.setModel(
                        new DefaultComboBoxModel<>(StatsManager.getTeams(league)));
                }
            }
        });

        // The settings column and the logo preview label share one MatrixLayout(1, 2) grid.
        JInsetPanel teamPanel = new JInsetPanel(new MatrixLayout(1, 2));
        teamPanel.add(myteamPanel);
        teamPanel.add(teamLogo);
        teamPanel.setInsets(20);
        tabbedPane.add(teamPanel, "My Team");

        LeftSidePanel generalPanel = new LeftSidePanel(new Object[] {
            "General Program Settings", 20,
            multiProjects, 20,
            useGraphicsForPdf,
            "Note: Use this option if your PDFs do not look sufficiently like the Scout Preview."
        });
        generalPanel.setInsets(20);
        tabbedPane.add(generalPanel, "General");

        // getFastLockerPanel returns null unless the product level is BASIC, so in that case the
        // backup panel receives a null entry as its last element.
        LeftSidePanel backupPanel;

        JButton browseBackupLocation = new JButton("Browse");
        browseBackupLocation.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                JDirectoryChooser chooser = new JDirectoryChooser(backupLocationTextField.getText());
                chooser.setDialogTitle("Select Backup Folder");
                // The chooser is parented to the frame passed in, not to this dialog. The text
                // field changes only on approval, so cancelling keeps the old location.
                if (chooser.showOpenDialog(jframe) == JFileChooser.APPROVE_OPTION) {
                    backupLocationTextField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });

        backupPanel = new LeftSidePanel(new Object[] {"<html><b>Backup Location</b><br><br><span style=\"font-weight:normal;\">" +
            "Please specify a location to store backup copies of all of your files.<br>" +
            "<br>" +
            "For safety, it is best to select a folder on a different hard drive<br>" +
            "from the one where you store your working files. The best option<br>" +
            "is to choose a folder on a shared network drive.", 5,
            new BorderPanel(new Component[] {
                backupLocationTextField, null, null, null, browseBackupLocation
            }),
            20,
            "<html><b>Backup Options</b>", 5,
            new FlowPanel(new Object[] {
                "<html><span style=\"font-weight:normal;\">Create a new backup file every ",
                backupPeriodTextField,
                "<html><span style=\"font-weight:normal;\"> minutes (when data has changed)."
            }),
            new FlowPanel(new Object[] {
                "<html><span style=\"font-weight:normal;\">Discard backup files after ",
                backupDiscardDaysTextField,
                "<html><span style=\"font-weight:normal;\"> days, but keep at least ",
                backupDiscardQtyTextField,
                "<html><span style=\"font-weight:normal;\"> backups."
            }),
            5,
            "NOTE: Some changes will take effect the next time you start " + Commons.getAppName() + ".",
            20,
            getFastLockerPanel(),
        });
        backupPanel.setInsets(20);
        tabbedPane.add(backupPanel, "Backup Location");

        // The Stats tab is added only for ADVANCED or higher. The download checkboxes are still
        // loaded and saved for every license, so without the tab their stored values are written
        // back unchanged.
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
            LeftSidePanel statsPanel = new LeftSidePanel(new Object[] {
                "<html>Please select the databases that should be downloaded automatically<br>whenever " + Commons.getAppName() + " is started:", 20,
                downloadNbaCheckbox,
                downloadNbaDevCheckbox,
                downloadNcaabCheckbox,
                downloadWNcaabCheckbox
            });
            statsPanel.setInsets(20);
            tabbedPane.add(statsPanel, "Stats");
        }
        // Visibility is based on the license's organization string and is set for every license
        // level, even when the Stats tab is not added.
        downloadNbaCheckbox.setVisible(License.getInstance().getOrganization().equals("NBA"));
        downloadNbaDevCheckbox.setVisible(License.getInstance().getOrganization().equals("NBA") || License.getInstance().getOrganization().equals("NBDL"));

        LeftSidePanel fastsharePanel = new LeftSidePanel(new Object[]{
            "FastShare Settings:", 20,
            upload,
            download,
            multishare,
            fastshareonstartup,
            fastshareonshutdown
        });
        fastsharePanel.setInsets(20);
        tabbedPane.add(fastsharePanel, "FastShare");

        dateformatPanel = new LeftSidePanel(new Object[] {
          "Select a date format:", 20,
            dateformat1,
            dateformat2,
            dateformat3,
            dateformat4,
            new FlowPanel(new Object[]{dateformatOtherRadio, dateformatOtherPattern})
        });
        // The group makes the five radios exclusive. loadSettings always selects one of them, so
        // the if/else chain in saveSettings always writes a pattern.
        ButtonGroup dategroup = new ButtonGroup();
        dategroup.add(dateformat1);
        dategroup.add(dateformat2);
        dategroup.add(dateformat3);
        dategroup.add(dateformat4);
        dategroup.add(dateformatOtherRadio);
        // This listener only fires when this radio changes state. That is why loadSettings also
        // sets the field's enabled state directly after choosing a radio.
        dateformatOtherRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                dateformatOtherPattern.setEnabled(dateformatOtherRadio.isSelected());
            }
        });
        dateformatPanel.setInsets(20);
        tabbedPane.add(dateformatPanel, "Date Format");

        LeftSidePanel proxyPanel = new LeftSidePanel(new Object[] {
            "Proxy Server Settings (leave blank unless your network requires a proxy)", 20,
            "Proxy Host", proxyHostTextField,
            "Proxy Port", proxyPortTextField,
            "Proxy Username", proxyUsernameTextField,
            "Proxy Password", proxyPasswordTextField,
            FastScoutStrings.getString("proxy.domain"), proxyDomainTextField,
            proxyTrustAll,
            "NOTE: Changes will take effect the next time you start " + Commons.getAppName() + "."
        });
        proxyPanel.setInsets(20);
        tabbedPane.add(proxyPanel, "Proxy Settings");

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JButton okButton = new JButton("Ok");
        JButton cancelButton = new JButton("Cancel");
        buttonPanel.add(okButton); buttonPanel.add(cancelButton);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The SimpleDateFormat constructor throws IllegalArgumentException on a bad
                // pattern. For example, "yyyy-q" is rejected because q is not a pattern letter,
                // while an empty pattern is accepted. On failure the dialog stays open, shows the
                // Date Format tab, focuses the field, and saves nothing.
                if (dateformatOtherRadio.isSelected()) {
                    try {
                        new SimpleDateFormat(dateformatOtherPattern.getText());
                    } catch (Exception e2) {
                        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Date format is not valid.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                        tabbedPane.setSelectedComponent(dateformatPanel);
                        Focus.request(dateformatOtherPattern);
                        return;
                    }
                }
                // Settings are saved before the dialog hides, and hiding it lets the blocked
                // constructor return.
                saveSettings();
                setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                setVisible(false);
            }
        });

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // loadSettings runs before pack, so the dialog is sized with the loaded values already in
        // place.
        loadSettings();
        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centres the dialog on its screen. For example, with screen x 0 and width 1920 and a
        // dialog 600 wide, x becomes 0 + (1920 - 600) / 2 = 660.
        setLocation(screen.x+(screen.width-getWidth())/2, screen.y+(screen.height-getHeight())/2);
        setVisible(true);
    }

    /**
     * Returns the internal name of the selected team, not its display text, or "" when nothing is
     * selected.
     */
    private String getTeamName () {
        TeamInfo teamInfo = (TeamInfo) teamsChoice.getSelectedItem();
        return teamInfo != null ? teamInfo.getInternalName() : "";
    }

    /**
     * For ADVANCED or higher the default path is "logos/<league>/<internal team name>.png", for
     * example "logos/L1/abc.png"; for lower levels it is "". Both combo listeners and saveSettings
     * compare against this value.
     */
    private String defaultLogo () {
        return (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED) ?
                "logos/" + leaguesChoice.getSelectedItem() + "/" + getTeamName() + ".png" :
                "");
    }

    private JPanel getFastLockerPanel() {

        // The extra backup-period row is built only for the BASIC product level. Its labels come
        // from the resource bundle, so a missing key throws MissingResourceException while the
        // dialog is being built.
        if(License.getInstance().getProductLevel() == ProductLevel.BASIC) {
            ResourceBundle resourceBundle = FastScoutStrings.getResourceBundle();
            return new LeftSidePanel(new Object[]{
                    resourceBundle.getString("fastlocker.backup.title"), 5,
                    new FlowPanel(new Object[]{
                            resourceBundle.getString("fastlocker.backup.setting"),
                            backupPeriodFastLockerTextField,
                            resourceBundle.getString("fastlocker.backup.setting.period")
                    }),
            });
        }
        return null;
    }

    /**
     * The order matters. The league is selected first so updateTeamsCombo lists that league's
     * teams, and the team is set before the logo so the defaultLogo fallback uses the loaded
     * league and team. If selecting the league changes the selection, its item listener also runs;
     * with the logo field still empty, it only rebuilds the team list.
     */
    private void loadSettings () {
        DataTree myteam = Data.data.putDataTree("myteam");
        leaguesChoice.setSelectedItem(myteam.getString("league", ""));
        updateTeamsCombo(myteam.getString("name", ""));
        updateTeamLogo(myteam.getString("logo", defaultLogo()));
        // With no stored pattern, FlexEditor.oldDateFormat supplies the default. A pattern that
        // exactly matches one of the four labels selects that radio; any other pattern goes into
        // the custom field.
        String pattern = myteam.getString(DATEFORMAT, FlexEditor.oldDateFormat.toPattern());
        if (pattern.equals(dateformat1.getText())) {
            dateformat1.setSelected(true);
        } else if (pattern.equals(dateformat2.getText())) {
            dateformat2.setSelected(true);
        } else if (pattern.equals(dateformat3.getText())) {
            dateformat3.setSelected(true);
        } else if (pattern.equals(dateformat4.getText())) {
            dateformat4.setSelected(true);
        } else {
            dateformatOtherRadio.setSelected(true);
            dateformatOtherPattern.setText(pattern);
        }
        // Needed because the Other radio's listener does not fire when a different radio is chosen
        // here.
        dateformatOtherPattern.setEnabled(dateformatOtherRadio.isSelected());

        // userNodeForPackage keys the node by this class's package, so these entries share a node
        // with any other class in com.wellarel.fastscout that reads the same keys.
        java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(getClass());

        // The location shown comes from ApplicationFrame, not from the BACKUP_LOCATION preference,
        // although saveSettings writes that preference.
        backupLocationTextField.setText(ApplicationFrame.getInstance().getBackupLocationStr());
        // Defaults when nothing is stored: backups every 5 minutes, kept 30 days with at least 30
        // kept, and the second backup period also 5.
        backupPeriodTextField.setText(String.valueOf(prefs.getInt(BACKUP_PERIOD, 5)));
        backupDiscardDaysTextField.setText(String.valueOf(prefs.getInt(BACKUP_DISCARD_DAYS, 30)));
        backupDiscardQtyTextField.setText(String.valueOf(prefs.getInt(BACKUP_DISCARD_QTY, 30)));
        backupPeriodFastLockerTextField.setText(String.valueOf(prefs.getInt(BACKUP_FASTLOCKER_PERIOD, 5)));

        // The upload and download options default to on; the other checkboxes in this group
        // default to off.
        upload.setSelected(prefs.getBoolean(FASTSHARE_UPLOAD, true));
        download.setSelected(prefs.getBoolean(FASTSHARE_DOWNLOAD, true));
        multishare.setSelected(prefs.getBoolean(FASTSHARE_MULTISHARE, false));
        fastshareonstartup.setSelected(prefs.getBoolean(FASTSHARE_FASTSHAREONSTARTUP, false));
        fastshareonshutdown.setSelected(prefs.getBoolean(FASTSHARE_FASTSHAREONSHUTDOWN, false));
        multiProjects.setSelected(prefs.getBoolean(ALLOW_MULTIPROJECTS, false));
        useGraphicsForPdf.setSelected(prefs.getBoolean(PDF_TEXT_AS_GRAPHICS, false));

        downloadNbaCheckbox.setSelected(prefs.getBoolean(DOWNLOAD_NBA, true));
        downloadNbaDevCheckbox.setSelected(prefs.getBoolean(DOWNLOAD_NBADEV, true));
        downloadNcaabCheckbox.setSelected(prefs.getBoolean(DOWNLOAD_NCAAB, true));
        downloadWNcaabCheckbox.setSelected(prefs.getBoolean(DOWNLOAD_WNCAAB, true));

        // Proxy fields are filled from the current ProxyConfig settings, and saveSettings writes
        // them back to the same object.
        IProxyInfo proxy = ProxyConfig.getProxyInfo();
        proxyHostTextField.setText(proxy.getProxyHost());
        proxyPortTextField.setText(proxy.getProxyPort());
        proxyUsernameTextField.setText(proxy.getProxyUser());
        proxyPasswordTextField.setText(proxy.getProxyPassword());
        // proxy implementations without domain/trust-all support are tolerated
        try {
          proxyDomainTextField.setText(proxy.getProxyDomain());
          proxyTrustAll.setSelected(proxy.getTrustAll());
        } catch (NoSuchMethodError ignored) { }
    }

    /**
     * Rebuilds the team model for the selected league, then selects a new TeamInfo built from the
     * name. Whether that matches an existing entry depends on how TeamInfo compares.
     */
    private void updateTeamsCombo (String myteam) {
        teamsChoice.setModel(new DefaultMultiLevelComboModel<>(StatsManager.getTeams2((String) leaguesChoice.getSelectedItem(), false)));
        teamsChoice.setSelectedItem(new TeamInfo(myteam));
    }

    /**
     * The proxy is handled first: an empty host deletes the whole proxy setup and skips the other
     * fields, but trust-all is set in both cases before the settings are applied and saved. After
     * that come the team data, the date format, the preferences, the menu, and a final flush.
     */
    private void saveSettings () {
        IProxyInfo proxy = ProxyConfig.getProxyInfo();
        if (proxyHostTextField.getText().trim().length() == 0) {
          proxy.delete();
        } else {
          proxy.setProxyHost(proxyHostTextField.getText().trim());
          proxy.setProxyPort(proxyPortTextField.getText().trim());
          proxy.setProxyUser(proxyUsernameTextField.getText().trim());
          proxy.setProxyPassword(proxyPasswordTextField.getText().trim());
          try {
            proxy.setProxyDomain(proxyDomainTextField.getText().trim());
          } catch (NoSuchMethodError ignored) { }
        }
        try {
          proxy.setTrustAll(proxyTrustAll.isSelected());
        } catch (NoSuchMethodError ignored) { }
        proxy.applyProxySettings();
        proxy.save();

        DataTree myteam = Data.data.putDataTree("myteam");
        // A failing put is ignored, so one bad value does not stop the rest of the settings from
        // being saved.
        try { myteam.put("name", getTeamName()); } catch (Exception ignored) { }
        try { myteam.put("league", leaguesChoice.getSelectedItem()); } catch (Exception ignored) { }
        String teamlogo = logoTextField.getText().trim();
        // The logo is registered with ImageManager only when it equals the computed default path,
        // for example "logos/L1/abc.png"; a path the user browsed to is stored without
        // registering.
        if (teamlogo.equals(defaultLogo())) {
            ImageManager.register(teamlogo);
        }
        myteam.put("logo", teamlogo);
        if (dateformat1.isSelected()) {
            myteam.put(DATEFORMAT, dateformat1.getText());
        } else if (dateformat2.isSelected()) {
            myteam.put(DATEFORMAT, dateformat2.getText());
        } else if (dateformat3.isSelected()) {
            myteam.put(DATEFORMAT, dateformat3.getText());
        } else if (dateformat4.isSelected()) {
            myteam.put(DATEFORMAT, dateformat4.getText());
        } else if (dateformatOtherRadio.isSelected()) {
            myteam.put(DATEFORMAT, dateformatOtherPattern.getText());
        }
        // The stored pattern is read back into a new SimpleDateFormat and pushed to Resolver and
        // the document library. The structure update and repaint let displayed dates change
        // without a restart.
        FlexEditor.currentDateFormat = new SimpleDateFormat(myteam.getString(DATEFORMAT, FlexEditor.oldDateFormat.toPattern()));
        Resolver.setDateformat(FlexEditor.currentDateFormat);
        ApplicationFrame.getDocumentLibrary().setDateFormat(FlexEditor.currentDateFormat);
        ApplicationFrame.getDocumentLibrary().updateStructure();
        ApplicationFrame.getInstance().repaint();

        java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(getClass());
        prefs.putBoolean(ALLOW_MULTIPROJECTS, multiProjects.isSelected());
        prefs.putBoolean(PDF_TEXT_AS_GRAPHICS, useGraphicsForPdf.isSelected());

        // The location is stored as typed, without trimming, unlike the proxy fields.
        prefs.put(BACKUP_LOCATION, backupLocationTextField.getText());
        // Numbers come from IntegerDocument.getValue, which relies on the documents installed in
        // the field declarations.
        prefs.putInt(BACKUP_PERIOD, ((IntegerDocument)backupPeriodTextField.getDocument()).getValue());
        prefs.putInt(BACKUP_DISCARD_DAYS, ((IntegerDocument)backupDiscardDaysTextField.getDocument()).getValue());
        prefs.putInt(BACKUP_DISCARD_QTY, ((IntegerDocument)backupDiscardQtyTextField.getDocument()).getValue());
        prefs.putInt(BACKUP_FASTLOCKER_PERIOD, ((IntegerDocument)backupPeriodFastLockerTextField.getDocument()).getValue());

        prefs.putBoolean(FASTSHARE_UPLOAD, upload.isSelected());
        prefs.putBoolean(FASTSHARE_DOWNLOAD, download.isSelected());
        prefs.putBoolean(FASTSHARE_MULTISHARE, multishare.isSelected());
        prefs.putBoolean(FASTSHARE_FASTSHAREONSTARTUP, fastshareonstartup.isSelected());
        prefs.putBoolean(FASTSHARE_FASTSHAREONSHUTDOWN, fastshareonshutdown.isSelected());

        prefs.putBoolean(DOWNLOAD_NBA, downloadNbaCheckbox.isSelected());
        prefs.putBoolean(DOWNLOAD_NBADEV, downloadNbaDevCheckbox.isSelected());
        prefs.putBoolean(DOWNLOAD_NCAAB, downloadNcaabCheckbox.isSelected());
        prefs.putBoolean(DOWNLOAD_WNCAAB, downloadWNcaabCheckbox.isSelected());

        // The menu is refreshed after the multiple-files preference has been written, so its items
        // match the new value.
        updateMenuBar();
        try {
            // flush pushes the preferences to the backing store; a BackingStoreException is
            // ignored, so the values may remain only in memory.
            prefs.flush();
        } catch (Exception ignored) { }
    }

    /**
     * The path is set and the old icon is cleared before the image is requested. When prepImage
     * returns false, "(Loading Logo...)" is shown until a callback runs. Both callbacks read
     * logoTextField again rather than the task's own path, and imageUnavailable also checks
     * samePath, so a slow task for an older path cannot overwrite the preview of a newer one.
     */
    private void updateTeamLogo (final String logo) {
        logoTextField.setText(logo);
        teamLogo.setIcon(null);
        if (!ImageManager.prepImage(new ImageManager.ImageTask(logo) {
            @Override
            public void imageReady (boolean deferred) {
                Icon logoImage = ImageManager.getImageIcon(logoTextField.getText(), LOGO_PREVIEW_SIZE);
                if (logoImage != null) {
                    teamLogo.setIcon(logoImage);
                    teamLogo.setText("");
                } else {
                    imageUnavailable();
                }
            }
            @Override
            public void imageUnavailable () {
                if (samePath(logoTextField.getText())) {
                    teamLogo.setIcon(null);
                    teamLogo.setText("(Logo Not Found)");
                }
            }
        })) {
            teamLogo.setText("(Loading Logo...)");
        }
    }

    /**
     * Refreshes the menu items for multiple files, passing whether a file is currently open.
     */
    private void updateMenuBar() {
        ApplicationFrame.getMenubar().updateMultiProjectMenuItems(Data.isFileOpen());
    }
}
