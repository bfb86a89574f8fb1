/*
 * Builds and shows a modal settings dialog whose tabs edit the user's team, general options,
 * backups, stats downloads, sync options, date format and proxy. The constructor lays out the
 * tabs, wires the listeners, fills the widgets through loadSettings from the team manager, the
 * Java Preferences node and the proxy configuration, then centres the window and blocks in
 * setVisible. OK checks a custom date pattern and calls saveSettings, which writes the same three
 * stores back. Cancel only hides the dialog, so nothing typed is kept. Some tabs and checkboxes
 * exist only for certain license levels or when a team manager is present, and load and save skip
 * what was never created.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.proxy.IProxyInfo;
import com.wellarel.commons.proxy.ProxyConfig;
import com.wellarel.commons.ui.DefaultMultiLevelComboModel;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.MultiLevelComboPopup;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.flexfields.FlexEditor;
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
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * One instance serves one showing of the dialog; its widgets are fields so the listeners,
 * loadSettings and saveSettings all read and write the same components.
 */
@SuppressWarnings("serial")
public class ProgramSettingsDialog extends JDialog
{ 
    /**
     * Backup keys in the user Preferences node for this class's package; the location is written
     * here but loaded back through the application frame's getBackupLocationStr.
     */
    public static final String BACKUP_LOCATION = "backup.location";
    public static final String BACKUP_DISCARD_DAYS = "backup.discardDays";
    public static final String BACKUP_DISCARD_QTY = "backup.discardQty";
    public static final String BACKUP_PERIOD = "backup.period";

    /**
     * The startup and shutdown flags are read or written only when their checkboxes were created
     * in the constructor.
     */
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
     * These numeric fields use IntegerDocument, and saveSettings reads their values by casting the
     * document, so the cast there depends on these documents staying in place.
     */
    JTextField backupPeriodTextField = new JTextField(new IntegerDocument(), "", 3);
    JTextField backupDiscardQtyTextField = new JTextField(new IntegerDocument(), "", 3);
    JTextField backupDiscardDaysTextField = new JTextField(new IntegerDocument(), "", 3);
    JTextField backupPeriodFastLockerTextField = new JTextField(new IntegerDocument(), "", 3);
    JCheckBox upload = new JCheckBox("Upload changes from this computer to FastShare");
    JCheckBox download = new JCheckBox("Download changes made by others from FastShare");
    JCheckBox multishare = new JCheckBox("Allow multiple files to be uploaded to FastShare");
    /**
     * Left null unless the sync tab is built; loadSettings and saveSettings test for null before
     * touching them, and the label text depends on the license level.
     */
    JCheckBox fastshareonstartup;
    JCheckBox fastshareonshutdown;
    JCheckBox multiProjects = new JCheckBox("Allow creation of multiple FastScout files");
    JCheckBox useGraphicsForPdf = new JCheckBox("Use graphics for text when generating PDF Files");
    JCheckBox downloadNbaCheckbox = new JCheckBox("NBA");
    JCheckBox downloadNbaDevCheckbox = new JCheckBox("NBADEV");
    JCheckBox downloadNcaabCheckbox = new JCheckBox("NCAAB");
    JCheckBox downloadWNcaabCheckbox = new JCheckBox("WNCAAB");
    
    /**
     * Each radio's label is the SimpleDateFormat pattern itself: loadSettings selects the radio
     * whose text equals the stored pattern, and saveSettings stores the selected radio's text, so
     * editing a label changes the stored format.
     */
    JRadioButton dateformat1 = new JRadioButton("M/d/yy");
    JRadioButton dateformat2 = new JRadioButton("MM/dd/yyyy");
    JRadioButton dateformat3 = new JRadioButton("d-MMM-yyyy");
    JRadioButton dateformat4 = new JRadioButton("MMM d, yyyy");    
    /**
     * The free-form choice; its pattern field is enabled only while this radio is selected, and OK
     * refuses a pattern SimpleDateFormat rejects.
     */
    JRadioButton dateformatOtherRadio = new JRadioButton("");
    JTextField dateformatOtherPattern = new JTextField("", 20);
    /**
     * Kept as a field so the OK handler can switch back to this tab when the custom pattern is
     * invalid.
     */
    LeftSidePanel dateformatPanel;
    
