/*
 * Builds the application's main menu bar and keeps each item's enabled state in step with the
 * window's current mode. The constructor creates the File, Edit, Fields, document, Stats and Help
 * menus. It wraps most items in a MenuState that records whether the item is enabled with no file
 * open, in scout mode and in preview mode, and adds that record to the shared menuStates list. The
 * enable*Mode methods walk that list and apply one of the three flags, then call
 * updateMultiProjectMenuItems, which overrides a few specific entries. Items flagged as easter
 * eggs stay hidden until the pointer interacts with the Stats menu while Shift and Control are
 * held, and several items are only created when the license's role or product level allows them.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.Printer;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.LinkMenu;
import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.UnderlineAction;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.commons.ui.layout.GridPanel;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.documents.DeleteScoutsDialog;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.ExportPDFDialog;
import com.wellarel.fastscout.documents.NewScoutDialog;
import com.wellarel.fastscout.fastshare.FastShareDialog;
import com.wellarel.fastscout.flexfields.FlexFieldsDialog;
import com.wellarel.fastscout.print.ReportDialog;
import com.wellarel.fastscout.projectconverter.CompoundConverter;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.editor.BasketballEditor;
import com.wellarel.fastscout.stats.editor.CreateBasketballLeagueDialog;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicLibraryDialog;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.fastscout.ui.editor.DataAction;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;
import com.wellarel.fastscout.ui.editor.RichTextToolbar;
import com.wellarel.fastscout.ui.editor.UpdateAndCompareStatsAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsInAllTopicsAction;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.lang.StringUtils;

/**
 * All items are created and registered in the constructor, so the enable methods only affect items
 * built there. Items that are never wrapped in a MenuState keep whatever state Swing gives them.
 */
public class Menubar extends JMenuBar {
    /**
     * Records one menu item together with its enabled flag for each of the three window modes.
     * Creating an instance is enough to register it, because the constructor adds itself to
     * menuStates. That is why the constructor creates these objects without keeping them in any
     * variable.
     */
    class MenuState {
        final JMenuItem mi;
        final boolean noFileMode;
        final boolean scoutMode;
        final boolean previewMode;
        /**
         * When true, the item starts hidden and only updateEasterEggEntries can make it visible;
         * its enabled state still follows the mode flags like any other item.
         */
        final boolean easterEgg;

        /*
         * 	We will enable/disable menu items by defined states.
         * 
         * 	NoFileMode
         * 	Scout Mode
         * 	Preview
         */
        MenuState(JMenuItem mi, boolean noFileMode, boolean scoutMode, boolean previewMode) {
            // Delegates with easterEgg set to false, so every item built through this form stays
            // visible from the start.
            this(mi, noFileMode, scoutMode, previewMode, false);
        }

        MenuState(JMenuItem mi, boolean noFileMode, boolean scoutMode, boolean previewMode, boolean easterEgg) {
            this.mi = mi;
            this.noFileMode = noFileMode;
            this.scoutMode = scoutMode;
            this.previewMode = previewMode;
            this.easterEgg = easterEgg;
            // The record registers itself in the enclosing menubar's list. This works because the
            // menuStates field initializer has already run before the Menubar constructor body
            // creates any MenuState.
            menuStates.add(this);

            // Hidden at construction, so the item does not appear in its menu until the
            // Shift+Control check shows it.
            if (easterEgg)
                mi.setVisible(false);
        }
    }

    // Menu ENABLING Modes

    ArrayList<MenuState> menuStates = new ArrayList<>();

    /**
     * Applies each registered item's noFileMode flag. Among the registered items, the ones flagged
     * for no-file mode are New File, Open File, FastShare, Program Settings, Quit and, when it
     * exists, the converter. Help items, Recent Files and the stats download submenu are not
     * registered, so this loop leaves them unchanged.
     */
    public void enableNoFileMode() {
        for (MenuState m : menuStates) {
            m.mi.setEnabled(m.noFileMode);
        }
        // Runs after the loop so its preference-based choices override the flags for New File and
        // Save File As. Passing false keeps Save File As disabled here whatever the preference
        // says.
        updateMultiProjectMenuItems(false);
    }

