/*
 * Builds the application's menu bar and keeps each item's enabled state in step with the program's
 * current mode. The constructor adds the top-level menus and fills them with anonymous
 * AbstractActions that hand off to dialogs, Data, StatsManager, License and the document library.
 * Most items are wrapped in a MenuState, which records whether the item is enabled with no file
 * open, in scout mode and in preview mode, and registers itself in menuStates. enableNoFileMode,
 * enableScoutMode and enablePreviewMode walk that list and then call updateMultiProjectMenuItems,
 * which overrides New File, Save File As and the Stats menu. Several menus and items are added
 * only when the license level, role or organization allows it.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.Printer;
import com.wellarel.commons.ui.LinkMenu;
import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.ItalicAction;
import com.wellarel.commons.ui.editor.UnderlineAction;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.commons.ui.layout.GridPanel;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.fastscout.documents.DeleteScoutsDialog;
import com.wellarel.fastscout.documents.DocumentManager;
import com.wellarel.fastscout.documents.NewScoutDialog;
import com.wellarel.fastscout.flexfields.FlexFieldsDialog;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.print.FSPreviewEditor;
import com.wellarel.fastscout.print.FastScoutPrinter;
import com.wellarel.fastscout.print.ReportDialog;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.editor.BasketballEditor;
import com.wellarel.fastscout.stats.editor.CreateBasketballLeagueDialog;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicLibraryDialog;
import com.wellarel.fastscout.ui.editor.DataAction;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;
import com.wellarel.fastscout.ui.editor.RichTextToolbar;
import com.wellarel.fastscout.ui.editor.SpellAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsInAllTopicsAction;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.TransferHandler;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Construction must finish before any enable*Mode call, because updateMultiProjectMenuItems
 * dereferences newMenuItem and saveAsMenuItem, which only the constructor assigns.
 */
public class Menubar extends JMenuBar
{
  /**
   * Default replacement offered by Remove Prepared By; it is added to the replacement choices when
   * getPreparedBys does not already contain it.
   */
  protected final static String REMOVED = FastScoutStrings.getString("removed");

  /**
   * Holds one menu item with its enabled flag for each of the three modes. Items never wrapped in
   * a MenuState (Recent Files, the Help items, the stats download submenu) are left alone by the
   * mode methods.
   */
  class MenuState
  {
    JMenuItem mi;
    boolean noFileMode = false;
    boolean scoutMode = false;
    boolean previewMode = false;
    
    MenuState(JMenuItem mi, boolean noFileMode, boolean scoutMode, boolean previewMode)
    {
      this.mi = mi;
      this.noFileMode = noFileMode;
      this.scoutMode = scoutMode;
      this.previewMode = previewMode;
      // The constructor registers itself, so call sites can discard the new MenuState. menuStates
      // is already built at this point because field initializers run before the Menubar
      // constructor body.
      menuStates.add(this);
    }
  }
  
  ArrayList<MenuState> menuStates = new ArrayList<>();
  /**
   * Kept so updateMultiProjectMenuItems can override the flags that the mode loops set on these
   * two items.
   */
  JMenuItem newMenuItem, saveAsMenuItem;
  
  /**
   * Applies each item's noFileMode flag, then passes open=false so Save File As stays disabled
   * whatever the preference says.
   */
  public void enableNoFileMode()
  {
    for (MenuState m : menuStates)
      m.mi.setEnabled(m.noFileMode);
    
    // Runs after the loop so it has the last word. New File has noFileMode=true, but it ends up
    // disabled unless allow.multiprojects is true.
    updateMultiProjectMenuItems(false);
  }
  
  public void enableScoutMode()
  {
    // With no file open, a scout-mode request falls back to no-file mode, so callers can ask for
    // scout mode without checking first.
    if (!Data.isFileOpen())
    {
      enableNoFileMode();
      return;
    }
    
    for (MenuState m : menuStates)
      m.mi.setEnabled(m.scoutMode);
    
    updateMultiProjectMenuItems(true);
  }
  
  /**
   * Same pattern as enableScoutMode. Items with previewMode=true include Save, Print, PDF, Images,
   * both Reports entries, the file operations and Program Settings.
   */
  public void enablePreviewMode()
  {
    if (!Data.isFileOpen())
    {
      enableNoFileMode();
      return;
    }
    
    for (MenuState m : menuStates)
      m.mi.setEnabled(m.previewMode);
    
    updateMultiProjectMenuItems(true);
  }