    /**
     * Holds the logo reference; the user cannot type in it, and updateTeamLogo's callbacks read it
     * back to decide which image to show.
     */
    JTextField logoTextField = new JTextField(30);
    JButton browseLogo = new JButton("Browse");
    JButton useDefaultLogo = new JButton("Use Default");
    JLabel teamLogo = new JLabel();
    
    // Size of the team logo preview shown in the dialog.
    private static final int LOGO_PREVIEW_SIZE = 200;

    /**
     * Filled from the leagues StatsManager knows when the dialog is built, and rebuilt after a
     * league is added.
     */
    JComboBox leaguesChoice = new JComboBox(StatsManager.getLeagues());
    /**
     * Its model is replaced whenever the league changes; the entries are TeamInfo objects, which
     * getTeamName casts to.
     */
    JComboBox teamsChoice = new JComboBox();
    JButton addLeague = new JButton("Add League");
    JButton addTeam = new JButton("Add Team");
    JButton clearImages = new JButton("Clear Team Logo and Player Image Cache");
    
    JTextField proxyHostTextField = new JTextField(50);
    JTextField proxyPortTextField = new JTextField(50);
    JTextField proxyUsernameTextField = new JTextField(50);
    JTextField proxyPasswordTextField = new JTextField(50);
    JTextField proxyDomainTextField = new JTextField(50);
    JCheckBox proxyTrustAll = new JCheckBox(FastScoutStrings.getString("proxy.trust.all"));
    