    public void enableScoutMode() {
        // Falls back to no-file mode when no project is open. This means calling this method alone
        // can never enable document items while no project is loaded.
        if (!MainApp.getInstance().isProjectOpen()) {
            // If there's not a project open, then drop back to no file mode
            enableNoFileMode();
        } else {
            for (MenuState m : menuStates) {
                m.mi.setEnabled(m.scoutMode);
            }
            // Passing true lets Save File As depend only on the multi-project preference.
            updateMultiProjectMenuItems(true);
        }
    }

    /**
     * Works the same way as enableScoutMode but applies the previewMode flags. Reports, Save,
     * Print, PDF, Images, Export and the file-level actions stay enabled, while the Edit, Fields,
     * document-editing and Stats items are all disabled.
     */
    public void enablePreviewMode() {
        if (!MainApp.getInstance().isProjectOpen()) {
            // If there's not a project open, then drop back to no file mode
            enableNoFileMode();
        } else {
            for (MenuState m : menuStates) {
                m.mi.setEnabled(m.previewMode);
            }
            updateMultiProjectMenuItems(true);
        }
    }

    /**
     * Overrides the mode flags for a few specific items. With the allow.multiprojects preference
     * off, which is its default, New File and Save File As are disabled in every mode. With it on,
     * New File is enabled and Save File As follows open. For example, preference true with open
     * false gives an enabled New File and a disabled Save File As.
     */
    public void updateMultiProjectMenuItems(boolean open) {
        boolean multi = Preferences.getBoolean("allow.multiprojects", false);

        newMenuItem.setEnabled(multi);
        saveAsMenuItem.setEnabled(multi && open);

        // The Stats menu header is enabled whatever the mode. Its items still carry the enabled
        // state the loop just set.
        statsMenu.setEnabled(true);

        // The converter item exists only when the license role check in the constructor created
        // it; otherwise the field is null and this step is skipped.
        if (compoundProjectConverterItem != null) {
            // Enabled only when an open project is not compound. With no project open it is
            // disabled, which overrides its noFileMode flag of true.
            compoundProjectConverterItem.setEnabled(MainApp.getInstance().isProjectOpen() ? !MainApp.getInstance().isProjectCompound() : false);
        }

    }

    /**
     * Shows or hides every easter-egg item. Items already in the requested state are skipped, so
     * the parent container is only laid out again when visibility actually changes. The two
     * experimental stats items are the only ones registered with the flag.
     */
    private void updateEasterEggEntries(boolean show) {
        for (MenuState m : menuStates)
            if (m.easterEgg && (m.mi.isVisible() != show)) {
                m.mi.setVisible(show);
                // Remove this next statement, no layouts should ever be dynamic after initialization
                // Warning: this is a dynamic easter egg.  Odd UI changes are considered best effort.
                m.mi.getParent().doLayout();
            }

    }