  /**
   * open tells whether a file is open. New File depends only on the preference, while Save File As
   * needs the preference and an open file.
   */
  public void updateMultiProjectMenuItems(boolean open)
  {
    // The preference defaults to false, so both items stay disabled unless it is set.
    boolean multi = Preferences.getBoolean("allow.multiprojects",false);
    newMenuItem.setEnabled(multi);
    saveAsMenuItem.setEnabled(multi && open);
    // The whole Stats menu is disabled for a read-only license in every mode. statsMenu itself is
    // not in menuStates, so nothing else turns it back on.
    statsMenu.setEnabled(!License.getInstance().isReadonly());
  }

  JMenu fileMenu = new JMenu("File");
  JMenu recentMenu = new JMenu("Recent Files");
  
  JMenu editMenu = new JMenu("Edit");
  JMenu fieldsMenu = new JMenu("Fields");
  /**
   * Titled from the same "Document" config value that the constructor uses for documentType in
   * item labels.
   */
  JMenu scoutMenu = new JMenu(Commons.getConfigValue("Document"));
  JMenu statsMenu = new JMenu("Stats");
  JMenu fastshareMenu = new JMenu("FastShare");
  JMenu helpMenu = new JMenu("Help");
  LinkMenu videosMenu = new LinkMenu("How-To Videos", "http://download.vendor.example/howtovideos/scoutvideos.txt", 0, 0);
  