    public ProgramSettingsDialog(final JFrame jframe)
    {
        super(jframe, "Program Settings", true);
        
        this.setResizable(false);
        
        // Use the multi-level popup for the team list
        teamsChoice.setUI(new MetalComboBoxUI()
        {
             protected ComboPopup createPopup()
             {
                  return new MultiLevelComboPopup(teamsChoice, true);
             }
        });
        
        // One array for LeftSidePanel holds the heading and label strings, integers placed between
        // items, and the components themselves.
        LeftSidePanel myteamPanel = new LeftSidePanel(new Object[] {
            "My Team Settings",
            20,
            "League",
            new FlowPanel(new Object[] {
                    leaguesChoice,
                    5,
                    addLeague
            }),
            20,
            "Team Name",
            new FlowPanel(new Object[]{
                    teamsChoice,
                    5,
                    addTeam
            }),
            20,
            "Team Logo",
            logoTextField,
            new FlowPanel(new Object[]{
                   browseLogo,
                   5,
                   useDefaultLogo
            }),
            40,
            clearImages
        });
        // The reference changes only through Browse, Use Default, cache clearing and the league
        // and team listeners.
        logoTextField.setEditable(false);
        browseLogo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The browser starts from the current reference, and its result goes straight to
                // updateTeamLogo, which stores it in the field and starts loading the preview.
                String imageRef = ImageManager.browseImage("Select your Team's Logo Image...", logoTextField.getText());
                updateTeamLogo(imageRef);
            }
        });
        useDefaultLogo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // defaultLogo is computed from the current league and team, so this picks the
                // stock logo for the present selection, or an empty reference below the advanced
                // license level.
                updateTeamLogo(defaultLogo());
            }
        });
        clearImages.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean continueWithClear = true;
                // The user is asked to confirm only when this test passes; any answer other than
                // No, closing the prompt included, goes on to clear.
                if(((Object) License.getInstance()).equals(ProductLevel.BASIC))
                {
                    int option = JOptionPane.showConfirmDialog(
                            ApplicationFrame.getInstance(),
                            "Are you sure you want to delete all player images and team logos associated with " +
                                    "your custom stat databases?  Images deleted cannot be recovered.",
                            Commons.getAppName(),
                            JOptionPane.YES_NO_OPTION);
                    
                    if(option == JOptionPane.NO_OPTION) 
                    {
                        continueWithClear = false;
                    }
                }
                
                if (continueWithClear)
                {
                    // Once the cache is emptied, the current logo is reloaded from its reference
                    // and the main window is redrawn in its present toolbar mode so stale images
                    // are replaced.
                    ImageManager.clearCache();
                    updateTeamLogo(logoTextField.getText());
                    ApplicationFrame.updateUI(ApplicationFrame.getToolbar().getMode(), "Refreshing Display...");
                }
            }
        });
        
        leaguesChoice.addItemListener(new ItemListener()
        {
            // Swing calls this for both the deselected and the newly selected league, so one
            // change runs the body twice; both runs already see the new selection.
            public void itemStateChanged(ItemEvent e)
            {
                // The team's internal name is captured before the team list is rebuilt, so the
                // same team is tried again in the new league.
                String team = getTeamName();
                updateTeamsCombo(team);
                
                // If the user changes the league the default team logo may change.
                // If the logo is currently the default logo name, reset the logo name to match the new team/league.
                if (logoTextField.getText().startsWith("logos/"))
                    updateTeamLogo(defaultLogo());
            }
        });
        teamsChoice.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // If the user changes the team name the default team logo may change.
                // If the logo is currently the default logo name, reset the logo name to match the new team name.
                // If the user has set the logo already, this won't change it.
                if (logoTextField.getText().startsWith("logos/"))
                    updateTeamLogo(defaultLogo());
            }
        });
        
        addLeague.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               // The list is rebuilt once the create-league dialog's constructor returns; a new
               // DefaultComboBoxModel selects its first league, so the earlier selection is not
               // kept.
               new CreateBasketballLeagueDialog(ApplicationFrame.getInstance());
              
               leaguesChoice.setModel(new DefaultComboBoxModel(StatsManager.getLeagues()));
            }
        });
        addTeam.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
	           	String league = (String)leaguesChoice.getSelectedItem();
                // Leagues supplied by WellaRel are read-only, so teams can only be added to
                // leagues the user has created.
                if (StatsManager.getStatsConnection(league).isWellaRelLeague())
                {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                        "The database for League " + league + " cannot be modified. Please select or create a new League before adding a team.",
                        "Add Team",
                        JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    new BasketballEditor(ApplicationFrame.getInstance(), league, 2);
                    
                    // Team caches may have changed, so clear them out and re-fetch
                    StatsManager.invalidateAllCaches();
                    // The refreshed list goes into a flat DefaultComboBoxModel, unlike the
                    // DefaultMultiLevelComboModel that updateTeamsCombo installs, and its first
                    // team becomes selected.
                    teamsChoice.setModel(new DefaultComboBoxModel(StatsManager.getTeams(league)));
                }
            }
        });
        JInsetPanel teamPanel = new JInsetPanel(new MatrixLayout(1, 2));
        teamPanel.add(myteamPanel);
        teamPanel.add(teamLogo);
        teamPanel.setInsets(20);
        // The team tab, and later the date format tab, are added only when a team manager exists;
        // their widgets are still built either way, and loadSettings and saveSettings skip them
        // without a manager.
        if (MainApp.getInstance().getMyTeamManager() != null)
            tabbedPane.add(teamPanel, "My Team");
        
        LeftSidePanel generalPanel = new LeftSidePanel(new Object[] {
            "General Program Settings",
            20,
            multiProjects,
            20,
            useGraphicsForPdf,
            "Note: Use this option if your PDFs do not look sufficiently like the Scout Preview."
        });
        generalPanel.setInsets(20);
        tabbedPane.add(generalPanel, "General");
        
        JButton browseBackupLocation = new JButton("Browse");
        browseBackupLocation.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final JDirectoryChooser chooser = new JDirectoryChooser(backupLocationTextField.getText());
                chooser.setDialogTitle("Select Backup Folder");
                // Only an approved choice replaces the text, as an absolute path; cancelling
                // leaves the field as it was.
                if(chooser.showOpenDialog(jframe) == JDirectoryChooser.APPROVE_OPTION)
                    backupLocationTextField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        LeftSidePanel backupPanel = new LeftSidePanel(new Object[] {
                "<html><b>Backup Location</b><br><br><span style=\"font-weight:normal;\">" +
                "Please specify a location to store backup copies of all of your files.<br><br>" +
                "For safety, it is best to select a folder on a different hard drive<br>" +
                "from the one where you store your working files. The best option<br>" +
                "is to choose a folder on a shared network drive.",
                5,
                new BorderPanel(new Component[] {
                        backupLocationTextField,
                        null,
                        null,
                        null,
                        browseBackupLocation
                    }),
                20,
                "<html><b>Backup Options</b>",
                5,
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
                "NOTE: Some changes will take effect the next time you start " + Commons.getAppName() + "."
            });
        backupPanel.setInsets(20);
        tabbedPane.add(backupPanel, "Backup Location");
        
        // The advanced level decides whether the stats tab is shown and whether the sync tab uses
        // the sharing labels and its three upload, download and multi-file checkboxes.
        boolean isAdvanced = (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED));
        if (isAdvanced)
        {
            LeftSidePanel statsPanel = new LeftSidePanel(new Object[] {
                "<html>Please select the databases that should be downloaded automatically<br>" +
                "whenever " + Commons.getAppName() + " is started:",
                20,
                downloadNbaCheckbox,
                downloadNbaDevCheckbox,
                downloadNcaabCheckbox,
                downloadWNcaabCheckbox
            });
            statsPanel.setInsets(20);
            tabbedPane.add(statsPanel, "Stats");
        }
        
        // Visibility of the two organisation-specific checkboxes is set whether or not the stats
        // tab exists; their preferences are still loaded and saved while hidden.
        downloadNbaCheckbox.setVisible(License.getInstance().getOrganization().equals("NBA"));
    	downloadNbaDevCheckbox.setVisible(License.getInstance().getOrganization().equals("NBA") || License.getInstance().getOrganization().equals("NBDL"));
    	
        // The sync tab is built for the advanced level or when isFastLockerSupported is true; in
        // any other case the startup and shutdown checkboxes stay null.
        if (isAdvanced || License.getInstance().isFastLockerSupported())
        {
            fastshareonstartup = new JCheckBox(isAdvanced ? "FastShare on startup" : "Sync on startup");
            fastshareonshutdown = new JCheckBox(isAdvanced ? "FastShare on shutdown" : "Sync on shutdown" );
            
            // Below advanced, the three sharing checkboxes are passed as null, and
            // getFastLockerPanel also yields null when its feature is off.
            final LeftSidePanel fastsharePanel = new LeftSidePanel(new Object[] {
              (isAdvanced ? "FastShare Settings:" : "Sync Settings:"),
              20,
              isAdvanced ? upload : null,
              isAdvanced ? download : null,
              isAdvanced ? multishare : null,
              getFastLockerPanel(),
              fastshareonstartup,
              fastshareonshutdown
            });
            
            fastsharePanel.setInsets(20);
            tabbedPane.add(fastsharePanel, isAdvanced ? "FastShare" : "Sync");
        }

        dateformatPanel = new LeftSidePanel(new Object[] {
                "Select a date format:",
                20,
                dateformat1,
                dateformat2,
                dateformat3,
                dateformat4,
                new FlowPanel(new Object[] {
                        dateformatOtherRadio,
                        dateformatOtherPattern
                })
        });
        // The ButtonGroup allows at most one date radio, the free-form one included, to be
        // selected at a time.
        ButtonGroup dategroup = new ButtonGroup();
        dategroup.add(dateformat1);
        dategroup.add(dateformat2);
        dategroup.add(dateformat3);
        dategroup.add(dateformat4);
        dategroup.add(dateformatOtherRadio);
        // It fires on both select and deselect, so moving to a fixed format disables the pattern
        // field and moving back enables it.
        dateformatOtherRadio.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                dateformatOtherPattern.setEnabled(dateformatOtherRadio.isSelected());
            }
        });

        dateformatPanel.setInsets(20);
        if (MainApp.getInstance().getMyTeamManager() != null)
            tabbedPane.add(dateformatPanel, "Date Format");

        LeftSidePanel proxyPanel = new LeftSidePanel(new Object[] {
                "Proxy Server Settings (leave blank unless your network requires a proxy)",
                20,
                "Proxy Host",
                proxyHostTextField,
                "Proxy Port",
                proxyPortTextField,
                "Proxy Username",
                proxyUsernameTextField,
                "Proxy Password",
                proxyPasswordTextField,
                FastScoutStrings.getString("proxy.domain"),
                proxyDomainTextField,
                proxyTrustAll,
                "NOTE: Changes will take effect the next time you start " + Commons.getAppName() + "."
            });
        proxyPanel.setInsets(20);
        tabbedPane.add(proxyPanel, "Proxy Settings");
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // new SimpleDateFormat throws for an illegal pattern such as "MM/bb", where b is
                // no pattern letter, while an empty pattern passes; on failure the dialog stays
                // open on the date tab with focus in the pattern field and nothing is saved.
                if (dateformatOtherRadio.isSelected())
                {
                    try
                    {
                        // Validate the custom pattern
                        new SimpleDateFormat(dateformatOtherPattern.getText());
                    }
                    catch (Exception e1)
                    {
                        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Date format is not valid.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                        tabbedPane.setSelectedComponent(dateformatPanel);
                        Focus.request(dateformatOtherPattern);
                        return;
                    }
                }
                
                // Settings are saved before hiding; hiding ends the modal wait in the
                // constructor's final setVisible call.
                saveSettings();
                setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
        
        getContentPane().setLayout(new BorderLayout(5,5));
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // loadSettings runs after every tab and optional checkbox exists, so its null checks see
        // the final state, and before pack, so the window is sized with the loaded contents.
        loadSettings();
        pack();
        
        // Centres on the screen of the dialog's graphics configuration; for a screen 1920 wide at
        // x 0 and a dialog 600 wide, x is (1920 - 600) / 2 = 660.
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        
        // The dialog is modal, so this call blocks until OK or Cancel hides it, which is why it
        // comes last.
        setVisible(true);
    }
    
    private String getTeamName()
    {
        // Yields an empty string when no team is selected, for example after choosing a league
        // whose list is empty.
        TeamInfo teamInfo = (TeamInfo)teamsChoice.getSelectedItem();
        return teamInfo != null ? teamInfo.getInternalName() : "";
    }

    /**
     * For the advanced level and above this gives "logos/<league>/<team>.png" from the current
     * selections, or "logos/L1/.png" with no team; below it, "" never starts with "logos/", so the
     * selection listeners leave the logo alone.
     */
    private String defaultLogo()
    {
        return License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED) ? ("logos/" + leaguesChoice.getSelectedItem() + "/" + getTeamName() + ".png") : "";
    }
    
    /**
     * Gives the backup-interval row for the feature checked by isFastLockerSupported, placing
     * BACKUP_FASTLOCKER_PERIOD's field between two resource strings, or null when the license
     * lacks it.
     */
    private JPanel getFastLockerPanel()
    {
        if(License.getInstance().isFastLockerSupported())
        {
            final ResourceBundle resourceBundle = FastScoutStrings.getResourceBundle();
            return new LeftSidePanel (new Object[] {
                    new FlowPanel(new Object[] {
                            resourceBundle.getString("fastlocker.backup.setting"),
                            5,
                            backupPeriodFastLockerTextField,
                            5,
                            resourceBundle.getString("fastlocker.backup.setting.period")
                    }),
                    10
                });
        }
        return null;
    }
    
    private void loadSettings()
    {
        // Team fields load in order: the league first so the team list is built for it, then the
        // team, then the logo, whose default depends on both.
        MyTeamManager myteam = MainApp.getInstance().getMyTeamManager();
        if(myteam!=null)
        {
            leaguesChoice.setSelectedItem(myteam.getLeague(""));
            // Selecting the league may already fire the league listener and rebuild the list; this
            // call then selects the saved team.
            updateTeamsCombo(myteam.getTeamName(""));
            updateTeamLogo(myteam.getLogo(defaultLogo()));
            String pattern = myteam.getDateFormat();
            // The stored pattern is matched against each radio's label; anything else, an empty
            // pattern included, goes to the free-form radio and its field.
            if(pattern.equals(dateformat1.getText()))
                dateformat1.setSelected(true);
            else if(pattern.equals(dateformat2.getText()))
                dateformat2.setSelected(true);
            else if(pattern.equals(dateformat3.getText()))
                dateformat3.setSelected(true);
            else if(pattern.equals(dateformat4.getText()))
                dateformat4.setSelected(true);
            else
            {
                dateformatOtherRadio.setSelected(true);
                dateformatOtherPattern.setText(pattern);
            }
            // Set explicitly because the free-form radio's listener runs only when its state
            // changes.
            dateformatOtherPattern.setEnabled(dateformatOtherRadio.isSelected());
        }
        
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        backupLocationTextField.setText(ApplicationFrame.getInstance().getBackupLocationStr());
        // Defaults when nothing is stored: a backup every 5 minutes, discard after 30 days while
        // keeping at least 30 backups, an interval of 5 for the feature row, upload and download
        // on, multi-file sharing off, and every stats download on.
        backupPeriodTextField.setText(String.valueOf(prefs.getInt(BACKUP_PERIOD, 5)));
        backupDiscardDaysTextField.setText(String.valueOf(prefs.getInt(BACKUP_DISCARD_DAYS, 30)));
        backupDiscardQtyTextField.setText(String.valueOf(prefs.getInt(BACKUP_DISCARD_QTY, 30)));
        backupPeriodFastLockerTextField.setText(String.valueOf(prefs.getInt(BACKUP_FASTLOCKER_PERIOD, 5)));
        upload.setSelected(prefs.getBoolean(FASTSHARE_UPLOAD, true));
        download.setSelected(prefs.getBoolean(FASTSHARE_DOWNLOAD, true));
        multishare.setSelected(prefs.getBoolean(FASTSHARE_MULTISHARE, false));
        // The startup/shutdown checkboxes only exist when the FastShare/Sync tab is shown
        if (fastshareonstartup != null)
            fastshareonstartup.setSelected(prefs.getBoolean(FASTSHARE_FASTSHAREONSTARTUP, false));
        if (fastshareonshutdown != null)
            fastshareonshutdown.setSelected(prefs.getBoolean(FASTSHARE_FASTSHAREONSHUTDOWN, false));
        multiProjects.setSelected(prefs.getBoolean(ALLOW_MULTIPROJECTS, false));
        useGraphicsForPdf.setSelected(prefs.getBoolean(PDF_TEXT_AS_GRAPHICS, false));
        downloadNbaCheckbox.setSelected(prefs.getBoolean(DOWNLOAD_NBA, true));
        downloadNbaDevCheckbox.setSelected(prefs.getBoolean(DOWNLOAD_NBADEV, true));
        downloadNcaabCheckbox.setSelected(prefs.getBoolean(DOWNLOAD_NCAAB, true));
        downloadWNcaabCheckbox.setSelected(prefs.getBoolean(DOWNLOAD_WNCAAB, true));
        
        // Fields are filled from the shared proxy configuration object, which saveSettings fetches
        // again and writes back.
        IProxyInfo proxy = ProxyConfig.getProxyInfo();
        proxyHostTextField.setText(proxy.getProxyHost());
        proxyPortTextField.setText(proxy.getProxyPort());
        proxyUsernameTextField.setText(proxy.getProxyUser());
        proxyPasswordTextField.setText(proxy.getProxyPassword());
        proxyDomainTextField.setText(proxy.getProxyDomain());
        proxyTrustAll.setSelected(proxy.getTrustAll());
    }
    
    private void updateTeamsCombo(String myteam)
    {
        // Rebuilds the list for the selected league and selects the named team through a new
        // TeamInfo, so finding a match rests on TeamInfo's equality.
        teamsChoice.setModel(new DefaultMultiLevelComboModel(StatsManager.getTeams2((String)leaguesChoice.getSelectedItem(), false)));
        teamsChoice.setSelectedItem(new TeamInfo(myteam));
    }

    private void saveSettings()
    {
        IProxyInfo proxy = ProxyConfig.getProxyInfo();
        // A blank host after trimming deletes the stored proxy and ignores the other proxy fields;
        // otherwise each field is stored trimmed, and in both cases the result is applied and
        // saved.
        if (proxyHostTextField.getText().trim().length() == 0)
            proxy.delete();
        else
        {
            proxy.setProxyHost(proxyHostTextField.getText().trim());
            proxy.setProxyPort(proxyPortTextField.getText().trim());
            proxy.setProxyUser(proxyUsernameTextField.getText().trim());
            proxy.setProxyPassword(proxyPasswordTextField.getText().trim());
            proxy.setProxyDomain(proxyDomainTextField.getText().trim());
            proxy.setTrustAll(proxyTrustAll.isSelected());
        }
        proxy.applyProxySettings();
        proxy.save();
        
        MyTeamManager myteam = MainApp.getInstance().getMyTeamManager();
        if (myteam != null)
        {
            // Team name and league are set separately, so an exception in one still lets the other
            // and the rest of the save run.
            try { myteam.setTeamName(getTeamName()); } catch (Exception e) { }
            try { myteam.setLeague((leaguesChoice.getSelectedItem()).toString()); } catch (Exception e) { }
            
            // The logo is registered with ImageManager only when it equals the generated default
            // for the current selection; any other reference is stored as it is.
            String teamlogo = logoTextField.getText().trim();
            if (teamlogo.equals(defaultLogo()))
                ImageManager.register(teamlogo);
            myteam.setLogo(teamlogo);
            
            // dateFormat stays null only when no date radio is selected, and then the stored
            // format is kept.
            String dateFormat = null;
            if (dateformat1.isSelected())
                dateFormat = dateformat1.getText();
            else if(dateformat2.isSelected())
                dateFormat = dateformat2.getText();
            else if(dateformat3.isSelected())
                dateFormat = dateformat3.getText();
            else if(dateformat4.isSelected())
                dateFormat = dateformat4.getText();
            else if (dateformatOtherRadio.isSelected())
                dateFormat = dateformatOtherPattern.getText();
            if (dateFormat != null)
                myteam.setDateFormat(dateFormat);
            // The formatter is built from the value read back from the team manager, and the same
            // instance goes to the flex editor, the template resolver and the document library
            // before the library is rebuilt and the window repainted.
            FlexEditor.currentDateFormat = new SimpleDateFormat(myteam.getDateFormat());
            Resolver.setDateformat(FlexEditor.currentDateFormat);
            ApplicationFrame.getDocumentLibrary().setDateFormat(FlexEditor.currentDateFormat); 
            ApplicationFrame.getDocumentLibrary().updateStructure();
            ApplicationFrame.getInstance().repaint();
        }

        // Preferences are written after the team settings; the organisation-specific flags are
        // saved even when their checkboxes are hidden.
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        prefs.putBoolean(ALLOW_MULTIPROJECTS, multiProjects.isSelected());
        prefs.putBoolean(PDF_TEXT_AS_GRAPHICS, useGraphicsForPdf.isSelected());
        prefs.put(BACKUP_LOCATION, backupLocationTextField.getText());
        // The numeric values come from each field's IntegerDocument rather than from parsing its
        // text.
        prefs.putInt(BACKUP_PERIOD, ((IntegerDocument)backupPeriodTextField.getDocument()).getValue());
        prefs.putInt(BACKUP_DISCARD_DAYS, ((IntegerDocument)backupDiscardDaysTextField.getDocument()).getValue());
        prefs.putInt(BACKUP_DISCARD_QTY, ((IntegerDocument)backupDiscardQtyTextField.getDocument()).getValue());
        prefs.putInt(BACKUP_FASTLOCKER_PERIOD, ((IntegerDocument)backupPeriodFastLockerTextField.getDocument()).getValue());
        prefs.putBoolean(FASTSHARE_UPLOAD, upload.isSelected());
        prefs.putBoolean(FASTSHARE_DOWNLOAD, download.isSelected());
        prefs.putBoolean(FASTSHARE_MULTISHARE, multishare.isSelected());
        if (fastshareonstartup != null)
            prefs.putBoolean(FASTSHARE_FASTSHAREONSTARTUP, fastshareonstartup.isSelected());
        if (fastshareonshutdown != null)
            prefs.putBoolean(FASTSHARE_FASTSHAREONSHUTDOWN, fastshareonshutdown.isSelected());
        prefs.putBoolean(DOWNLOAD_NBA, downloadNbaCheckbox.isSelected());
        prefs.putBoolean(DOWNLOAD_NBADEV, downloadNbaDevCheckbox.isSelected());
        prefs.putBoolean(DOWNLOAD_NCAAB, downloadNcaabCheckbox.isSelected());
        prefs.putBoolean(DOWNLOAD_WNCAAB, downloadWNcaabCheckbox.isSelected());
        
        // The menu bar's multi-project items are refreshed, passing whether a project is open,
        // before the node is flushed.
        updateMenuBar();
        
        // An exception from flush is dropped, so a failed write shows no error.
        try { prefs.flush(); } catch (Exception e) { }
    }

    /**
     * Change the logo that is displayed; as the logo image associated with the
     * dialog.
     */
	private void updateTeamLogo(final String logo)
	{
		// The field is set first because both callbacks read the field rather than the argument,
		// so a late callback shows whichever logo is current.
		logoTextField.setText(logo);
        teamLogo.setIcon(null);
        // When prepImage returns false the label shows a loading message until a callback replaces
        // it.
        boolean good = ImageManager.prepImage(new ImageManager.ImageTask(logo)
        {
            public void imageReady(boolean deferred)
            {
                // The icon is fetched at LOGO_PREVIEW_SIZE for the field's current reference; a
                // null icon falls through to imageUnavailable.
                Icon logoImage = ImageManager.getImageIcon(logoTextField.getText(), LOGO_PREVIEW_SIZE);
                if (logoImage != null)
                {
                    teamLogo.setIcon(logoImage);
                    teamLogo.setText("");
                }
                else
                    imageUnavailable();
            }
            public void imageUnavailable()
            {
                // The not-found text is shown only when samePath accepts the field's current text,
                // so a result for an earlier reference can leave a newer preview alone.
                if (samePath(logoTextField.getText()))
                {
                    teamLogo.setIcon(null);
                    teamLogo.setText("(Logo Not Found)");
                }
            }
        });
        if (!good)
        	teamLogo.setText("(Loading Logo...)");
	}

    private void updateMenuBar()
    {
        ApplicationFrame.getMenubar().updateMultiProjectMenuItems(MainApp.getInstance().isProjectOpen());
    }
}