    /**
     * Every kind of mouse event on the Stats menu header re-checks the modifier keys. The hidden
     * items appear while Shift and Control are both held and disappear again on the next event
     * that lacks them. For example, entering the menu with only Shift held hides them.
     */
    private final MouseListener easterEggModifierListener = new MouseListener() {

        @Override
        public void mouseClicked(MouseEvent e) {
            checkModifierKeys(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            checkModifierKeys(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            checkModifierKeys(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            checkModifierKeys(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            checkModifierKeys(e);
        }

        private void checkModifierKeys(MouseEvent e) {
            // Both keys must be down. Either key alone, or neither, evaluates to false and hides
            // the items.
            updateEasterEggEntries(e.isShiftDown() && e.isControlDown());
        }
    };

    /////////////////////////	Menu Items		///////////////////////////

    JMenuItem newMenuItem, saveAsMenuItem;
    /**
     * Stays null unless the license role check creates the converter item, and
     * updateMultiProjectMenuItems tests for that null.
     */
    JMenuItem compoundProjectConverterItem = null;

    /**
     * Localized placeholder that is added to the replacement choices and preselected when removing
     * a Prepared By value.
     */
    protected static final String REMOVED = FastScoutStrings.getString("removed");

    /**
     * The document menu takes its title from the configured document type name, the same value
     * used in several item labels below.
     */
    JMenu fileMenu = new JMenu("File"), recentMenu = new JMenu("Recent Files"), editMenu = new JMenu("Edit"), fieldsMenu = new JMenu("Fields"), scoutMenu = new JMenu(
            Commons.getConfigValue("Document")), statsMenu = new JMenu("Stats"), helpMenu = new JMenu("Help");
    /**
     * Link menu whose source address comes from the videos.url system property, falling back to
     * the built-in default when that property is unset.
     */
    LinkMenu videosMenu = new LinkMenu("How-To Videos", System.getProperty("videos.url", "https://downloads.vendor.example/howtovideos/scoutvideos.txt"), 0, 0);

    @Inject
    public Menubar(final Injector injector) {
        // The product name from the injector is used in the deactivation message and in the About
        // item label.
        final String appName = injector.getInstance(Product.class).getName();
        final String documentType = Commons.getConfigValue("Document");
        // The menus appear on the bar in the order they are added here.
        add(fileMenu);
        add(editMenu);
        add(fieldsMenu);
        add(scoutMenu);
        add(statsMenu);
        add(helpMenu);

        // Only the Stats header carries this listener, so the hidden experimental items can only
        // be revealed by pointing at that menu.
        statsMenu.addMouseListener(easterEggModifierListener);

        // File
        new MenuState(fileMenu.add(new AbstractAction("New " + documentType + "...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.New);
            }
        }), false, true, false);

        // JMenu.add(Action) returns the new JMenuItem, which is what MenuState records. The three
        // booleans are the no-file, scout and preview flags, so this item is enabled only in scout
        // mode.
        new MenuState(fileMenu.add(new AbstractAction("Topic Library...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog opens only if the frame permits topic library access; otherwise the
                // click does nothing.
                if (ApplicationFrame.getInstance().canAccessTopicLibrary())
                    new TopicLibraryDialog(ApplicationFrame.getInstance(), true);
            }
        }), false, true, false);

        // Enabled in both scout and preview modes, and opens the report dialog for the current
        // document when the frame allows it.
        new MenuState(fileMenu.add(new AbstractAction("Reports...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (ApplicationFrame.getInstance().canAccessReportDialog())
                    new ReportDialog(ApplicationFrame.getInstance(), MainApp.getCurrentDocument(), MainApp.getInstance().getReportManager());
            }
        }), false, true, true);
        fileMenu.addSeparator();
        new MenuState(fileMenu.add(new AbstractAction("Save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainApp.getInstance().saveAction(ApplicationFrame.getInstance());
            }
        }), false, true, true);
        fileMenu.addSeparator();

        new MenuState(fileMenu.add(new AbstractAction("Print") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Print, PDF and Images all go through Toolbar.printCurrentReport and differ only
                // in the Printer method reference they pass in.
                Toolbar.printCurrentReport(Printer::printToPaper);
            }
        }), false, true, true);

        new MenuState(fileMenu.add(new AbstractAction("PDF") {

            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.printCurrentReport(Printer::printToPdf);
            }

        }), false, true, true);

        new MenuState(fileMenu.add(new AbstractAction("Images") {

            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.printCurrentReport(Printer::printToImages);
            }

        }), false, true, true);

        // The export item exists only for an account admin whose product level is advanced or
        // better. Otherwise it is never created or registered, so the mode methods never touch it.
        if (License.getInstance().hasRole("Account Admin") && (License.getInstance().getProductLevel().iSEqualOrBetter(ProductLevel.ADVANCED))) {
            new MenuState(fileMenu.add(new AbstractAction("Export to FastScout Web") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    new ExportPDFDialog(ApplicationFrame.getInstance());
                }

            }), false, true, true);
        }

        fileMenu.addSeparator();

        // The assignment keeps a reference so updateMultiProjectMenuItems can override this item.
        // Its three mode flags are all true, but the preference check decides the final state.
        new MenuState(newMenuItem = fileMenu.add(new AbstractAction("New File") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainApp.getInstance().newAction(ApplicationFrame.getInstance());
            }
        }), true, true, true);

        new MenuState(fileMenu.add(new AbstractAction("Open File...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainApp.getInstance().openAction(ApplicationFrame.getInstance());
            }
        }), true, true, true);

        new MenuState(fileMenu.add(new AbstractAction("Close File") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainApp.getInstance().closeAction(ApplicationFrame.getInstance(), true);
            }
        }), false, true, true);

        // Also kept by reference for the preference override. The action passes whether the open
        // project is compound.
        new MenuState(saveAsMenuItem = fileMenu.add(new AbstractAction("Save File As...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainApp.getInstance().saveAsAction(ApplicationFrame.getInstance(), true, MainApp.getInstance().isProjectCompound());
            }
        }), false, true, true);

        // The converter is built only for this license role. Its noFileMode flag is true, but
        // updateMultiProjectMenuItems disables it whenever no project is open.
        if (License.getInstance().hasRole(3)) {
            new MenuState(compoundProjectConverterItem = fileMenu.add(new AbstractAction("Compound Project Converter...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Passes the open project's file only when it is not compound, and null in
                    // every other case.
                    File fsb = (MainApp.getInstance().isProjectOpen() && !MainApp.getInstance().isProjectCompound()) ? MainApp.getInstance().getProjectFile()
                            : null;
                    new CompoundConverter().doCompoundConversion(fsb);
                }
            }), true, true, true);
        }

        // Recent Files is not wrapped in MenuState, so mode changes never disable it.
        fileMenu.add(recentMenu);
        recentMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                // The submenu is rebuilt from the stored preferences each time it opens. Clearing
                // it first keeps entries from piling up across openings.
                recentMenu.removeAll();
                String[] files = RecentFiles.getRecentFiles(Preferences.getNode());
                // Each entry captures its own path string and opens that file when chosen. An
                // empty list leaves the submenu with no entries.
                for (final String s : files)
                    recentMenu.add(new AbstractAction(s) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            MainApp.getInstance().openAction(ApplicationFrame.getInstance(), new File(s));
                        }
                    });
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });

        // FastShare is offered only from the advanced product level upward and is enabled in all
        // three modes.
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
            fileMenu.addSeparator();
            new MenuState(fileMenu.add(new AbstractAction("FastShare...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new FastShareDialog(ApplicationFrame.getInstance());
                }
            }), true, true, true);
        }
        fileMenu.addSeparator();

        // Program Settings is enabled in every mode, including when no file is open.
        new MenuState(fileMenu.add(new AbstractAction("Program Settings...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new ProgramSettingsDialog(ApplicationFrame.getInstance());
            }
        }), true, true, true);

        // Import from Backup is enabled once a project is open, in both scout and preview modes.
        new MenuState(fileMenu.add(new AbstractAction("Import from Backup...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                DataRecovery.restoreAction(ApplicationFrame.getInstance());
            }
        }), false, true, true);

        // The bulk-delete and purge items both exist only for this license role, and both are
        // enabled only in scout mode.
        if (License.getInstance().hasRole(3)) {
            new MenuState(fileMenu.add(new AbstractAction("Delete Multiple Scouts...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Everything below runs only when showDialog returns true.
                    DeleteScoutsDialog dlg = new DeleteScoutsDialog(ApplicationFrame.getInstance());
                    if (dlg.showDialog()) {
                        // The hiding is queued on the event thread to run after this handler
                        // returns.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The library's listeners are detached while each selected
                                // document is hidden and saved, then reattached. The library is
                                // then refreshed explicitly with doDocumentChangedUpdate and
                                // rebuildDocumentList.
                                ApplicationFrame.getDocumentLibrary()
                                        .removeProjectManagerListeners(MainApp.getInstance().getProjectManager());
                                Document lastDoc = null;
                                for (Document document : dlg.getSelectedDocuments()) {
                                    // Deleting here only sets the hide flag on the full document
                                    // and saves the document through the documents manager.
                                    document.getFullDocument().setHide(true);
                                    MainApp.getInstance().getDocumentsManager().updateDocument(document);
                                    // Tracks the last document processed. If the selection is
                                    // empty, lastDoc stays null and that null is what
                                    // doDocumentChangedUpdate receives.
                                    lastDoc = document;
                                }
                                ApplicationFrame.getDocumentLibrary()
                                        .addProjectManagerListeners(MainApp.getInstance().getProjectManager());
                                ApplicationFrame.getDocumentLibrary().doDocumentChangedUpdate(lastDoc);
                                ApplicationFrame.getDocumentLibrary().rebuildDocumentList();
                            }
                        });
                    }
                }
            }), false, true, false);

            // The label uses the configured document type name with an "s" appended. Purging
            // happens only when OK is chosen in the warning dialog.
            new MenuState(fileMenu.add(new AbstractAction("Purge Deleted " + documentType + "s...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Cancel or closing the dialog does not purge.
                    if (JOptionPane.OK_OPTION == JOptionPane
                            .showConfirmDialog(Commons.getAppFrame(),
                                    "<html><body width='450'>This will permanently remove all deleted " + documentType
                                            + "s from your project file.",
                                    Commons.getAppName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
                        MainApp.getInstance().getDocumentsManager().purgeDeletedDocuments();
                    }
                }
            }), false, true, false);
        }

        fileMenu.addSeparator();

        new MenuState(fileMenu.add(new AbstractAction("Quit") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Quit shares closeAndQuit, so choosing it runs the same close, exit and failure
                // handling.
                Menubar.closeAndQuit();
            }
        }), true, true, true);

        // Edit
        new MenuState(editMenu.add(new AbstractAction("Undo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Undo and Redo forward the menu event to the shared static actions held by
                // UndoRedoManager.
                UndoRedoManager.undoAction.actionPerformed(e);
            }
        }), false, true, false);
        new MenuState(editMenu.add(new AbstractAction("Redo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                UndoRedoManager.redoAction.actionPerformed(e);
            }
        }), false, true, false);

        editMenu.addSeparator();

        new MenuState(editMenu.add(new AbstractAction("Cut") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When the menu item is clicked, it is the event source. The source is therefore
                // replaced with the component that last held permanent focus. TransferHandler's
                // cut, copy and paste actions act on the event source, so without this swap they
                // would target the menu item.
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getCutAction().actionPerformed(e);
            }
        }), false, true, false);
        new MenuState(editMenu.add(new AbstractAction("Copy") {
            @Override
            public void actionPerformed(ActionEvent e) {
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getCopyAction().actionPerformed(e);
            }
        }), false, true, false);
        new MenuState(editMenu.add(new AbstractAction("Paste") {
            @Override
            public void actionPerformed(ActionEvent e) {
                e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
                TransferHandler.getPasteAction().actionPerformed(e);
            }
        }), false, true, false);

        editMenu.addSeparator();

        new MenuState(editMenu.add(new AbstractAction("Bold") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click wraps a fresh bold action in the rich-text toolbar's attribute action
                // and runs it with the menu event. Italic and Underline follow the same pattern.
                new RichTextToolbar.AttributeAction(new BoldAction()).actionPerformed(e);
            }
        }), false, true, false);
        new MenuState(editMenu.add(new AbstractAction("Italic") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new RichTextToolbar.AttributeAction(new ItalicAction()).actionPerformed(e);
            }
        }), false, true, false);
        new MenuState(editMenu.add(new AbstractAction("Underline") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new RichTextToolbar.AttributeAction(new UnderlineAction()).actionPerformed(e);
            }
        }), false, true, false);

        // Fields
        new MenuState(fieldsMenu.add(new AbstractAction("Add Team...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The league of the current document wins when it has one. Otherwise the team
                // manager's league is used. A WellaRel league is read-only and is refused with a
                // message.
                String league = MainApp.getInstance().getMyTeamManager().getLeague();
                final Document doc = MainApp.getCurrentDocument();
                if (doc != null && StringUtils.isNotEmpty(doc.getLeague()))
                    league = doc.getLeague();
                if (StatsManager.getStatsConnection(league).isWellaRelLeague()) {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                            "The database for League " + league + " cannot be modified. Please select or create a new League before adding a team.",
                            "Add Team", JOptionPane.ERROR_MESSAGE);
                } else {
                    // The stats caches are invalidated as soon as the editor call returns, so
                    // later reads go back to the database.
                    new BasketballEditor(ApplicationFrame.getInstance(), league, 2);
                    StatsManager.invalidateAllCaches();
                }
            }
        }), false, true, false);
        // Mirrors Add Team, with the same league choice and the same refusal for a read-only
        // league. It differs only in its message text and the editor argument.
        new MenuState(fieldsMenu.add(new AbstractAction("Add Season...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String league = MainApp.getInstance().getMyTeamManager().getLeague();
                final Document doc = MainApp.getCurrentDocument();
                if (doc != null && StringUtils.isNotEmpty(doc.getLeague()))
                    league = doc.getLeague();
                if (StatsManager.getStatsConnection(league).isWellaRelLeague()) {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                            "The database for League " + league + " cannot be modified. Please select or create a new League before adding a season.",
                            "Add Season", JOptionPane.ERROR_MESSAGE);
                } else {
                    new BasketballEditor(ApplicationFrame.getInstance(), league, 1);
                    StatsManager.invalidateAllCaches();
                }
            }
        }), false, true, false);
        // Opens the league creation dialog; the same dialog is also reached from the Stats menu.
        new MenuState(fieldsMenu.add(new AbstractAction("Add League...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new CreateBasketballLeagueDialog(ApplicationFrame.getInstance());
            }
        }), false, true, false);

        new MenuState(fieldsMenu.add(new AbstractAction("Add Prepared By...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null result means the dialog was cancelled, and blank or whitespace-only input
                // is ignored. The name is trimmed, so "  Staff  " is stored as "Staff".
                String s = (String)JOptionPane.showInputDialog(ApplicationFrame.getInstance(), "Please enter the new Prepared By name:", "Add Prepared By",
                        JOptionPane.PLAIN_MESSAGE, null, null, "");
                if (s != null && s.trim().length() > 0) {
                    MainApp.getInstance().getDocumentsManager().addPreparedBy(s.trim());
                    ApplicationFrame.getDocumentLibrary().updateView();
                }
            }
        }), false, true, false);

        fieldsMenu.addSeparator();

        // Asks which Prepared By value to remove and what to replace it with in the documents
        new MenuState(fieldsMenu.add(new AbstractAction(FastScoutStrings.getString("remove.prepared.by."))
        {
            @Override
            public void actionPerformed(ActionEvent e) {

                // The first combo box uses this vector directly as its model. The list is then
                // copied before REMOVED is appended, so the placeholder appears only in the
                // replacement box and never in the manager's vector.
                Vector<String> preparedBys = MainApp.getInstance().getDocumentsManager().getPreparedBys();

                JComboBox toRemove = new JComboBox<>(preparedBys);

                preparedBys = new Vector<String>(preparedBys);
                // Added only when absent, so the placeholder is never listed twice.
                if (!preparedBys.contains(REMOVED))
                    preparedBys.add(REMOVED);

                JComboBox replace = new JComboBox<>(preparedBys);
                // The replacement box is editable, so the user may type a new value instead of
                // choosing an existing one.
                replace.setEditable(true);
                // Nothing is preselected for removal, so the OK check below can tell when no value
                // was chosen.
                toRemove.setSelectedIndex(-1);
                replace.setSelectedItem(REMOVED);

                GridPanel gp = new GridPanel(2, 2, 10, 10, FastScoutStrings.getString("value.to.remove"), toRemove, FastScoutStrings.getString("replace.with"),
                        replace);
                int result = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), gp, FastScoutStrings.getString("remove.prepared.by"),
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

                if (result == JOptionPane.OK_OPTION) {
                    // Requires a chosen value to remove and a non-empty replacement. Choosing OK
                    // with nothing selected, or with an empty typed replacement, changes nothing.
                    if (toRemove.getSelectedIndex() != -1 && !"".equals(replace.getSelectedItem())) {
                        MainApp.getInstance().getDocumentsManager().replacePreparedBy(toRemove.getSelectedItem().toString(),
                                replace.getSelectedItem().toString());
                        ApplicationFrame.getDocumentLibrary().updateView();
                    }

                }

            }

        }), false, true, false);

        // The separator and the FlexFields item appear only from the basic product level upward.
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
            fieldsMenu.addSeparator();
        }

        if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)
                && License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
            new MenuState(fieldsMenu.add(new AbstractAction("Edit FlexFields...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new FlexFieldsDialog(ApplicationFrame.getInstance());
                }
            }), false, true, false);
        }

        // Scouts
        new MenuState(scoutMenu.add(new AbstractAction("New " + documentType + "...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new NewScoutDialog(ApplicationFrame.getInstance(), NewScoutDialog.DialogMode.New);
            }
        }), false, true, false);

        // Delete and Edit Properties reuse the document library's own actions and pass the menu
        // event straight through.
        new MenuState(scoutMenu.add(new AbstractAction("Delete Current " + documentType) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationFrame.getDocumentLibrary().hideDocumentAction.actionPerformed(e);
            }
        }), false, true, false);

        new MenuState(scoutMenu.add(new AbstractAction("Edit " + documentType + " Properties") {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationFrame.getDocumentLibrary().editDocumentAction.actionPerformed(e);
            }
        }), false, true, false);

        scoutMenu.addSeparator();
        // Restores defaults by running a fresh RestoreDefaultsAction with the menu event.
        new MenuState(scoutMenu.add(new AbstractAction("Restore Defaults in Current Topic") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new RestoreDefaultsAction().actionPerformed(e);
            }
        }), false, true, false);
        scoutMenu.addSeparator();

        new MenuState(scoutMenu.add(new AbstractAction("Topic Library...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (ApplicationFrame.getInstance().canAccessTopicLibrary())
                    new TopicLibraryDialog(ApplicationFrame.getInstance(), true);
            }
        }), false, true, false);

        new MenuState(scoutMenu.add(new AbstractAction("Reports...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (ApplicationFrame.getInstance().canAccessReportDialog())
                    new ReportDialog(ApplicationFrame.getInstance(), MainApp.getCurrentDocument(), MainApp.getInstance().getReportManager());
            }
        }), false, true, true);

        scoutMenu.addSeparator();
        // Adding and deleting categories both delegate to static CategoryNode methods and are
        // enabled only in scout mode.
        new MenuState(scoutMenu.add(new AbstractAction("Add Topic Category...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                CategoryNode.createNewCategory();
            }
        }), false, true, false);
        new MenuState(scoutMenu.add(new AbstractAction("Delete Topic Category...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                CategoryNode.deleteCategory();
            }
        }), false, true, false);

        // Stats
        new MenuState(statsMenu.add(new AbstractAction("Insert Stat...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Insert Stat also returns early when no project is open, on top of the menu mode
                // check.
                if (!MainApp.getInstance().isProjectOpen())
                    return;
                new DataAction().actionPerformed(e);
            }
        }), false, true, false);
        statsMenu.addSeparator();
        new MenuState(statsMenu.add(new AbstractAction("Update Stats In Current Topic") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new UpdateStatsAction().actionPerformed(e);
            }
        }), false, true, false);
        // The fifth argument true registers this item as an easter egg, hidden until Shift and
        // Control are held over the Stats menu.
        new MenuState(statsMenu.add(new AbstractAction("Experimental: Update Stats In Current Topic") {

            @Override
            public void actionPerformed(ActionEvent e) {
                Node selectedNode = ApplicationFrame.getTopicTree().getSelectedNode();
                // The update runs only when the topic tree's selection is a topic node; any other
                // selection, or none, shows a warning instead.
                if (selectedNode == null || !(selectedNode instanceof TopicNode))
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "No topic selected", Commons.getAppName(),
                            JOptionPane.WARNING_MESSAGE);
                else
                    new UpdateAndCompareStatsAction(((TopicNode)selectedNode).getTopic()).actionPerformed(e);
            }

        }), false, true, false, true);

        new MenuState(statsMenu.add(new AbstractAction("Update Stats In All Topics") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The all-topics action is run with a null event rather than the menu event.
                new UpdateStatsInAllTopicsAction().actionPerformed(null);
            }
        }), false, true, false);

        new MenuState(statsMenu.add(new AbstractAction("Experimental: Update Stats In All Topics") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A null topic is passed here, whereas the current-topic variant passes the
                // selected topic. A null event is passed as well.
                new UpdateAndCompareStatsAction(null).actionPerformed(null);
            }

        }), false, true, false, true);

        // The download submenu is built only at the advanced level. It is not registered in
        // menuStates, so mode changes never disable it.
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
            JMenu databasesMenu = new JMenu("Download Latest Stats Database");

            // The organization checks below filter this list. The first entry appears only when
            // the organization equals that same name, and the second only for either of two
            // organizations. The last two always appear, so any other organization sees just two
            // entries.
            String[] dbList = new String[] {"NBA", "NBADEV", "NCAAB", "WNCAAB"};
            for (final String league : dbList) {
                if (league.equals("NBA") && !License.getInstance().getOrganization().equals("NBA"))
                    continue;

                if (league.equals("NBADEV") && !License.getInstance().getOrganization().equals("NBA")
                        && !License.getInstance().getOrganization().equals("NBDL"))
                    continue;

                databasesMenu.add(new AbstractAction(league) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Each entry captures its own league name and downloads the stats database
                        // for that league.
                        StatsManager.downloadStatsAction(league);
                    }
                });
            }

            statsMenu.add(databasesMenu);
        }

        new MenuState(statsMenu.add(new AbstractAction("Create New Stats Database...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new CreateBasketballLeagueDialog(ApplicationFrame.getInstance());
            }
        }), false, true, false);

        new MenuState(statsMenu.add(new AbstractAction("Edit Stats Database...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the editor with no league, then invalidates the caches, as the Add Team
                // and Add Season items do.
                new BasketballEditor(ApplicationFrame.getInstance(), null, 0);
                StatsManager.invalidateAllCaches();
            }
        }), false, true, false);

        // Help items are not wrapped in MenuState, so they stay enabled in every mode.
        helpMenu.add(videosMenu);
        helpMenu.addSeparator();

        helpMenu.add(new AbstractAction("Contact FastSupport...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                FastSupportDialog.launchSupport(ApplicationFrame.getInstance());
            }
        });
        // The renewal item is offered at every product level except exactly advanced.
        if (License.getInstance().getProductLevel() != ProductLevel.ADVANCED) {
            helpMenu.add(new AbstractAction("Purchase or Renew Licenses...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A return of 0 is JOptionPane.YES_OPTION, so only a Yes answer continues.
                    if (0 == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                            "<html>You are about to be taken to the WellaRel renewal and purchase portal."
                                    + "<br>After completion, please wait 5 minutes and then RESTART the application for the changes to take effect."
                                    + "<br>Do you want to proceed to the portal and exit FastScout now?",
                            "Purchase/Renew", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE)) {
                        // Continues only if closing the project succeeds. A cancelled close leaves
                        // the application running and opens no browser.
                        if (MainApp.getInstance().closeAction(ApplicationFrame.getInstance(), true)) {

                            // The account ID, hash and license code are URL-encoded before being
                            // added as query parameters.
                            String url = ("https://renewal.vendor.example/portal/renew.jsp" + "?acctId=" + HTTPUtils.urlEncode(License.getInstance().getSalesforceID())
                                    + "&hash=" + HTTPUtils.urlEncode(License.getInstance().getSalesforceHash()) + "&product=FastScout"
                                    + String.format("&code=%s", HTTPUtils.urlEncode(License.getInstance().getCode())));

                            BrowserLauncher.openURL(url);

                            // The application exits right after handing the portal address to the
                            // browser.
                            ApplicationFrame.getInstance().exit();
                        }
                    }
                }
            });
        }
        helpMenu.add(new AbstractAction("Deactivate Software...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Deactivation requires both a Yes answer and a successful close of the current
                // project.
                if (0 == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "<html>" + "Deactivation allows you to install " + appName
                        + " on a different computer.<br>" + "Once this is done, " + appName + " will not run on this computer until you re-activate it.<br><br>"
                        + "Are you sure you want to deactivate " + appName + " on this computer?", appName, JOptionPane.YES_NO_OPTION))
                    if (MainApp.getInstance().closeAction(ApplicationFrame.getInstance(), true)) {
                        License.getInstance().deactivate();
                    }
            }
        });
        helpMenu.add(new AbstractAction("Test Connection to Server...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Delegates entirely to the license singleton's own connection test.
                License.getInstance().testConnection();
            }
        });
        helpMenu.add(new AbstractAction("Check for Updates...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new CheckForUpdates(ApplicationFrame.getInstance());
            }
        });
        helpMenu.addSeparator();
        helpMenu.add(new AbstractAction("Visit our Website") {
            @Override
            public void actionPerformed(ActionEvent e) {
                BrowserLauncher.openURL("http://www.vendor.example/");
            }
        });

        helpMenu.add(new AbstractAction("About " + appName + "...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The splash screen is fetched from the injector each time About is chosen, then
                // made visible.
                SplashScreen ss = injector.getInstance(SplashScreen.class);
                ss.setVisible(true);
            }
        });
    }

    /**
     * Records EXIT, then exits only if closeAction succeeds. Otherwise it records NOEXIT and
     * returns with the application still running.
     */
    public static void closeAndQuit() {
        try {
            ApplicationFrame applicationFrame = ApplicationFrame.getInstance();
            MainApp mainApp = MainApp.getInstance();

            mainApp.recordEvent("EXIT");
            if (mainApp.closeAction(applicationFrame, true)) {
                // The exit is queued on the event thread rather than run inline, so the current
                // handler finishes first.
                SwingUtilities.invokeLater(applicationFrame::exit);
            } else {
                mainApp.recordEvent("NOEXIT");
            }
        } catch (Throwable error) {
            // Any throwable raised during shutdown, errors included, is passed to the handler and
            // reported to the user. The JVM is then ended with status 1, so the process stops even
            // though the orderly path failed.
            new UnhandledExceptionHandler().uncaughtException(error);
            JOptionPane.showMessageDialog(null, "Orderly shutdown failed due to " + error.getClass().getSimpleName()
                    + ".  This exception has been recorded.  If this problem persists, please contact WellaRel Support.", Commons.getAppName(),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }
}
