/*
 * Builds and holds the main window as a Guice singleton: a split pane with the document library
 * and search field on the left and, on the right, card-switched panels for the topic editor and
 * the print preview, placed together with the toolbar and a status bar. Static getters reach the
 * one instance and its parts through the statically injected injector, so they work only once
 * static injection has run. Choosing a document in the library hands it to the topic tree and the
 * preview, and setMode switches the right-hand card while keeping the toolbar in step. Window
 * bounds, mode, last document and divider position are written to preferences by persistSettings
 * and read back by restoreSettings. Optional passwords loaded by setPasswords gate the topic
 * library and the reports dialog.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.statusbar.XMLStandardCampaignProvider;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSmartSplitPane;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.util.SearchTextField;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentLibrary;
import com.wellarel.fastscout.print.FSPreviewEditor;
import com.wellarel.fastscout.print.Report;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.topics.TopicTree;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ApplicationFrame extends JFrame {

    public static final String TOPICEDITOR = "TOPICEDITOR";
    public static final String PRINTPREVIEW = "PRINTPREVIEW";
    public static final String DIVIDER_LOCATION_APPLICATION_FRAME = "dividerLocation.appFrame";

    /**
     * Filled only by Guice static injection, together with product and sport; until that happens
     * getInstance throws instead of returning null.
     */
    @Inject
    private static Injector injector;

    public static Injector getInjector() {
        return injector;
    }

    @NotNull
    public static ApplicationFrame getInstance() {
        if (injector == null) {
            throw new IllegalStateException("Cannot get instance before static injections are applied");
        }
        // The class is a singleton, so every call returns the same frame; the first call is the
        // one that runs the constructor.
        ApplicationFrame instance = injector.getInstance(ApplicationFrame.class);
        assert instance != null;
        return instance;
    }

    public static EditorPanel getEditorPanel() {
        return getInstance().editorPanel;
    }

    public static FSPreviewEditor getPrintPreviewEditor() {
        return getInstance().printPreview;
    }

    public static TopicTree getTopicTree() {
        return getInstance().topicTree;
    }

    public static DocumentLibrary getDocumentLibrary() {
        return getInstance().documentLibrary;
    }

    public static Menubar getMenubar() {
        return getInstance().menubar;
    }

    public static Toolbar getToolbar() {
        return getInstance().toolbar;
    }

    public static StatusBar getStatusbar() {
        return getInstance().statusbar;
    }

    public static void updateTitleBar() {
        // The title is the product name plus the license level, then " - ", the project file name
        // and " *" when the project has unsaved changes; with no open project only the first part
        // is shown.
        String sTitle = product.getName() + " " + License.getInstance().getLevelStringIncludeExpired();
        if (MainApp.getInstance().isProjectOpen()) {
            getInstance().setTitle(sTitle + " - " + MainApp.getInstance().getProjectFileName()
                + (MainApp.getInstance().isProjectDirty() ? " *" : ""));
            // The root pane's windowModified client property follows the dirty flag, so the
            // window's modified marker matches the " *" in the title.
            getInstance().getRootPane().putClientProperty("windowModified", MainApp.getInstance().isProjectDirty());
        } else {
            getInstance().setTitle(sTitle);
            getInstance().getRootPane().putClientProperty("windowModified", false);
        }
    }

    static {
        Resources.init(ApplicationFrame.class);
    }
    private final Menubar menubar;
    private final Toolbar toolbar;
    private final StatusBar statusbar;
    private final SearchTextField searchField = new SearchTextField(10);
    private final TopicTree topicTree = new TopicTree();
    private final EditorPanel editorPanel;
    private final FSPreviewEditor printPreview = new FSPreviewEditor();
    /**
     * A null password means no password check; setPasswords fills these from a file.
     */
    private String topicsPassword = null;
    private String reportsPassword = null;
    /**
     * Starts at -1, which matches no mode, so the first setMode call always counts as a mode
     * change.
     */
    private int currentCard = -1;

    CardLayout cardRight = new CardLayout(0, 0);
    JPanel cardPanelRight = new JPanel(cardRight) {

        // Every mode gives a zero minimum size, which leaves the split pane's divider free to move
        // over the right-hand cards.
        @Override
        public Dimension getMinimumSize() {
            switch (toolbar.getMode()) {
                case Toolbar.SCOUT_MODE: // editor
                    return new Dimension(0, 0);
                case Toolbar.PREVIEW_MODE: // print preview
                    return new Dimension(0, 0);
                default:
                    return new Dimension(0, 0);
            }
        }
    };
    JPanel topicPanel;
    JPanel previewPanel;
    DocumentLibrary documentLibrary;

    JInsetPanel libraryPanel;
    JSmartSplitPane split;

    @Inject private static Product product;
    @Inject private static Sport sport;

    @Inject
    ApplicationFrame() {

        // Commons, the license and the image manager are set up first because the menubar, toolbar
        // and panels below are built after them and may use them.
        Commons.init(this, product, Constants.FASTSCOUT_VERSION);
        setName(product.getName());

        Commons.getInstance(MainApp.class);

        License.getInstance().init(Product.FASTSCOUT,
            java.util.prefs.Preferences.userNodeForPackage(Preferences.class), Constants.FASTSCOUT_VERSION, sport);
        License.getInstance().verify(Constants.FASTSCOUT_VERSION);
        ImageManager.init(this, System.getProperty("images.server", "https://download.example/FSimages/"));

        // The menubar, document library and toolbar come from the injector, while the status bar,
        // editor panel and other fields are created directly.
        menubar = injector.getInstance(Menubar.class);
        statusbar = new StatusBar();
        statusbar.showMessage("Checking for new messages...", 50000);

        documentLibrary = injector.getInstance(DocumentLibrary.class);

        toolbar = injector.getInstance(Toolbar.class);

        editorPanel = new EditorPanel();

        topicPanel = new BorderPanel(10, editorPanel, null, topicTree);
        libraryPanel = new BorderPanel(documentLibrary, searchField);

        split = new JSmartSplitPane(JSplitPane.HORIZONTAL_SPLIT, 0, libraryPanel, cardPanelRight);

        // Runs on each change of the library's selection, which may be null; the topic tree and
        // preview are then given null as well.
        documentLibrary.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The wait cursor is reset at the end of this handler; a failed rebuild is passed
                // to the unhandled-exception handler rather than thrown, so the cursor still goes
                // back to normal.
                getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Document doc = documentLibrary.getSelectedDocument();
                if (doc != null) {
                    ImageManager.register(doc.getLogo());
                }
                topicTree.setDocument(doc);
                printPreview.setDocument(doc);
                // Only in print preview does a document change rebuild the preview right away.
                if (toolbar.getMode() == Toolbar.PREVIEW_MODE) {
                    try {
                        getPrintPreviewEditor().rebuildPreview();
                    } catch (Exception x) {
                        new UnhandledExceptionHandler().uncaughtException(x);
                    }
                }
                MainApp.getInstance().recordEvent("DocChange");
                getInstance().setCursor(Cursor.getDefaultCursor());
            }
        });

        // The search field is added to the library panel but stays hidden.
        searchField.setVisible(false);
        topicPanel.setBackground(Color.white);
        topicPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        previewPanel = new BorderPanel(printPreview);
        previewPanel.setBackground(Color.white);
        previewPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // The card names added here are the ones setMode passes to cardRight.show.
        cardPanelRight.add(topicPanel, TOPICEDITOR);
        cardPanelRight.add(previewPanel, PRINTPREVIEW);

        JInsetPanel mainPanel = new BorderPanel(split, toolbar);
        mainPanel.add("South", statusbar);
        getContentPane().setBackground(Color.white);
        setJMenuBar(menubar);
        getContentPane().setLayout(new java.awt.BorderLayout(0, 0));
        getContentPane().add("Center", mainPanel);
        // The window does not close on its own; a close request goes to Menubar.closeAndQuit,
        // which decides what happens next.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                Menubar.closeAndQuit();
            }
        });
        setIconImage(Icons.getImage("fmlogo2_16.png"));
        // The campaign provider is attached after construction finishes; if clearing the start-up
        // message leaves no messages, the status bar is hidden.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                statusbar.setCampaign(new XMLStandardCampaignProvider());
                statusbar.clearMessage();
                if (statusbar.getMessageCount() == 0) {
                    statusbar.setVisible(false);
                }
            }
        });
    }

    /**
     * The toolbar mode is set first, so the minimum-size check and document listener see the new
     * mode; any value other than SCOUT_MODE or PREVIEW_MODE ends in IllegalArgumentException.
     */
    public void setMode(int mode) {
        toolbar.setMode(mode);

        int previousCard = currentCard;
        currentCard = mode;
        switch (mode) {
            case Toolbar.SCOUT_MODE: // editor
                cardRight.show(cardPanelRight, TOPICEDITOR);
                // The report filter is applied only when coming from another mode, so repeated
                // calls in editor mode keep the filter the user has; the preview is cleared on
                // every call.
                if (previousCard != currentCard) {
                    getTopicTree().setReportFilter(getPrintPreviewEditor().getReport());
                }
                getPrintPreviewEditor().clearPreview();
                break;
            case Toolbar.PREVIEW_MODE: // print preview
                try {
                    // Before the preview card is shown the topic tree is pointed at the current
                    // document, then the combos are refreshed and the preview is rebuilt for it.
                    getTopicTree().setDocument(MainApp.getCurrentDocument());
                } catch (Exception x) {
                }
                cardRight.show(cardPanelRight, PRINTPREVIEW);
                getPrintPreviewEditor().refreshCombos();
                getPrintPreviewEditor().rebuildPreview();
                break;
            default:
                throw new IllegalArgumentException("invalid mode: " + mode);
        }

        // A usage event is recorded only for a real change, including the first call, when
        // currentCard was -1.
        if (previousCard != currentCard) {
            MainApp.getInstance().recordEvent(mode == Toolbar.SCOUT_MODE ? "ScoutMode" : "PreviewMode");
        }

    }

    /**
     * Writes the window bounds, the toolbar mode, the last selected document and the relative
     * divider position, then flushes so they survive the exit that follows in exit().
     */
    public void persistSettings() {
        //persist window size and position
        Rectangle b = getBounds();
        Preferences.putInt("win.x", b.x);
        Preferences.putInt("win.y", b.y);
        Preferences.putInt("win.width", b.width);
        Preferences.putInt("win.height", b.height);

        //persist last mode
        Preferences.putInt("mode", toolbar.getMode());

        //persist last document
        Document selectedDocument = documentLibrary.getSelectedDocument();
        // With nothing selected, lastDoc is not written, so any earlier stored value stays.
        if (selectedDocument != null) {
            Preferences.put("lastDoc", selectedDocument.getData().getFullName());
        }

        Preferences.putDouble(DIVIDER_LOCATION_APPLICATION_FRAME, split.getDividerLocationRel());

        Preferences.flush();
    }

    /**
     * Must run after construction because it calls setMode and relies on the split pane; stored
     * bounds are clamped to the screen before use.
     */
    public void restoreSettings() {

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());

        //restore window size and position
        Rectangle b = new Rectangle(Preferences.getInt("win.x", 0),
            Preferences.getInt("win.y", 0),
            Preferences.getInt("win.width", screenSize.width),
            Preferences.getInt("win.height", screenSize.height));
        // Each stored coordinate outside the screen moves to the screen inset on that side, and an
        // overlong or too small size is cut to fit inside the insets: on a 1920 by 1080 screen
        // with a bottom inset of 40, y 0 and height 1080 give 1080 > 1040, so height becomes 1080
        // - 0 - 40 = 1040.
        if (b.x < 0 || b.x > screenSize.width) {
            b.x = screenInsets.left;
        }
        if (b.y < 0 || b.y > screenSize.height) {
            b.y = screenInsets.top;
        }
        if (b.width < 100 || b.x + b.width > screenSize.width - screenInsets.right) {
            b.width = screenSize.width - b.x - screenInsets.right;
        }
        if (b.height < 100 || b.y + b.height > screenSize.height - screenInsets.bottom) {
            b.height = screenSize.height - b.y - screenInsets.bottom;
        }
        setBounds(b);

        double location = Preferences.getDouble(DIVIDER_LOCATION_APPLICATION_FRAME, 0d);
        // Zero means nothing was stored (a stored zero counts the same), and the default relative
        // position of 0.3 is used.
        if (location == 0) {
            location = .3;
        }
        split.setDividerLocationRel(location);

        //restore mode
        setMode(Preferences.getInt("mode", 0));

        java.util.prefs.Preferences FDprefs =
            java.util.prefs.Preferences.userNodeForPackage(com.wellarel.fastdraw.ProgramSettingsDialog.class);
        // The provider reads the line thickness from the drawing program's preferences each time
        // it is called, with the sport's default thickness when none is stored.
        RenderProperties.setConfigProvider(
            () -> Stencil.Config.getInstance(FDprefs.getInt("line.thickness",
                com.wellarel.fastdraw.ProgramSettingsDialog.getDefaultLineThickness(sport))));

    }

    /**
     * Settings are saved before StatsManager is closed and the JVM is stopped with status 0.
     */
    public void exit() {
        persistSettings();
        Preferences.flush();
        StatsManager.close();
        System.exit(0);
    }

    /**
     * Runs the refresh inside a progress window with six steps and exactly six advance calls, one
     * after each step: topic tree rebuild, library reload from the project, mode-specific work,
     * setMode, title update and team logo registration.
     */
    public static void updateUI(int mode, String s) {
        new ProgressWindow(s, false, progress -> {
            progress.setMax(6);
            UIUtils.performUITask(() -> getTopicTree().rebuild());
            progress.advance();
            UIUtils.performUITask(() -> getDocumentLibrary().setData(MainApp.getProject(), false));
            progress.advance();
            UIUtils.performUITask(() -> {
                // In editor mode the tree is filtered by the preview's report when there is one;
                // in preview mode the preview is rebuilt, with failures handed to the
                // unhandled-exception handler so the remaining steps still run.
                switch (mode) {
                    case Toolbar.SCOUT_MODE: // editor
                        Report rpt = getPrintPreviewEditor().getReport();
                        if (rpt != null) {
                            getTopicTree().setReportFilter(rpt);
                        }
                        break;
                    case Toolbar.PREVIEW_MODE: // print preview
                        try {
                            getPrintPreviewEditor().rebuildPreview();
                        } catch (Exception x) {
                            new UnhandledExceptionHandler().uncaughtException(x);
                        }
                        break;
                    default:
                        break;
                }
            });
            progress.advance();
            UIUtils.performUITask(() -> ApplicationFrame.getInstance().setMode(mode));
            progress.advance();
            UIUtils.performUITask(ApplicationFrame::updateTitleBar);
            progress.advance();
            // The team logo is registered only when a project is loaded, and this step does not go
            // through performUITask.
            if (MainApp.getProject() != null) {
                ImageManager.register(MainApp.getInstance().getMyTeamManager().getLogo());
            }
            progress.advance();
        });

    }

    /**
     * Reads "passwords.txt" from the working directory, one "key:password" entry per line with the
     * key matched ignoring case; for example "Topics:abc" sets topicsPassword to "abc". Only the
     * first two parts of a line are used, lines with no colon are skipped, and a later line for
     * the same key overrides an earlier one.
     */
    public void setPasswords() {
        File f = new File("passwords.txt");
        if (f.exists()) {
            try {
                BufferedReader inFile = new BufferedReader(new FileReader(f.getName()));
                String line;
                while ((line = inFile.readLine()) != null) {
                    String options[] = line.split(":");
                    if (options.length > 1) {
                        if (options[0].equalsIgnoreCase("topics")) {
                            topicsPassword = options[1];
                        } else if (options[0].equalsIgnoreCase("reports")) {
                            reportsPassword = options[1];
                        }
                    }
                }
                inFile.close();
            } catch (Exception x) {
            }
        }
    }

    public boolean canAccessTopicLibrary() {
        return canAccessTopicLibrary(false);
    }

    /**
     * With no topics password set, access is granted without a prompt; with one set, headless
     * callers are refused, and otherwise the answer is compared ignoring case, with a cancelled
     * dialog treated as a wrong answer.
     */
    public boolean canAccessTopicLibrary(boolean headless) {
        String input;
        boolean canAccess = true;
        if (topicsPassword != null) {
            if (!headless) {
                input = JOptionPane.showInputDialog(getInstance(),
                    "You must enter a password in order to access the Topic Library: ", "",
                    JOptionPane.INFORMATION_MESSAGE);
                if (input != null && input.equalsIgnoreCase(topicsPassword)) {
                    canAccess = true;
                } else {
                    JOptionPane.showMessageDialog(null,
                        "You entered an incorrect password.  Please contact your administrator for assistance.");
                    canAccess = false;
                }
            } else {
                canAccess = false;
            }
        }
        return canAccess;
    }

    public boolean canAccessReportDialog() {
        return canAccessReportDialog(false);
    }

    /**
     * Follows the same rules as canAccessTopicLibrary, using the reports password.
     */
    public boolean canAccessReportDialog(boolean headless) {

        String input;
        boolean canAccess = true;
        if (reportsPassword != null) {
            if (!headless) {
                input = JOptionPane.showInputDialog(getInstance(),
                    "You must enter a password in order to access the Reports Dialog: ", "",
                    JOptionPane.INFORMATION_MESSAGE);
                if (input != null && input.equalsIgnoreCase(reportsPassword)) {
                    canAccess = true;
                } else {
                    JOptionPane.showMessageDialog(null,
                        "You entered an incorrect password.  Please contact your administrator for assistance.");
                    canAccess = false;
                }
            } else {
                canAccess = false;
            }
        }
        return canAccess;
    }

    /**
     * The folder is created, along with any missing parents, when it does not exist yet.
     */
    public File getBackupLocationFile() {
        File backupDir = new File(getBackupLocationStr());
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        return backupDir;
    }

    public String getBackupLocationStr() {
        String backupLoc = Preferences.get("backup.location", null);
        // A missing or blank setting falls back to a localized subfolder of the default data
        // folder, and that path is saved so later calls return it directly.
        if (backupLoc == null || backupLoc.trim().length() == 0) {
            File backupDir = new File(MainApp.getInstance().getDefaultDataFolder(),
                FastScoutStrings.getString("local.backup"));
            backupLoc = backupDir.getAbsolutePath();
            Preferences.put("backup.location", backupLoc);
        }
        return backupLoc;
    }

}