  /**
   * The injector parameter is captured by the About action and used again on each click.
   */
  @Inject
  public Menubar(Injector injector)
  {
    // The product name feeds the Deactivate confirmation text and the About label.
    Product prod = injector.getInstance(Product.class);
    final String appName = prod.getName();
    final String documentType =Commons.getConfigValue("Document");
    
    add(fileMenu);
    add(editMenu);
    add(fieldsMenu);
    add(scoutMenu);
    add(statsMenu);
    // The FastShare menu is attached only at ADVANCED level. Its single item is created further
    // down under the same check.
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
      add(fastshareMenu);
    add(helpMenu);
    
    // File menu
    new MenuState(fileMenu.add(new AbstractAction("New "+documentType+"...") { public void actionPerformed(ActionEvent e){ new NewScoutDialog(ApplicationFrame.getInstance(),NewScoutDialog.DialogMode.New); }}), false, true, false);    
    // When canAccessTopicLibrary is false, nothing happens and no message is shown, unlike
    // Reports.
    new MenuState(fileMenu.add(new AbstractAction("Topic Library...") { public void actionPerformed(ActionEvent e){ if (ApplicationFrame.getInstance().canAccessTopicLibrary()) new TopicLibraryDialog(ApplicationFrame.getInstance(),true); }}),
        false, true, false);
    new MenuState(fileMenu.add(new AbstractAction("Reports...") { public void actionPerformed(ActionEvent e){ 
      // When access is refused, doReadOnlyCheck is called instead, so the user gets the license's
      // read-only handling rather than silence.
      if (ApplicationFrame.getInstance().canAccessReportDialog())
        new ReportDialog(ApplicationFrame.getInstance()); 
      else
        License.getInstance().doReadOnlyCheck(ApplicationFrame.getInstance(),FastScoutStrings.getResourceBundle());
    }}), false, true, true);    
    
    fileMenu.addSeparator();    
    // Enabled in scout and preview modes but never with no file open.
    new MenuState(fileMenu.add(new AbstractAction("Save") { public void actionPerformed(ActionEvent e){ Data.saveAction(ApplicationFrame.getInstance()); }}), false, true, true);    
    
    fileMenu.addSeparator();    
    new MenuState(fileMenu.add(new AbstractAction("Print") { public void actionPerformed(ActionEvent e){ 
      // Print, PDF and Images all build a FastScoutPrinter from the preview editor's current
      // document and report. They are enabled in scout mode too, so they print whatever that
      // editor currently holds.
      FSPreviewEditor ppe = ApplicationFrame.getPrintPreviewEditor();
      Printer printer = new FastScoutPrinter(ppe.currentDocument, ppe.currentReport);
      printer.printToPaper();
    }}), false, true, true);    
    new MenuState(fileMenu.add(new AbstractAction("PDF") { public void actionPerformed(ActionEvent e){ 
      FSPreviewEditor ppe = ApplicationFrame.getPrintPreviewEditor();
      Printer printer = new FastScoutPrinter(ppe.currentDocument, ppe.currentReport);
      printer.printToPdf();
    }}), false, true, true);    
    new MenuState(fileMenu.add(new AbstractAction("Images") { public void actionPerformed(ActionEvent e){ 
      FSPreviewEditor ppe = ApplicationFrame.getPrintPreviewEditor();
      Printer printer = new FastScoutPrinter(ppe.currentDocument, ppe.currentReport);
      printer.printToImages();
    }}), false, true, true);    
    
    fileMenu.addSeparator();    
    // The flags enable it in every mode, but updateMultiProjectMenuItems then gates it on the
    // allow.multiprojects preference.
    new MenuState(newMenuItem = fileMenu.add(new AbstractAction("New File") { public void actionPerformed(ActionEvent e){ Data.newAction(ApplicationFrame.getInstance()); }}), true, true, true);    
    new MenuState(fileMenu.add(new AbstractAction("Open File...") { public void actionPerformed(ActionEvent e){ Data.openAction(ApplicationFrame.getInstance()); }}), true, true, true);    
    // Disabled with no file open, since there is nothing to close.
    new MenuState(fileMenu.add(new AbstractAction("Close File") { public void actionPerformed(ActionEvent e){ Data.closeAction(ApplicationFrame.getInstance()); }}), false, true, true);    
    new MenuState(saveAsMenuItem = fileMenu.add(new AbstractAction("Save File As...") { public void actionPerformed(ActionEvent e){ Data.saveAsAction(ApplicationFrame.getInstance(),true); }}), false, true, true);    
    
    fileMenu.add(recentMenu);
    // Rebuilt each time the submenu opens, so it shows the recent-file list stored in Preferences
    // at that moment. removeAll comes first so entries do not pile up across openings.
    recentMenu.addMenuListener(new MenuListener()
    {
      public void menuCanceled(MenuEvent e) {}
      public void menuDeselected(MenuEvent e) {}
      
      public void menuSelected(MenuEvent e)
      {
        recentMenu.removeAll();
        // Each returned path becomes one entry. An empty array leaves the submenu empty.
        String [] files=RecentFiles.getRecentFiles(Preferences.getNode());
        for(final String s : files)
        {
          recentMenu.add(new AbstractAction(s) 
          {
            public void actionPerformed(ActionEvent e)
            {
              // s is final per loop pass, so each entry opens its own path.
              Data.openAction(ApplicationFrame.getInstance(), new File(s));
            }
          });
        }
      }
    });
    
    fileMenu.addSeparator();
    
    // Settings and backup import need an open file, so they are off in no-file mode.
    new MenuState(fileMenu.add(new AbstractAction("Program Settings...") { public void actionPerformed(ActionEvent e){ new ProgramSettingsDialog(ApplicationFrame.getInstance()); }}), false, true, true);
    new MenuState(fileMenu.add(new AbstractAction("Import from Backup...") { public void actionPerformed(ActionEvent e){ DataRecovery.restoreAction(ApplicationFrame.getInstance()); }}), false, true, true);
    
    // Only licenses for which hasRole(3) is true get the two bulk items below.
    if (License.getInstance().hasRole(3))
    {
      // Deletion here is soft: each chosen document is flagged with hide=true and stays in the
      // file. If showDialog returns false, nothing is changed.
      new MenuState(fileMenu.add(new AbstractAction("Delete Multiple Scouts...") { public void actionPerformed(ActionEvent e) { 
        DeleteScoutsDialog dlg = new DeleteScoutsDialog(ApplicationFrame.getInstance());
        if (!dlg.showDialog())
          return;
        
        for (DataTree dataTree : dlg.getSelectedDocuments())
          dataTree.put("hide", true);
        
        // Rebuilding afterwards makes the library list reflect the new hide flags.
        ApplicationFrame.getDocumentLibrary().rebuildDocumentList();
      }}), false, true, false);
      
      // Counterpart to the hide flag above. The confirmation text describes this step as
      // permanently removing deleted documents from the project file.
      new MenuState(fileMenu.add(new AbstractAction("Purge Deleted "+documentType + "s...") { public void actionPerformed(ActionEvent e) { 
        // The purge runs only on OK. Cancel or closing the dialog leaves the file unchanged.
        if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),"<html><body width='450'>This will permanently remove all deleted " + documentType + "s from your project file.",Commons.getAppName(),JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE))
          Commons.getInstance(DocumentManager.class).purgeDeletedDocuments();
      }}), false, true, false);
    }
    
    fileMenu.addSeparator();
    // Exits only when closeAction returns true, so a close the user cancels leaves the application
    // running. Enabled in every mode.
    new MenuState(fileMenu.add(new AbstractAction("Quit") { public void actionPerformed(ActionEvent e){ if (Data.closeAction(ApplicationFrame.getInstance())) ApplicationFrame.getInstance().exit(); }}), true, true, true);    
    
    // Edit menu
    new MenuState(editMenu.add(new AbstractAction("Undo") { public void actionPerformed(ActionEvent e){ UndoRedoManager.undoAction.actionPerformed(e); }}), false, true, false);    
    new MenuState(editMenu.add(new AbstractAction("Redo") { public void actionPerformed(ActionEvent e){ UndoRedoManager.redoAction.actionPerformed(e); }}), false, true, false);    

    editMenu.addSeparator();
    new MenuState(editMenu.add(new AbstractAction("Cut") { public void actionPerformed(ActionEvent e){ 
      // A menu click makes the menu item the event source. Swapping in the permanent focus owner
      // makes the TransferHandler action work on the component that had focus before the menu
      // opened.
      e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
      TransferHandler.getCutAction().actionPerformed(e);
    }}), false, true, false);    
    new MenuState(editMenu.add(new AbstractAction("Copy") { public void actionPerformed(ActionEvent e){ 
      e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
      TransferHandler.getCopyAction().actionPerformed(e);
    }}), false, true, false);    
    new MenuState(editMenu.add(new AbstractAction("Paste") { public void actionPerformed(ActionEvent e){ 
      e.setSource(FocusManager.getCurrentManager().getPermanentFocusOwner());
      TransferHandler.getPasteAction().actionPerformed(e);
    }}), false, true, false);    

    editMenu.addSeparator();    
    // Bold, Italic and Underline each wrap a fresh editor action in
    // RichTextToolbar.AttributeAction on every click.
    new MenuState(editMenu.add(new AbstractAction("Bold") { public void actionPerformed(ActionEvent e){ new RichTextToolbar.AttributeAction(new BoldAction()).actionPerformed(e); }}), false, true, false);    
    new MenuState(editMenu.add(new AbstractAction("Italic") { public void actionPerformed(ActionEvent e){ new RichTextToolbar.AttributeAction(new ItalicAction()).actionPerformed(e); }}), false, true, false);    
    new MenuState(editMenu.add(new AbstractAction("Underline") { public void actionPerformed(ActionEvent e){ new RichTextToolbar.AttributeAction(new UnderlineAction()).actionPerformed(e); }}), false, true, false);    
  
    editMenu.addSeparator();
    // A new SpellAction is created per click.
    new MenuState(editMenu.add(new AbstractAction("Spell Check...") { public void actionPerformed(ActionEvent e){ new SpellAction().actionPerformed(e); }}), false, true, false);    
  
    // Fields menu
    new MenuState(fieldsMenu.add(new AbstractAction("Add Team...") { public void actionPerformed(ActionEvent e){ 
      // The league starts as the file's league and is replaced by the selected document's "league"
      // when there is a selected document with that value. Example: file league A, selected
      // document league B, so the editor opens on B.
      String league = Data.getLeague();
      DataTree doc = ApplicationFrame.getDocumentLibrary().getSelectedDocumentData();
      if (doc!=null && doc.getString("league")!=null)
        league=doc.getString("league");
      
      // When the connection's isWellaRelLeague() is true, only an error dialog is shown and the
      // editor never opens.
      if (StatsManager.getStatsConnection(league).isWellaRelLeague())
        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),"The database for League "+league+" cannot be modified. Please select or create a new League before adding a team.","Add Team",JOptionPane.ERROR_MESSAGE);
      else
      {
        new BasketballEditor(ApplicationFrame.getInstance(), league, 2); 
        // Stats caches are cleared once the editor's constructor returns, so later reads do not
        // reuse stats cached before the edit.
        StatsManager.invalidateAllCaches();
      }
    }}), false, true, false);    
    // Uses the same league resolution and guard as Add Team, but passes a different editor
    // argument and message text.
    new MenuState(fieldsMenu.add(new AbstractAction("Add Season...") { public void actionPerformed(ActionEvent e){ 
      String league = Data.getLeague();
      DataTree doc = ApplicationFrame.getDocumentLibrary().getSelectedDocumentData();
      if (doc!=null && doc.getString("league")!=null)
        league=doc.getString("league");
      
      if (StatsManager.getStatsConnection(league).isWellaRelLeague())
        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),"The database for League "+league+" cannot be modified. Please select or create a new League before adding a season.","Add Season",JOptionPane.ERROR_MESSAGE);
      else
      {
        new BasketballEditor(ApplicationFrame.getInstance(), league, 1); 
        StatsManager.invalidateAllCaches();
      }
    }}), false, true, false);    
    new MenuState(fieldsMenu.add(new AbstractAction("Add League...") { public void actionPerformed(ActionEvent e){ 
      // Opens the same dialog as Create New Stats Database in the Stats menu.
      new CreateBasketballLeagueDialog(ApplicationFrame.getInstance()); 
    }}), false, true, false);    
    new MenuState(fieldsMenu.add(new AbstractAction("Add Prepared By...") { public void actionPerformed(ActionEvent e)
    { 
      // showInputDialog returns null on cancel. The null and blank checks below make cancel or
      // whitespace-only input a no-op, and the stored name is trimmed.
      String s = (String)JOptionPane.showInputDialog(ApplicationFrame.getInstance(), "Please enter the new Prepared By name:", "Add Prepared By", JOptionPane.PLAIN_MESSAGE, null, null, "");
      if (s!=null && s.trim().length()>0)
      {
        StatsManager.addPreparedBy(s.trim());
        // The library view is refreshed so the new name shows up.
        ApplicationFrame.getDocumentLibrary().updateView();
      }
    }}), false, true, false);    
    fieldsMenu.addSeparator();
    new MenuState(fieldsMenu.add(new AbstractAction(FastScoutStrings.getString("remove.prepared.by.")) { public void actionPerformed(ActionEvent e){ 
      // toRemove is built on the vector that getPreparedBys returns. The copy below keeps REMOVED
      // out of that list and leaves the returned vector untouched.
      Vector<String> preparedBys = StatsManager.getPreparedBys();
      JComboBox toRemove = new JComboBox(preparedBys);
      preparedBys=new Vector<>(preparedBys);
      if (!preparedBys.contains(REMOVED))
        preparedBys.add(REMOVED);
      JComboBox replace = new JComboBox(preparedBys);
      // Editable so the user can type a replacement that is not in the list.
      replace.setEditable(true);
      // Nothing is preselected, so the user must pick a value. The check below refuses an index of
      // -1.
      toRemove.setSelectedIndex(-1);
      replace.setSelectedItem(REMOVED);
      
      int result=JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), new GridPanel(2,2,10,10, new Object[] { FastScoutStrings.getString("value.to.remove"), toRemove, FastScoutStrings.getString("replace.with"), replace}),
                                                             FastScoutStrings.getString("remove.prepared.by"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
      // Replacement happens only on OK with a chosen value and a non-empty replacement. Example:
      // choose A and leave the default, and A is replaced by REMOVED.
      if (result==JOptionPane.OK_OPTION && toRemove.getSelectedIndex()!=-1 && !"".equals(replace.getSelectedItem()))
      {
        StatsManager.replacePreparedBy(toRemove.getSelectedItem().toString(), replace.getSelectedItem().toString());
        // Refreshes the library so the renamed values show up.
        ApplicationFrame.getDocumentLibrary().updateView();
        
      }
    }}), false, true, false);
    
    // Edit FlexFields and the separator before it are added only at BASIC product level or above.
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
      fieldsMenu.addSeparator();
    
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
      if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
        new MenuState(fieldsMenu.add(new AbstractAction("Edit FlexFields...") { public void actionPerformed(ActionEvent e){ 
          new FlexFieldsDialog(ApplicationFrame.getInstance());
        }}), false, true, false);    
    
    
    
    // Scout menu
    new MenuState(scoutMenu.add(new AbstractAction("New "+documentType+"...") { public void actionPerformed(ActionEvent e){ new NewScoutDialog(ApplicationFrame.getInstance(),NewScoutDialog.DialogMode.New); }}), false, true, false);    
    // Delete and Edit Properties delegate to the document library's own actions, so the menu and
    // the library behave the same way.
    new MenuState(scoutMenu.add(new AbstractAction("Delete Current "+documentType) { public void actionPerformed(ActionEvent e){ ApplicationFrame.getDocumentLibrary().hideDocumentAction.actionPerformed(e); }}), false, true, false);    
    new MenuState(scoutMenu.add(new AbstractAction("Edit "+documentType+" Properties") { public void actionPerformed(ActionEvent e){ ApplicationFrame.getDocumentLibrary().editDocumentAction.actionPerformed(e); }}), false, true, false);    
    scoutMenu.addSeparator();    
    // Acts on the current topic through a fresh RestoreDefaultsAction.
    new MenuState(scoutMenu.add(new AbstractAction("Restore Defaults in Current Topic") { public void actionPerformed(ActionEvent e){ new RestoreDefaultsAction().actionPerformed(e); }}), false, true, false);    
    scoutMenu.addSeparator();
    new MenuState(scoutMenu.add(new AbstractAction("Topic Library...") { public void actionPerformed(ActionEvent e){ if (ApplicationFrame.getInstance().canAccessTopicLibrary()) new TopicLibraryDialog(ApplicationFrame.getInstance(),true); }}), false, true, false);
    // Unlike the other Document-menu items, Reports also stays enabled in preview mode.
    new MenuState(scoutMenu.add(new AbstractAction("Reports...") { public void actionPerformed(ActionEvent e){ 
      if (ApplicationFrame.getInstance().canAccessReportDialog())
        new ReportDialog(ApplicationFrame.getInstance());
      else
        License.getInstance().doReadOnlyCheck(ApplicationFrame.getInstance(),FastScoutStrings.getResourceBundle());
    }}), false, true, true);    

    scoutMenu.addSeparator();
    // Category create and delete are handled by CategoryNode's static methods.
    new MenuState(scoutMenu.add(new AbstractAction("Add Topic Category...") { public void actionPerformed(ActionEvent e){ CategoryNode.createNewCategory(); }}), false, true, false);    
    new MenuState(scoutMenu.add(new AbstractAction("Delete Topic Category...") { public void actionPerformed(ActionEvent e){ CategoryNode.deleteCategory(); }}), false, true, false);    
  
    // Stats menu
    new MenuState(statsMenu.add(new AbstractAction("Insert Stat...") { public void actionPerformed(ActionEvent e){
      // An extra guard: the item is already disabled with no file open, but the action still
      // returns early if it is ever invoked without a file.
      if (!Data.isFileOpen())
        return;
      new DataAction().actionPerformed(e); 
    }}), false, true, false);    
    statsMenu.addSeparator();
    new MenuState(statsMenu.add(new AbstractAction("Update Stats In Current Topic") { public void actionPerformed(ActionEvent e){ new UpdateStatsAction().actionPerformed(e); }}), false, true, false);    
    // The all-topics update is invoked with a null event, not the menu's event.
    new MenuState(statsMenu.add(new AbstractAction("Update Stats In All Topics") { public void actionPerformed(ActionEvent e){ new UpdateStatsInAllTopicsAction().actionPerformed(null); }}), false, true, false);    
    
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
    {
      // This submenu is not in menuStates, so its enabled state follows statsMenu only.
      JMenu databasesMenu = new JMenu("Download Latest Stats Database");
      for (final String league : new String [] { "NBA", "NBADEV", "NCAAB", "WNCAAB" })
      {
        // The first league code is offered only for one organization value, and the second for
        // that value or one other. The last two codes are always offered, so any other
        // organization sees only those two.
        if ((!"NBA".equals(league) || License.getInstance().getOrganization().equals("NBA")) &&
            (!"NBADEV".equals(league) || License.getInstance().getOrganization().equals("NBA") || License.getInstance().getOrganization().equals("NBDL")))
          databasesMenu.add(new AbstractAction(league) { public void actionPerformed(ActionEvent e){ StatsManager.downloadStatsAction(league); }});
      }
      statsMenu.add(databasesMenu);
    }
    // Opens the same league-creation dialog as Add League.
    new MenuState(statsMenu.add(new AbstractAction("Create New Stats Database...") { public void actionPerformed(ActionEvent e){ new CreateBasketballLeagueDialog(ApplicationFrame.getInstance()); }}), false, true, false);    
    // The editor gets a null league here, and caches are cleared after its constructor returns,
    // just as for Add Team and Add Season.
    new MenuState(statsMenu.add(new AbstractAction("Edit Stats Database...") { public void actionPerformed(ActionEvent e){ new BasketballEditor(ApplicationFrame.getInstance(), null, 0); 
      StatsManager.invalidateAllCaches();
    }}), false, true, false);    
    
    // FastShare
    
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) 
      new MenuState(fastshareMenu.add(new AbstractAction("Open FastShare...", Images.getImageIcon("sync.png")) { public void actionPerformed(ActionEvent e){ new FastShareDialog(ApplicationFrame.getInstance()); }}),
          true, true, true);
    
    
    // Help menu
    helpMenu.add(videosMenu);

    // The Help items are never registered as MenuState, so they stay enabled in every mode, even
    // with no file open.
    helpMenu.addSeparator();
    helpMenu.add(new AbstractAction("Contact FastSupport...")         { public void actionPerformed(ActionEvent e){ new com.wellarel.commons.support.FastSupportDialog(ApplicationFrame.getInstance());     }});
    
    // The purchase item is left out only when the level equals ADVANCED exactly.
    if (License.getInstance().getProductLevel() != ProductLevel.ADVANCED)
    {
      helpMenu.add(new AbstractAction("Purchase or Renew Licenses...")  
      { public void actionPerformed(ActionEvent e)
        {
          // 0 is the Yes answer. Because of short-circuiting, the file is closed only after Yes,
          // and if closeAction returns false the browser is not opened and the program does not
          // exit.
          if (0 == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "<html>You are about to be taken to the Acme renewal and purchase portal.<br>" + 
                                       "After completion, please wait 5 minutes and then RESTART the application for the changes to take effect.<br>" +
                                       "Do you want to proceed to the portal and exit FastScout now?", 
                                       "Purchase/Renew", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) &&
              Data.closeAction(ApplicationFrame.getInstance()))
          {
            // The account ID, hash and license code are URL-encoded before being put into the
            // query string.
            String url = "https://renewal.vendor.example/portal/renew.jsp?acctId=" + HTTPUtils.urlEncode(License.getInstance().getSalesforceID()) +
                                "&hash=" + HTTPUtils.urlEncode(License.getInstance().getSalesforceHash()) + 
                                "&product=FastScout";
            url+= String.format("&code=%s", HTTPUtils.urlEncode(License.getInstance().getCode()));
            BrowserLauncher.openURL(url);
            // The program exits right after the browser is asked to open the page, as the
            // confirmation text warns.
            ApplicationFrame.getInstance().exit();
          }
        }});
    }
    
  helpMenu.add(new AbstractAction("Update Activation Info...")      { public void actionPerformed(ActionEvent e){ License.getInstance().updateProperties();                     }});
  helpMenu.add(new AbstractAction("Deactivate Software...")         
    { public void actionPerformed(ActionEvent e)
      { 
        // Deactivation runs only after a Yes answer and a successful closeAction, so an unsaved or
        // cancelled close stops it.
        if (0==JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "<html>Deactivation allows you to install " + appName + " on a different computer."+
            "<br>Once this is done, " + appName + " will not run on this computer until you re-activate it."+
            "<br><br>Are you sure you want to deactivate " + appName + " on this computer?", appName, JOptionPane.YES_NO_OPTION) &&
            Data.closeAction(ApplicationFrame.getInstance()))
          License.getInstance().deactivate(); 
      }});        
  helpMenu.add(new AbstractAction("Test Connection to Server...")   { public void actionPerformed(ActionEvent e){ License.getInstance().testConnection();                    }});
  
  helpMenu.add(new AbstractAction("Check for Updates...")           { public void actionPerformed(ActionEvent e){ new CheckForUpdates(ApplicationFrame.getInstance());          }});


    helpMenu.addSeparator();
    helpMenu.add(new AbstractAction("Visit our Website")              { public void actionPerformed(ActionEvent e){ BrowserLauncher.openURL("http://www.vendor.example/");            }});
    helpMenu.add(new AbstractAction("About "+appName+"...")           
    { public void actionPerformed(ActionEvent e)
      {
        // The splash screen from the injector serves as the About box. A listener hides it on any
        // mouse press before it is shown.
        final SplashScreen ss = injector.getInstance(SplashScreen.class);
        ss.addMouseListener(new MouseAdapter() {
@Override
          public void mousePressed(MouseEvent e) {
            ss.setVisible(false);
          }
        });
        ss.setVisible(true);
      }});    
  }
}
