/*
 * Builds the application's main Swing menu bar, wires every item to its handler, and switches
 * which items are enabled as the editor changes mode. The constructor creates each menu and item
 * from the resource bundle. It adds some of them only when the license level, a license feature or
 * role, a user property or the current sport module allows, then attaches listeners and registers
 * one MenuState per mode-sensitive item in the shared menuStates list. The enable*Mode methods
 * walk that list and set each item from one of its flags, then updateMultiProjectMenuItems adjusts
 * new, save, save-as and close from a preference. The static file methods (new, open, close, save,
 * save-as, import, export) need no menubar instance; new, open, renewal, deactivation and quit all
 * call closeAction first and stop when it returns false.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.DownloadTemplatesDialog;
import com.wellarel.commons.ui.JScrollMenu;
import com.wellarel.commons.ui.LinkMenu;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.actions.ChangeSeriesAction;
import com.wellarel.fastdraw.actions.ChangeTeamAction;
import com.wellarel.fastdraw.actions.DeleteSeriesAction;
import com.wellarel.fastdraw.actions.DeleteTeamAction;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.actions.FastPrintAction;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.actions.frame.ClearFrameAction;
import com.wellarel.fastdraw.actions.frame.DeleteFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertAfterFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertBeforeFrameAction;
import com.wellarel.fastdraw.actions.frame.RevertFrameAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAdvancedAction;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.actions.play.RevertPlayAction;
import com.wellarel.fastdraw.actions.playbook.DeletePlaybookAction;
import com.wellarel.fastdraw.actions.playbook.RenamePlaybookAction;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.undo.RedoAction;
import com.wellarel.fastdraw.drawing.undo.UndoAction;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.position.PositionEditorDialog;
import com.wellarel.fastdraw.print.engine.FastDrawPrinter;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.trade.InboxMenuModel;
import com.wellarel.fastdraw.trade.ListManager;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.PremiumContentPushManager;
import com.wellarel.fastdraw.trade.SendTrade;
import com.wellarel.fastdraw.trade.SendTradeToFastPlan;
import com.wellarel.fastdraw.trade.TradeStrings;
import com.wellarel.fastdraw.trade.WebPublication;
import com.wellarel.fastdraw.trade.WebSharingManager;
import com.wellarel.fastdraw.trade.WebSharingSetupDialog;
import com.wellarel.fastdraw.util.Clipboard;
import com.wellarel.fastdraw.util.SplashScreen;
import com.install4j.api.Util;

import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Handlers never cache the project or editors; each click looks them up through static accessors
 * such as Project.getCurrent and FastDrawController, so one menubar serves whatever project is
 * open at that moment.
 */
public class Menubar extends JMenuBar {
   /**
    * Loaded once when the class initialises; ResourceBundle.getString throws
    * MissingResourceException for an absent key, so a key missing from the bundle makes the
    * constructor fail rather than show a blank label.
    */
   private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

   /**
    * The constructor reads the grid item through this getter as well, so code outside the class
    * and the class itself see the same checkbox instance.
    */
   public JCheckBoxMenuItem getShowGridCheckBoxMenuItem() {
      return this.showGridCheckBoxMenuItem;
   }

   // Records in which modes a menu item is enabled; registers itself with the menubar.
   class MenuState {
      /**
       * A JMenu is also a JMenuItem, so whole submenus such as zoom, copy-to and change-team can
       * be registered here and disabled as a unit.
       */
      JMenuItem mi;
      /**
       * Each flag is the enabled state applied by the matching enable*Mode method; readOnlyMode
       * replaces the mode flag in every mode when the license is read-only.
       */
      boolean noFileMode = false;
      boolean drawMode = false;
      boolean playbookMode = false;
      boolean previewMode = false;
      boolean readOnlyMode = false;

      /**
       * Registration happens inside the constructor, so the bare new MenuState(...) statements at
       * the end of the Menubar constructor need no variable; if one item were registered twice,
       * both entries would be applied in list order and the later one would win.
       */
      MenuState(JMenuItem mi, boolean noFileMode, boolean drawMode, boolean playbookMode, boolean previewMode, boolean readOnlyMode) {
         this.mi = mi;
         this.noFileMode = noFileMode;
         this.drawMode = drawMode;
         this.playbookMode = playbookMode;
         this.previewMode = previewMode;
         this.readOnlyMode = readOnlyMode;
         // This works only because menuStates is initialised by its field initializer, which runs
         // before the Menubar constructor body that creates these objects.
         Menubar.this.menuStates.add(this);
      }
   }

   /**
    * Only items listed here take part in mode switching; items never registered (open, settings,
    * quit, undo, redo and the help entries among them) keep whatever enabled state Swing or
    * updateMultiProjectMenuItems gives them.
    */
   ArrayList<Menubar.MenuState> menuStates = new ArrayList<>();
   /**
    * The file dialogs further down repeat ".fdb" and "*.fdb" as literals instead of reading these
    * constants, so a change to the extension has to be made in those places too.
    */
   public static final String EXTENSION = ".fdb";
   public static final String WILDCARD_EXTENSION = "*.fdb";
   JMenu fileMenu;
   JMenu recentMenu;
   JMenu editMenu;
   JMenu teamMenu;
   JMenu seriesMenu;
   JMenu playMenu;
   JMenu frameMenu;
   JMenu stencilMenu;
   JMenu playbookMenu;
   JMenu fastshareMenu;
   public JMenu fasttradeMenu;
   public JMenu fastWebMenu;
   public JMenu fastPlanMenu;
   LinkMenu videosMenu;
   JMenu helpMenu;
   JMenuItem syncMenuItem;
   JMenuItem newPlayFileMenuItem;
   JMenuItem newTeamFileMenuItem;
   JMenuItem newSeriesFileMenuItem;
   JMenuItem newMenuItem;
   JMenuItem openMenuItem;
   JMenuItem closeMenuItem;
   JMenuItem saveMenuItem;
   JMenuItem saveAsMenuItem;
   JMenuItem exportMenuItem;
   JMenuItem importMenuItem;
   JMenuItem importBackupMenuItem;
   JMenuItem settingsMenuItem;
   JMenuItem fastprintMenuItem;
   JMenuItem quitMenuItem;
   JMenuItem undoMenuItem;
   JMenuItem redoMenuItem;
   JMenuItem drawModeMenuItem;
   JMenuItem playbookModeMenuItem;
   JMenuItem previewModeMenuItem;
   JMenu zoomMenu;
   JCheckBoxMenuItem showGridCheckBoxMenuItem;
   JCheckBoxMenuItem snapToGridCheckBoxMenuItem;
   /**
    * Holds the bundle key chosen for the background toggle; it is picked once at construction from
    * the sport, so it does not follow a later sport change.
    */
   String resourceKey;
   JCheckBoxMenuItem showColorBGCheckBoxMenuItem;
   JCheckBoxMenuItem showLOSCheckBoxMenuItem;
   JCheckBoxMenuItem showBallCheckBoxMenuItem;
   JMenuItem flexFieldsMenuItem;
   JMenuItem positionsEditorMenuItem;
   JMenuItem newTeamMenuItem;
   JMenuItem newSeriesMenuItem;
   JMenuItem renameTeamMenuItem;
   JMenuItem renameSeriesMenuItem;
   JMenuItem deleteTeamMenuItem;
   JMenuItem deleteSeriesMenuItem;
   JMenuItem modifyTeamMenuItem;
   JMenuItem modifySeriesMenuItem;
   JMenuItem newPlayMenuItem;
   JMenuItem renamePlayMenuItem;
   JMenuItem deletePlayMenuItem;
   JMenu copyPlayToMenu;
   JMenuItem advancedCopyMenuItem;
   JMenuItem revertPlayMenuItem;
   JMenu changeTeamMenu;
   JMenu changeSeriesMenu;
   JMenu sortByMenu;
   JMenuItem clearFrameMenuItem;
   JMenuItem deleteFrameMenuItem;
   JMenuItem insertFrameBeforeMenuItem;
   JMenuItem insertFrameAfterMenuItem;
   JMenuItem copyFrameMenuItem;
   JMenuItem pasteFrameMenuItem;
   JMenuItem fastbuildFrameMenuItem;
   JMenuItem revertFrameMenuItem;
   JMenuItem deleteStencilMenuItem;
   JMenuItem newPlaybookMenuItem;
   JMenuItem newPlaybookWizardMenuItem;
   JMenuItem renamePlaybookMenuItem;
   JMenuItem copyPlaybookMenuItem;
   JMenuItem newChapterPlaybookMenuItem;
   JMenuItem newFastChapterPlaybookMenuItem;
   JMenuItem deletePlaybookMenuItem;
   JMenuItem exportPlaybookMenuItem;
   JMenuItem knowledgebaseMenuItem;
   JMenuItem deactivateMenuItem;
   JMenuItem testConnectionMenuItem;
   JMenuItem fastmodelsoftwareMenuItem;
   JMenuItem purchaseSoftwareMenuItem;
   JMenuItem checkForUpdatesMenuItem;
   JMenuItem updatePlaybookTemplatesMenuItem;
   JMenuItem aboutMenuItem;
   JMenuItem updatePropertiesMenuItem;
   JMenuItem inboxMenuItem;
   JMenuItem sendCheckedPlaysMenuItem;
   JMenuItem sendPlaybookMenuItem;
   JMenuItem myContentMenuItem;
   JMenuItem sharePlaysViaWebMenuItem;
   JMenuItem sharePlaybookViaWebMenuItem;
   JMenuItem listManagerMenuItem;
   JMenuItem setupWebSharingMenuItem;
   JMenuItem sendCheckedPlaysToFastPlanMenuItem;
   JMenuItem sendPlaybookToFastPlanMenuItem;
   JMenuItem whatIsFastPlan;
   JMenuItem publishToPremiumMenuItem;

   /**
    * Runs in four stages: create every menu and item, assemble the menus (with license, feature,
    * role, property and sport gates), attach listeners, then register MenuState entries; nothing
    * is enabled or disabled here, so items keep Swing's default enabled state until an enable*Mode
    * method runs.
    */
   public Menubar() {
      this.fileMenu = new JMenu(resourceBundle.getString("file"));
      this.recentMenu = new JMenu(resourceBundle.getString("recent.files"));
      this.editMenu = new JMenu(resourceBundle.getString("edit"));
      this.teamMenu = new JMenu(resourceBundle.getString("team1"));
      this.seriesMenu = new JMenu(resourceBundle.getString("series"));
      this.playMenu = new JMenu(resourceBundle.getString("play1"));
      this.frameMenu = new JMenu(resourceBundle.getString("frame"));
      this.stencilMenu = new JMenu(resourceBundle.getString("stencil"));
      this.playbookMenu = new JMenu(resourceBundle.getString("playbook"));
      this.fastshareMenu = new JMenu(resourceBundle.getString("fastshare"));
      this.fasttradeMenu = new JMenu(resourceBundle.getString("fasttrade"));
      this.fastWebMenu = new JMenu(resourceBundle.getString("fastWeb"));
      this.fastPlanMenu = new JMenu(resourceBundle.getString("fastplan"));
      // The two trailing arguments are passed through to LinkMenu unchanged; the second string
      // argument is looked up from the bundle like any label.
      this.videosMenu = new LinkMenu(resourceBundle.getString("how.to.videos"), resourceBundle.getString("http.download.fastmodeltechnologies.com.howtovideos.drawvideos.txt"), 0, 0);
      this.helpMenu = new JMenu(resourceBundle.getString("help"));
      this.syncMenuItem = new JMenuItem(resourceBundle.getString("open.fastshare"), Resources.createImageIcon("images/sync.png"));
      this.newPlayFileMenuItem = new JMenuItem(resourceBundle.getString("new.play1"));
      this.newTeamFileMenuItem = new JMenuItem(resourceBundle.getString("new.team"));
      this.newSeriesFileMenuItem = new JMenuItem(resourceBundle.getString("new.series"));
      this.newMenuItem = new JMenuItem(resourceBundle.getString("new.file"));
      this.openMenuItem = new JMenuItem(resourceBundle.getString("open.file"));
      this.closeMenuItem = new JMenuItem(resourceBundle.getString("close.file"));
      this.saveMenuItem = new JMenuItem(resourceBundle.getString("save.file"));
      this.saveAsMenuItem = new JMenuItem(resourceBundle.getString("save.file.as"));
      this.exportMenuItem = new JMenuItem(resourceBundle.getString("export1"));
      this.importMenuItem = new JMenuItem(resourceBundle.getString("import.from.file"));
      this.importBackupMenuItem = new JMenuItem(resourceBundle.getString("import.from.backup"));
      this.settingsMenuItem = new JMenuItem(resourceBundle.getString("program.settings"));
      this.fastprintMenuItem = new JMenuItem(resourceBundle.getString("fastprint"));
      this.quitMenuItem = new JMenuItem(resourceBundle.getString("quit"));
      // Undo and redo items are built from action objects, so their label and enabled state come
      // from those actions rather than from the bundle or from menuStates.
      this.undoMenuItem = new JMenuItem(new UndoAction());
      this.redoMenuItem = new JMenuItem(new RedoAction());
      this.drawModeMenuItem = new JMenuItem(resourceBundle.getString("draw.mode"));
      this.playbookModeMenuItem = new JMenuItem(resourceBundle.getString("playbook.mode"));
      this.previewModeMenuItem = new JMenuItem(resourceBundle.getString("preview.mode"));
      this.zoomMenu = new JMenu(resourceBundle.getString("zoom1"));
      this.showGridCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString("view.grid"));
      this.snapToGridCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString("snap.positions.to.grid"));
      // For example, with the sport set to BASKETBALL the key is "view.court.background"; for any
      // other sport it is "view.color.background".
      this.resourceKey = Commons.getSport() == Sport.BASKETBALL ? "view.court.background" : "view.color.background";
      this.showColorBGCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString(this.resourceKey));
      this.showLOSCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString("view.line.of.scrimmage"));
      this.showBallCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString("view.ball"));
      this.flexFieldsMenuItem = new JMenuItem(resourceBundle.getString("flexfields"));
      this.positionsEditorMenuItem = new JMenuItem(resourceBundle.getString("positions.editor"));
      this.newTeamMenuItem = new JMenuItem(resourceBundle.getString("new.team"));
      this.newSeriesMenuItem = new JMenuItem(resourceBundle.getString("new.series"));
      this.renameTeamMenuItem = new JMenuItem(resourceBundle.getString("rename.current.team"));
      this.renameSeriesMenuItem = new JMenuItem(resourceBundle.getString("rename.current.series"));
      this.deleteTeamMenuItem = new JMenuItem(resourceBundle.getString("delete.current.team"));
      this.deleteSeriesMenuItem = new JMenuItem(resourceBundle.getString("delete.current.series"));
      this.modifyTeamMenuItem = new JMenuItem(resourceBundle.getString("modify.team.list"));
      this.modifySeriesMenuItem = new JMenuItem(resourceBundle.getString("modify.series.list"));
      this.newPlayMenuItem = new JMenuItem(resourceBundle.getString("new.play1"));
      this.renamePlayMenuItem = new JMenuItem(resourceBundle.getString("rename"));
      this.deletePlayMenuItem = new JMenuItem(resourceBundle.getString("delete1"));
      // The os.name test picks a plain JMenu when the name starts with "Mac" and a JScrollMenu
      // otherwise; the same test is repeated for the change-team and change-series submenus, which
      // like this one are filled with one entry per team or series.
      this.copyPlayToMenu = System.getProperty("os.name").startsWith("Mac") ? new JMenu(resourceBundle.getString("copy.play.to")) : new JScrollMenu(resourceBundle.getString("copy.play.to"));
      this.advancedCopyMenuItem = new JMenuItem(resourceBundle.getString("advanced.copy"));
      this.revertPlayMenuItem = new JMenuItem(resourceBundle.getString("revert.current.play"));
      this.changeTeamMenu = System.getProperty("os.name").startsWith("Mac") ? new JMenu(resourceBundle.getString("change.team.to1")) : new JScrollMenu(resourceBundle.getString("change.team.to1"));
      this.changeSeriesMenu = System.getProperty("os.name").startsWith("Mac") ? new JMenu(resourceBundle.getString("change.series.to")) : new JScrollMenu(resourceBundle.getString("change.series.to"));
      this.sortByMenu = new JMenu(resourceBundle.getString("sort.by"));
      this.clearFrameMenuItem = new JMenuItem(resourceBundle.getString("Clear_Frame"));
      this.deleteFrameMenuItem = new JMenuItem(resourceBundle.getString("Delete_Frame"));
      this.insertFrameBeforeMenuItem = new JMenuItem(resourceBundle.getString("Insert_Before_Frame"));
      this.insertFrameAfterMenuItem = new JMenuItem(resourceBundle.getString("Insert_After_Frame"));
      this.copyFrameMenuItem = new JMenuItem(resourceBundle.getString("copy.frame"));
      this.pasteFrameMenuItem = new JMenuItem(resourceBundle.getString("paste.frame"));
      this.fastbuildFrameMenuItem = new JMenuItem(resourceBundle.getString("FastBuild_Frame"));
      this.revertFrameMenuItem = new JMenuItem(resourceBundle.getString("revert.current.frame"));
      this.deleteStencilMenuItem = new JMenuItem(resourceBundle.getString("delete.selected.stencil"));
      this.newPlaybookMenuItem = new JMenuItem(resourceBundle.getString("new.playbook1"));
      this.newPlaybookWizardMenuItem = new JMenuItem(resourceBundle.getString("new.playbook.wizard"));
      this.renamePlaybookMenuItem = new JMenuItem(resourceBundle.getString("rename.playbook"));
      this.copyPlaybookMenuItem = new JMenuItem(resourceBundle.getString("copy.playbook"));
      this.newChapterPlaybookMenuItem = new JMenuItem(resourceBundle.getString("new.chapter"));
      this.newFastChapterPlaybookMenuItem = new JMenuItem(resourceBundle.getString("new.fastchapter"));
      this.deletePlaybookMenuItem = new JMenuItem(resourceBundle.getString("delete.playbook"));
      this.exportPlaybookMenuItem = new JMenuItem(resourceBundle.getString("export.playbook.into.excel"));
      this.knowledgebaseMenuItem = new JMenuItem(resourceBundle.getString("fastquestions"));
      this.deactivateMenuItem = new JMenuItem(resourceBundle.getString("deactivate.software"));
      this.testConnectionMenuItem = new JMenuItem(resourceBundle.getString("test.connection.to.server"));
      this.fastmodelsoftwareMenuItem = new JMenuItem(resourceBundle.getString("visit.our.website"));
      this.purchaseSoftwareMenuItem = new JMenuItem(resourceBundle.getString("purchase.or.renew.licenses"));
      this.checkForUpdatesMenuItem = new JMenuItem(resourceBundle.getString("check.for.updates1"));
      // The trailing ellipsis is appended in code, so the bundle value for this key carries only
      // the bare text, which is also reused as the download dialog's title below.
      this.updatePlaybookTemplatesMenuItem = new JMenuItem(resourceBundle.getString("restore.playbook.templates") + "...");
      this.aboutMenuItem = new JMenuItem(resourceBundle.getString("about.fastdraw"));
      this.updatePropertiesMenuItem = new JMenuItem(resourceBundle.getString("update.activation.info"));
      this.inboxMenuItem = new JMenuItem(resourceBundle.getString("fasttrade.manager"));
      this.sendCheckedPlaysMenuItem = new JMenuItem(resourceBundle.getString("send.plays"));
      this.sendPlaybookMenuItem = new JMenuItem(resourceBundle.getString("send.playbook"));
      this.myContentMenuItem = new JMenuItem(TradeStrings.getString("goto.web.mycontent"));
      this.sharePlaysViaWebMenuItem = new JMenuItem(TradeStrings.getString("send.plays.via.web"));
      this.sharePlaybookViaWebMenuItem = new JMenuItem(TradeStrings.getString("send.playbook.via.web"));
      this.listManagerMenuItem = new JMenuItem(resourceBundle.getString("list.manager"));
      this.setupWebSharingMenuItem = new JMenuItem(TradeStrings.getString("setup.web.sharing."));
      this.sendCheckedPlaysToFastPlanMenuItem = new JMenuItem(resourceBundle.getString("fasttrade.to.fastplan"));
      this.sendPlaybookToFastPlanMenuItem = new JMenuItem(resourceBundle.getString("fasttrade.playbook.to.fastplan"));
      this.whatIsFastPlan = new JMenuItem(resourceBundle.getString("learn.about.fastplan"));
      this.publishToPremiumMenuItem = new JMenuItem(resourceBundle.getString("publish.to.premium"));
      // Items are added in display order; moving a line moves the item, and each addSeparator call
      // draws a divider at its position in the sequence.
      this.fileMenu.add(this.newPlayFileMenuItem);
      this.fileMenu.add(this.newTeamFileMenuItem);
      this.fileMenu.add(this.newSeriesFileMenuItem);
      this.fileMenu.addSeparator();
      this.fileMenu.add(this.saveMenuItem);
      this.fileMenu.addSeparator();
      this.fileMenu.add(this.saveAsMenuItem);
      this.fileMenu.add(this.recentMenu);
      this.fileMenu.add(this.newMenuItem);
      this.fileMenu.add(this.openMenuItem);
      this.fileMenu.add(this.closeMenuItem);
      this.fileMenu.addSeparator();
      this.fileMenu.add(this.fastprintMenuItem);
      this.fileMenu.add(this.exportMenuItem);
      this.fileMenu.add(this.importMenuItem);
      this.fileMenu.add(this.importBackupMenuItem);
      this.fileMenu.add(this.settingsMenuItem);
      this.fileMenu.addSeparator();
      this.fileMenu.add(this.quitMenuItem);
      this.add(this.fileMenu);
      this.editMenu.add(this.drawModeMenuItem);
      this.editMenu.add(this.playbookModeMenuItem);
      this.editMenu.add(this.previewModeMenuItem);
      // The license is queried once, while the menus are assembled, so a change of product level
      // later does not add or remove undo, redo, flex fields or the list editors until a new
      // Menubar is built.
      if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
         this.editMenu.addSeparator();
         this.editMenu.add(this.undoMenuItem);
         this.editMenu.add(this.redoMenuItem);
         // getMenuShortcutKeyMask yields the platform's menu modifier, Command on macOS and
         // Control elsewhere, so the same code gives the native undo and redo shortcuts.
         this.undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
         this.redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      }

      this.editMenu.addSeparator();
      this.editMenu.add(this.zoomMenu);
      this.editMenu.add(this.getShowGridCheckBoxMenuItem());
      this.editMenu.add(this.snapToGridCheckBoxMenuItem);
      this.editMenu.add(this.showColorBGCheckBoxMenuItem);
      this.editMenu.add(this.showLOSCheckBoxMenuItem);
      this.editMenu.add(this.showBallCheckBoxMenuItem);
      if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
         this.editMenu.add(this.flexFieldsMenuItem);
      }

      this.editMenu.add(this.positionsEditorMenuItem);
      this.teamMenu.add(this.newTeamMenuItem);
      this.teamMenu.add(this.renameTeamMenuItem);
      this.teamMenu.add(this.deleteTeamMenuItem);
      if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
         this.teamMenu.add(this.modifyTeamMenuItem);
      }

      this.seriesMenu.add(this.newSeriesMenuItem);
      this.seriesMenu.add(this.renameSeriesMenuItem);
      this.seriesMenu.add(this.deleteSeriesMenuItem);
      if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
         this.seriesMenu.add(this.modifySeriesMenuItem);
      }

      this.add(this.editMenu);
      this.add(this.teamMenu);
      this.add(this.seriesMenu);
      this.playMenu.add(this.newPlayMenuItem);
      this.playMenu.addSeparator();
      this.playMenu.add(this.renamePlayMenuItem);
      this.playMenu.add(this.deletePlayMenuItem);
      this.playMenu.add(this.revertPlayMenuItem);
      this.playMenu.addSeparator();
      this.playMenu.add(this.copyPlayToMenu);
      this.playMenu.add(this.advancedCopyMenuItem);
      this.playMenu.add(this.changeTeamMenu);
      this.playMenu.add(this.changeSeriesMenu);
      this.playMenu.add(this.sortByMenu);
      this.playMenu.addSeparator();
      this.add(this.playMenu);
      this.frameMenu.add(this.clearFrameMenuItem);
      this.frameMenu.add(this.deleteFrameMenuItem);
      this.frameMenu.add(this.revertFrameMenuItem);
      this.frameMenu.add(this.insertFrameBeforeMenuItem);
      this.frameMenu.add(this.insertFrameAfterMenuItem);
      this.frameMenu.add(this.fastbuildFrameMenuItem);
      this.frameMenu.add(this.copyFrameMenuItem);
      this.frameMenu.add(this.pasteFrameMenuItem);
      this.frameMenu.addSeparator();
      this.add(this.frameMenu);
      this.playbookMenu.add(this.newPlaybookMenuItem);
      this.playbookMenu.add(this.newPlaybookWizardMenuItem);
      this.playbookMenu.addSeparator();
      this.playbookMenu.add(this.renamePlaybookMenuItem);
      this.playbookMenu.add(this.copyPlaybookMenuItem);
      this.playbookMenu.add(this.deletePlaybookMenuItem);
      this.playbookMenu.addSeparator();
      this.playbookMenu.add(this.newChapterPlaybookMenuItem);
      this.playbookMenu.add(this.newFastChapterPlaybookMenuItem);
      this.add(this.playbookMenu);
      if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
         // The sync item is created and gets its listener regardless; only its placement on the
         // bar depends on the license level.
         this.fastshareMenu.add(this.syncMenuItem);
         this.add(this.fastshareMenu);
      }

      this.fastWebMenu.add(this.myContentMenuItem);
      this.fastWebMenu.add(this.sharePlaysViaWebMenuItem);
      this.fastWebMenu.add(this.sharePlaybookViaWebMenuItem);
      this.fastWebMenu.add(this.setupWebSharingMenuItem);
      // The web-sharing menu is shown only when the licensed user's properties contain the
      // "Content:Organization" key; its items still exist and keep their listeners when the menu
      // is left off the bar.
      if (License.getInstance().getUser().getProperties().containsKey("Content:Organization")) {
         this.add(this.fastWebMenu);
      }

      this.fasttradeMenu.add(this.inboxMenuItem);
      this.fasttradeMenu.add(this.sendCheckedPlaysMenuItem);
      this.fasttradeMenu.add(this.sendPlaybookMenuItem);
      // The list manager appears only when the license returns a non-null feature under that name;
      // its MenuState entry is registered either way, which has no visible effect when the item is
      // not in a menu.
      if (License.getInstance().getFeature("MassTrader") != null) {
         this.fasttradeMenu.addSeparator();
         this.fasttradeMenu.add(this.listManagerMenuItem);
      }

      // Publishing is offered only when the license reports role 3; the separator is added inside
      // the same branch so no stray divider is drawn when the role is absent.
      if (License.getInstance().hasRole(3)) {
         this.fasttradeMenu.addSeparator();
         this.fasttradeMenu.add(this.publishToPremiumMenuItem);
      }

      this.add(this.fasttradeMenu);
      // The whole menu for sending to the planning service is built and added only when the
      // current sport module says it supports it; otherwise its three items exist but are never
      // shown.
      if (SportModule.getCurrent().isSupportsFastPlan()) {
         this.fastPlanMenu.add(this.whatIsFastPlan);
         this.fastPlanMenu.add(this.sendCheckedPlaysToFastPlanMenuItem);
         this.fastPlanMenu.add(this.sendPlaybookToFastPlanMenuItem);
         this.add(this.fastPlanMenu);
      }

      this.add(this.videosMenu);
      this.helpMenu.add(this.videosMenu);
      this.helpMenu.addSeparator();
      // This item is an anonymous action with no field, so it is not in menuStates and stays
      // enabled in every mode.
      this.helpMenu.add(new AbstractAction(resourceBundle.getString("contact.fastsupport")) {
         public void actionPerformed(ActionEvent e) {
            new FastSupportDialog(FastDrawController.getUI().getFrame());
         }
      });
      // Whether the purchase item is shown is decided here at construction; its listener checks
      // portal availability again at click time.
      if (License.getInstance().isPortalAvailable()) {
         this.helpMenu.add(this.purchaseSoftwareMenuItem);
      }

      this.helpMenu.add(this.updatePropertiesMenuItem);
      // Deactivation is hidden whenever the license's level is reported as TRIAL.
      if (License.getInstance().getProductLevelIncludeExpired() != ProductLevel.TRIAL) {
         this.helpMenu.add(this.deactivateMenuItem);
      }

      this.helpMenu.add(this.testConnectionMenuItem);
      this.helpMenu.add(this.checkForUpdatesMenuItem);
      this.helpMenu.add(this.updatePlaybookTemplatesMenuItem);
      this.helpMenu.addSeparator();
      this.helpMenu.add(this.fastmodelsoftwareMenuItem);
      this.helpMenu.add(this.aboutMenuItem);
      this.add(this.helpMenu);
      // Renewal runs only if the user confirms (option type 0 is YES_NO_OPTION, message type 1 is
      // INFORMATION_MESSAGE) and closeAction then succeeds; thanks to short-circuit evaluation,
      // answering no never touches the project. Account id, hash and code are URL-encoded into the
      // address before the browser opens it, and the application then exits.
      this.purchaseSoftwareMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (License.getInstance().isPortalAvailable()) {
               if (0 == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("you.are.about.to.be.taken.to.the.fast.model.renewal"), Menubar.resourceBundle.getString("purchase.renew"), 0, 1) && Menubar.closeAction(FastDrawController.getUI().getFrame())) {
                  String url = String.format("https://renewal.vendor.example/portal/renew.jsp?acctId=%s&hash=%s&product=FastDraw&code=%s", HTTPUtils.urlEncode(License.getInstance().getSalesforceID()), HTTPUtils.urlEncode(License.getInstance().getSalesforceHash()), HTTPUtils.urlEncode(License.getInstance().getCode()));
                  BrowserLauncher.openURL(url);
                  FastDrawGUI.getInstance().exit();
               }
            } else {
               // Reached only if the portal became unavailable after the menu was built, since the
               // item is added to the Help menu only when it was available then.
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("please.call.us.at.914.946.3020"), Commons.getAppName(), 1);
            }

         }
      });
      // The sync dialog opens from its constructor; no reference is kept.
      this.syncMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            new FastShareDialog(FastDrawController.getUI().getFrame());
         }
      });
      // Each file handler passes the main frame as owner, so the dialogs it opens are parented to
      // the main window.
      this.newMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Menubar.newAction(FastDrawController.getUI().getFrame());
         }
      });
      this.openMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Menubar.openAction(FastDrawController.getUI().getFrame());
         }
      });
      this.closeMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Menubar.closeAction(FastDrawController.getUI().getFrame());
         }
      });
      this.saveMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Menubar.saveAction(FastDrawController.getUI().getFrame());
         }
      });
      this.saveAsMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Passing true marks this as a user-requested save-as, which gives the project a fresh
            // UUID before writing; saveAction's fallback passes false and keeps the existing one.
            Menubar.saveAsAction(FastDrawController.getUI().getFrame(), true);
         }
      });
      this.exportMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Trial licenses get an information message instead of the export dialog; the check
            // runs at click time, while the item's enabled state comes from menuStates.
            if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), 1);
            } else {
               ExportDialog dialog = new ExportDialog(FastDrawController.getUI().getFrame());
               dialog.setVisible(true);
            }

         }
      });
      this.importMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Menubar.importAction(FastDrawController.getUI().getFrame());
         }
      });
      this.importBackupMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Menubar.importBackupAction(FastDrawController.getUI().getFrame());
         }
      });
      this.settingsMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            new ProgramSettingsDialog(FastDrawController.getUI().getFrame());
            FastDrawController.currentPlayEditor().repaint();
         }
      });
      this.positionsEditorMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Without a current project the click does nothing, because the positions editor needs
            // one.
            if (Project.getCurrent() != null) {
               new PositionEditorDialog(FastDrawController.getUI().getFrame());
            }

         }
      });
      this.recentMenu.addMenuListener(new MenuListener() {
         public void menuCanceled(MenuEvent e) {
         }

         public void menuDeselected(MenuEvent e) {
         }

         // The recent-files submenu is cleared and rebuilt on every open, so entries never pile
         // up; with an empty list the submenu simply opens empty.
         public void menuSelected(MenuEvent e) {
            Menubar.this.recentMenu.removeAll();
            Preferences prefs = ProgramSettings.getPreferences();
            String[] files = RecentFiles.getRecentFiles(prefs);

            // Each entry captures its own path string, and selecting it calls openAction with that
            // file, which first runs closeAction and can be cancelled there.
            for (final String file : files) {
               Menubar.this.recentMenu.add(new AbstractAction(file) {
                  public void actionPerformed(ActionEvent e) {
                     Menubar.openAction(FastDrawController.getUI().getFrame(), new File(file));
                  }
               });
            }

         }
      });
      this.fastprintMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (Project.getCurrent() != null) {
               FastPrintAction action = new FastPrintAction();
               action.exec();
            }

         }
      });
      this.quitMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (Menubar.closeAction(FastDrawController.getUI().getFrame())) {
               FastDrawGUI.getInstance().exit();
            }

         }
      });
      this.drawModeMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            FastDrawController.getUI().showPlayEditor(false);
         }
      });
      this.playbookModeMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            FastDrawController.getUI().showPlaybookEditor(false);
         }
      });
      this.previewModeMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            FastDrawController.getUI().showPreview(false);
         }
      });
      this.zoomMenu.addMenuListener(new MenuListener() {
         public void menuCanceled(MenuEvent e) {
         }

         public void menuDeselected(MenuEvent e) {
         }

         // Mirrors the play editor's zoom combo each time the menu opens: every element's toString
         // becomes a radio item, and the one equal to getZoom is checked; for example, if the
         // combo held strings A and B and getZoom returned B, only the second item starts checked.
         public void menuSelected(MenuEvent e) {
            Menubar.this.zoomMenu.removeAll();
            ListModel model = FastDrawController.currentPlayEditor().getZoomCombo().getModel();

            for(int i = 0; i < model.getSize(); ++i) {
               final String pct = model.getElementAt(i).toString();
               // The radio items are not placed in a ButtonGroup, so the checkmark reflects only
               // the zoom at build time; rebuilding on each open keeps it in step with the editor.
               JMenuItem current = Menubar.this.zoomMenu.add(new JRadioButtonMenuItem(new AbstractAction(pct) {
                  public void actionPerformed(ActionEvent e) {
                     FastDrawController.currentPlayEditor().setZoom(pct);
                  }
               }));
               if (pct.equals(FastDrawController.currentPlayEditor().getZoom())) {
                  current.setSelected(true);
               }
            }

         }
      });
      // Instead of repainting, this forwards the state to the editor's own grid checkbox.
      // setSelected fires an item event only when the state actually changes, so syncing the two
      // checkboxes in either direction settles after one round.
      this.getShowGridCheckBoxMenuItem().addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            FastDrawController.currentPlayEditor().getGridCheckbox().setSelected(Menubar.this.getShowGridCheckBoxMenuItem().isSelected());
         }
      });
      this.snapToGridCheckBoxMenuItem.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Only the snap flag in the editor's render properties is set; unlike the three
            // toggles below it does not repaint.
            FastDrawController.currentPlayEditor().renderProps.snapToGrid = Menubar.this.snapToGridCheckBoxMenuItem.isSelected();
         }
      });
      this.showColorBGCheckBoxMenuItem.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Each of these three toggles writes one render property and then repaints, because
            // the drawing reads these flags only when it paints.
            FastDrawController.currentPlayEditor().renderProps.fillColorBackground = Menubar.this.showColorBGCheckBoxMenuItem.isSelected();
            FastDrawController.currentPlayEditor().repaint();
         }
      });
      this.showLOSCheckBoxMenuItem.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            FastDrawController.currentPlayEditor().renderProps.drawLineOfScrimmage = Menubar.this.showLOSCheckBoxMenuItem.isSelected();
            FastDrawController.currentPlayEditor().repaint();
         }
      });
      this.showBallCheckBoxMenuItem.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            FastDrawController.currentPlayEditor().renderProps.drawBallLocation = Menubar.this.showBallCheckBoxMenuItem.isSelected();
            FastDrawController.currentPlayEditor().repaint();
         }
      });
      this.flexFieldsMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            new FlexFieldsDialog(FastDrawController.getUI().getFrame());
         }
      });
      // The Team and File menus each get their own NewTeamAction instance, and likewise for
      // NewSeriesAction, so the two entry points share no action state.
      this.newTeamMenuItem.addActionListener((new NewTeamAction()).createActionListener());
      this.newTeamFileMenuItem.addActionListener((new NewTeamAction()).createActionListener());
      this.newSeriesMenuItem.addActionListener((new NewSeriesAction()).createActionListener());
      this.newSeriesFileMenuItem.addActionListener((new NewSeriesAction()).createActionListener());
      this.renameTeamMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Menubar.renameCurrentTeam();
         }
      });
      this.deleteTeamMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DeleteTeamAction.deleteCurrentTeam();
         }
      });
      this.modifyTeamMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The editor is given the project's team set, its labels, and DeleteTeamAction.class;
            // a null current project here makes getTeamSet throw.
            new LabelSetEditor(FastDrawController.getUI().getFrame(), Project.getCurrent().getTeamSet(), resourceBundle.getString("modify.team.list1"), resourceBundle.getString("teams"), resourceBundle.getString("team1"), DeleteTeamAction.class);
         }
      });
      this.renameSeriesMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Menubar.renameCurrentSeries();
         }
      });
      this.deleteSeriesMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DeleteSeriesAction.deleteCurrentSeries();
         }
      });
      this.modifySeriesMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            new LabelSetEditor(FastDrawController.getUI().getFrame(), Project.getCurrent().getSeriesSet(), resourceBundle.getString("modify.series.list1"), resourceBundle.getString("series"), resourceBundle.getString("series"), DeleteSeriesAction.class);
         }
      });
      // One listener instance serves both the Play menu and the File menu entries for a new play.
      ActionListener newPlayActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               Project.getCurrent().newPlay();
            } catch (NullPointerException x) {
               // no project open
            }

         }
      };
      this.newPlayMenuItem.addActionListener(newPlayActionListener);
      this.newPlayFileMenuItem.addActionListener(newPlayActionListener);
      this.renamePlayMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Play play = FastDrawController.currentPlayEditor().getCurrentPlay();
            if (play != null) {
               // Message type -1 is PLAIN_MESSAGE, and with no selection values the dialog shows a
               // text field prefilled with the current name; null means cancel, while an empty
               // string is accepted and stored as the new name, unlike the team, series and
               // chapter prompts, which reject blank input.
               Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("rename.play1"), Commons.getAppName(), -1, null, null, play.getName());
               if (s != null) {
                  play.setName((String)s);
                  // The library view and the editor fields are both refreshed because each shows
                  // the play's name.
                  FastDrawController.currentPlayLibrary().updateView();
                  FastDrawController.currentPlayEditor().updateFields();
               }

            }
         }
      });
      this.deletePlayMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The operable play list is requested with the delete title, and the second argument
            // is true exactly when no plays are checked in the library.
            DeletePlaysAction action = new DeletePlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("delete.plays")), !FastDrawController.currentPlayLibrary().arePlaysChecked());
            action.exec();
         }
      });
      // AbstractAction also implements ActionListener, so it can be registered as a plain listener
      // here; its own name and enabled state play no part.
      this.revertPlayMenuItem.addActionListener(new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            FrameEditor frameEditor = FrameEditor.getCurrent();
            if (frameEditor != null) {
               RevertPlayAction action = new RevertPlayAction(frameEditor.getFrame().getPlay());
               action.exec();
            }

         }
      });
      this.changeTeamMenu.addMenuListener(new MenuListener() {
         public void menuCanceled(MenuEvent e) {
         }

         public void menuDeselected(MenuEvent e) {
         }

         // Rebuilt on each open from the project's team labels; with no current play the menu is
         // left empty.
         public void menuSelected(MenuEvent e) {
            Play play = FastDrawController.currentPlayEditor().getCurrentPlay();
            Menubar.this.changeTeamMenu.removeAll();
            if (play != null) {
               for (final LabelSet.Label team : Project.getCurrent().teamSet.getLabels()) {
                  Menubar.this.changeTeamMenu.add(new AbstractAction(team.toString()) {
                     public void actionPerformed(ActionEvent e) {
                        // The operable play list is requested with a prompt title formatted with
                        // the chosen team, and that list is moved to the team by ChangeTeamAction.
                        ChangeTeamAction action = new ChangeTeamAction(FastDrawController.currentPlayLibrary().getOperablePlayList(MessageFormat.format(Menubar.resourceBundle.getString("change.team.to.0"), team)), team);
                        action.exec();
                     }
                  });
                  // The count reaches 1 just after the first team is added, so exactly one
                  // separator follows the first label; for teams A, B and C the menu reads A,
                  // separator, B, C.
                  if (Menubar.this.changeTeamMenu.getComponentCount() == 1) {
                     Menubar.this.changeTeamMenu.addSeparator();
                  }
               }

            }
         }
      });
      this.changeSeriesMenu.addMenuListener(new MenuListener() {
         public void menuCanceled(MenuEvent e) {
         }

         public void menuDeselected(MenuEvent e) {
         }

         public void menuSelected(MenuEvent e) {
            Play play = FastDrawController.currentPlayEditor().getCurrentPlay();
            Menubar.this.changeSeriesMenu.removeAll();
            if (play != null) {
               // Built like the change-team menu, except that no separator is inserted after the
               // first label.
               for (final LabelSet.Label series : Project.getCurrent().seriesSet.getLabels()) {
                  Menubar.this.changeSeriesMenu.add(new AbstractAction(series.toString()) {
                     public void actionPerformed(ActionEvent e) {
                        // The title names the sport's series wording and the chosen series; the
                        // operable play list it returns is what ChangeSeriesAction moves.
                        ChangeSeriesAction action = new ChangeSeriesAction(FastDrawController.currentPlayLibrary().getOperablePlayList(MessageFormat.format(Menubar.resourceBundle.getString("change.0.to.1"), SportModule.getCurrent().getSeriesText(), series)), series);
                        action.exec();
                     }
                  });
               }

            }
         }
      });
      this.advancedCopyMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // An empty operable list means nothing to copy, so the advanced copy action is not
            // created.
            List<Play> plays = FastDrawController.currentPlayLibrary().getOperablePlayList(Menubar.resourceBundle.getString("copy.plays1"));
            if (!plays.isEmpty()) {
               CopyPlaysAdvancedAction action = new CopyPlaysAdvancedAction(plays, false);
               action.exec();
            }

         }
      });
      this.copyPlayToMenu.addMenuListener(new MenuListener() {
         public void menuCanceled(MenuEvent e) {
         }

         public void menuDeselected(MenuEvent e) {
         }

         // The current play is captured when the menu opens; the first entry copies it into its
         // own team, and one entry follows for each team in the project.
         public void menuSelected(MenuEvent e) {
            final Play play = FastDrawController.currentPlayEditor().getCurrentPlay();
            Menubar.this.copyPlayToMenu.removeAll();
            if (play != null) {
               Menubar.this.copyPlayToMenu.add(new AbstractAction(MessageFormat.format(Menubar.resourceBundle.getString("this.team"), play.getTeam())) {
                  public void actionPerformed(ActionEvent e) {
                     CopyPlaysAction.copyPlay(play, play.getTeam());
                  }
               });

               for (final LabelSet.Label team : Project.getCurrent().teamSet.getLabels()) {
                  Menubar.this.copyPlayToMenu.add(new AbstractAction(team.toString()) {
                     public void actionPerformed(ActionEvent e) {
                        CopyPlaysAction.copyPlay(play, team);
                     }
                  });
                  // getItemCount is 2 right after the first team entry, so the separator falls
                  // after it; for a play on team A with teams A and B the menu reads: this team
                  // (A), A, separator, B.
                  if (Menubar.this.copyPlayToMenu.getItemCount() == 2) {
                     Menubar.this.copyPlayToMenu.addSeparator();
                  }
               }

            }
         }
      });
      // The label depends on the current sport's series text, so it is built on request.
      this.sortByMenu.add(new AbstractAction() {
         // Each sort entry pairs a key with a direction flag; this group passes true and the group
         // after the separator passes false, and updateView is called after every sort so the
         // library redraws in the new order.
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().sortPlays(4, true);
            FastDrawController.currentPlayLibrary().updateView();
         }

         // "Name" is the value of Action.NAME. The label comes from a format over the sport's
         // series text, and if formatting or the lookup throws, for example because of a missing
         // key, a fixed fallback key is used instead.
         public Object getValue(String key) {
            if ("Name".equals(key)) {
               try {
                  return MessageFormat.format(Menubar.resourceBundle.getString("team.0.name.a.z"), SportModule.getCurrent().getSeriesText());
               } catch (Exception e) {
                  return Menubar.resourceBundle.getString("team.series.name.a.z");
               }
            } else {
               return null;
            }
         }
      });
      this.sortByMenu.add(new AbstractAction(resourceBundle.getString("name.a.z")) {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().sortPlays(1, true);
            FastDrawController.currentPlayLibrary().updateView();
         }
      });
      this.sortByMenu.add(new AbstractAction(resourceBundle.getString("created.date.first.on.top")) {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().sortPlays(2, true);
            FastDrawController.currentPlayLibrary().updateView();
         }
      });
      this.sortByMenu.add(new AbstractAction(resourceBundle.getString("modified.date.first.on.top")) {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().sortPlays(3, true);
            FastDrawController.currentPlayLibrary().updateView();
         }
      });
      this.sortByMenu.addSeparator();
      // Same key as the first entry but with the direction flag false; its label is built through
      // the same getValue path with a fallback.
      this.sortByMenu.add(new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().sortPlays(4, false);
            FastDrawController.currentPlayLibrary().updateView();
         }

         public Object getValue(String key) {
            if ("Name".equals(key)) {
               try {
                  return MessageFormat.format(Menubar.resourceBundle.getString("team.0.name.z.a"), SportModule.getCurrent().getSeriesText());
               } catch (Exception e) {
                  return Menubar.resourceBundle.getString("team.series.name.z.a");
               }
            } else {
               return null;
            }
         }
      });
      this.sortByMenu.add(new AbstractAction(resourceBundle.getString("name.z.a")) {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().sortPlays(1, false);
            FastDrawController.currentPlayLibrary().updateView();
         }
      });
      this.sortByMenu.add(new AbstractAction(resourceBundle.getString("created.date.last.on.top")) {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().sortPlays(2, false);
            FastDrawController.currentPlayLibrary().updateView();
         }
      });
      this.sortByMenu.add(new AbstractAction(resourceBundle.getString("modified.date.last.on.top")) {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().sortPlays(3, false);
            FastDrawController.currentPlayLibrary().updateView();
         }
      });
      this.deleteStencilMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // deleteSelectedStencils returns false when nothing was deleted, and only then is the
            // information message shown.
            if (!FrameEditor.getCurrent().deleteSelectedStencils()) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("nothing.selected.to.delete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            }

         }
      });
      this.copyFrameMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            // Copies the frame being edited to the application clipboard; the NullPointerException
            // path covers the case with no current frame editor.
            try {
               FrameEditor frameEditor = FrameEditor.getCurrent();
               Frame frame = frameEditor.getFrame();
               Clipboard.copy(frame);
            } catch (NullPointerException e) {
               // no frame being edited
            }

         }
      });
      this.pasteFrameMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            try {
               // The clipboard is checked first, so with nothing copied the user gets a message
               // and the play is left untouched.
               if (!Clipboard.hasFrame()) {
                  JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.copy.a.frame"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                  return;
               }

               FrameEditor frameEditor = FrameEditor.getCurrent();
               Frame frame = frameEditor.getFrame();
               // Pastes at the current frame's index in its play; for example, with the current
               // frame at index 2 the clipboard frame is handed to pasteFrame with position 2.
               Clipboard.pasteFrame(frame.getPlay(), frame.getPlay().indexOf(frame));
               // Marking the play modified and updating the editor make the paste visible and
               // savable; the saved frame editor is then set current again after the update.
               frame.getPlay().setModified();
               FastDrawController.currentPlayEditor().update();
               FrameEditor.setCurrent(frameEditor);
            } catch (NullPointerException e) {
               // no frame being edited
            }

         }
      });
      this.revertFrameMenuItem.addActionListener(new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            FrameEditor frameEditor = FrameEditor.getCurrent();
            if (frameEditor != null) {
               // The revert action is built from the frame of the current editor; with no editor
               // the click does nothing.
               RevertFrameAction action = new RevertFrameAction(frameEditor.getFrame());
               action.exec();
            }

         }
      });
      this.insertFrameAfterMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Each frame action below guards on a current frame editor, then calls getCurrent
            // again to fetch its frame, and only then builds and runs the action.
            if (FrameEditor.getCurrent() != null) {
               InsertAfterFrameAction action = new InsertAfterFrameAction(FrameEditor.getCurrent().getFrame());
               action.exec();
            }

         }
      });
      this.insertFrameBeforeMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (FrameEditor.getCurrent() != null) {
               InsertBeforeFrameAction action = new InsertBeforeFrameAction(FrameEditor.getCurrent().getFrame());
               action.exec();
            }

         }
      });
      this.fastbuildFrameMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (FrameEditor.getCurrent() != null) {
               FastBuildAction action = new FastBuildAction(FrameEditor.getCurrent().getFrame());
               action.exec();
            }

         }
      });
      this.clearFrameMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (FrameEditor.getCurrent() != null) {
               ClearFrameAction action = new ClearFrameAction(FrameEditor.getCurrent().getFrame());
               action.exec();
            }

         }
      });
      this.deleteFrameMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (FrameEditor.getCurrent() != null) {
               DeleteFrameAction action = new DeleteFrameAction(FrameEditor.getCurrent().getFrame());
               action.exec();
            }

         }
      });
      this.newPlaybookMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // These playbook handlers call Project.getCurrent directly; the playbook items are
            // registered enabled only in playbook mode, and a null project would raise an
            // exception here.
            Project.getCurrent().newPlaybook();
         }
      });
      this.newPlaybookWizardMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().newPlaybookWizard();
         }
      });
      this.renamePlaybookMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            RenamePlaybookAction action = new RenamePlaybookAction();
            action.exec();
         }
      });
      this.copyPlaybookMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Project.getCurrent().copyPlaybook();
         }
      });
      this.newChapterPlaybookMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Playbook pb = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
            if (pb != null) {
               // The input is trimmed, and blank or cancelled input adds nothing; a valid name
               // creates a chapter owned by the selected playbook.
               String s = (String)JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("enter.the.chapter.name"), Commons.getAppName(), -1, null, null, "");
               if (s != null && s.trim().length() > 0) {
                  pb.add(new PlaybookChapter(s.trim(), pb));
                  // The playbook is marked modified, the editor updated, then the library rebuilt
                  // so its tree shows the new chapter.
                  pb.setModified();
                  FastDrawController.currentPlaybookEditor().update();
                  FastDrawController.currentPlaybookLibrary().rebuild();
               }

            }
         }
      });
      this.newFastChapterPlaybookMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Playbook pb = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
            // The selection is checked only as a precondition; newFastChapter is called on the
            // project without the selected playbook.
            if (pb == null) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("please.select.or.create.a.playbook.first"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            } else {
               Project.getCurrent().newFastChapter();
            }
         }
      });
      this.deletePlaybookMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DeletePlaybookAction action = new DeletePlaybookAction();
            action.exec();
         }
      });
      this.exportPlaybookMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The selected playbook is passed as is, so exportCurrentPlaybook receives null when
            // none is selected.
            Menubar.exportCurrentPlaybook(FastDrawController.getUI().getFrame(), FastDrawController.currentPlaybookLibrary().getSelectedPlaybook());
         }
      });
      this.knowledgebaseMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("fastdraw.knowledgebase.coming.soon"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
         }
      });
      this.fastmodelsoftwareMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            BrowserLauncher.openURL("http://www.vendor.example/");
         }
      });
      this.deactivateMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Option type 0 is YES_NO_OPTION and return 0 is YES; deactivation then also waits for
            // closeAction, so an aborted save keeps the license active.
            if (0 == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("deactivation.allows.you.to.install.fastdraw.on.a.different.computer"), Commons.getAppName(), 0)) {
               if (Menubar.closeAction(FastDrawController.getUI().getFrame())) {
                  License.getInstance().deactivate();
               }

            }
         }
      });
      this.updatePropertiesMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            License.getInstance().updateProperties();
         }
      });
      this.testConnectionMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            License.getInstance().testConnection();
         }
      });
      this.checkForUpdatesMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            new CheckForUpdates(FastDrawController.getUI().getFrame());
         }
      });
      this.updatePlaybookTemplatesMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The template archive name is built from the version with dots turned into
            // underscores; a version of 5.2.1 would give Playbook_Templates_5_2_1.zip. The remote
            // directory is the base address plus "templates/", the app name and a trailing slash.
            String zipFile = String.format("Playbook_Templates_%s.zip", Commons.getVersion().replace('.', '_'));
            String remoteDirectory = String.format("%stemplates/%s/", "http://download.vendor.example/", Commons.getAppName());
            new DownloadTemplatesDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("restore.playbook.templates"), remoteDirectory, zipFile);
         }
      });
      this.aboutMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The splash screen doubles as the about box and hides itself on the first mouse
            // press.
            final SplashScreen ss = new SplashScreen();
            ss.addMouseListener(new MouseAdapter() {
               public void mousePressed(MouseEvent e) {
                  ss.setVisible(false);
               }
            });
            ss.setVisible(true);
         }
      });
      // The listener comes ready-made from InboxMenuModel rather than from an inline class.
      this.inboxMenuItem.addActionListener(InboxMenuModel.getInboxMenuAction());
      this.sendCheckedPlaysMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Sending requires plays checked in the library; an empty list shows an error dialog
            // instead of opening the send window.
            List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
            if (plays.isEmpty()) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("please.check.the.plays.in.the.library.you.want.to.fasttrade"), Menubar.resourceBundle.getString("send.plays1"), JOptionPane.ERROR_MESSAGE);
            } else {
               new SendTrade(FastDrawController.getUI().getFrame(), new Message(plays));
            }

         }
      });
      this.myContentMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            WebSharingManager.getInstance().gotoMyContent();
         }
      });
      this.sharePlaysViaWebMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
            if (plays.isEmpty()) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("please.check.the.plays.in.the.library.you.want.to.share"), Menubar.resourceBundle.getString("share.plays1"), JOptionPane.ERROR_MESSAGE);
            } else {
               WebSharingManager.getInstance().publish(FastDrawController.getUI().getFrame(), new WebPublication(plays));
            }

         }
      });
      this.sendCheckedPlaysToFastPlanMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
            if (plays.isEmpty()) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("please.check.the.plays.in.the.library.you.want.to.fasttrade.to.your.fastplan.account"), Menubar.resourceBundle.getString("fasttrade.to.fastplan1"), JOptionPane.ERROR_MESSAGE);
            } else {
               // The plan variant builds its message with an extra bundle string, while the
               // playbook variant below builds it from the playbook alone.
               new SendTradeToFastPlan(FastDrawController.getUI().getFrame(), new Message(plays, Menubar.resourceBundle.getString("fastplan.trade")));
            }

         }
      });
      this.sendPlaybookMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Playbook handlers here depend on a selected playbook in the library and warn rather
            // than open the send or share window when none is selected.
            Playbook playbook = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
            if (playbook == null) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("you.must.create.a.playbook.before.fasttrading.it"), Menubar.resourceBundle.getString("send.playbook1"), JOptionPane.WARNING_MESSAGE);
            } else {
               new SendTrade(FastDrawController.getUI().getFrame(), new Message(playbook));
            }

         }
      });
      this.sharePlaybookViaWebMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Playbook playbook = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
            if (playbook == null) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("you.must.create.a.playbook.before.sharing.it"), Menubar.resourceBundle.getString("share.playbook1"), JOptionPane.WARNING_MESSAGE);
            } else {
               WebSharingManager.getInstance().publish(FastDrawController.getUI().getFrame(), new WebPublication(playbook));
            }

         }
      });
      this.whatIsFastPlan.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            String url = "http://www.vendor.example/fastpractice";
            BrowserLauncher.openURL(url);
         }
      });
      this.sendPlaybookToFastPlanMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Playbook playbook = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
            if (playbook == null) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("you.must.create.a.playbook.before.fasttrading.it.to.fastplan"), Menubar.resourceBundle.getString("fasttrade.playbook.to.fastplan1"), JOptionPane.WARNING_MESSAGE);
            } else {
               new SendTradeToFastPlan(FastDrawController.getUI().getFrame(), new Message(playbook));
            }

         }
      });
      this.listManagerMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The list manager opens with a null second argument.
            new ListManager(FastDrawController.getUI().getFrame(), null);
         }
      });
      this.setupWebSharingMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            new WebSharingSetupDialog(FastDrawController.getUI().getFrame());
         }
      });
      this.publishToPremiumMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Publishing uses the same checked-play rule and the same message keys as web sharing,
            // and passes the current project along with the plays.
            List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
            if (plays.isEmpty()) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), Menubar.resourceBundle.getString("please.check.the.plays.in.the.library.you.want.to.share"), Menubar.resourceBundle.getString("share.plays1"), JOptionPane.ERROR_MESSAGE);
            } else {
               PremiumContentPushManager.getInstance().publish(FastDrawController.getUI().getFrame(), plays, Project.getCurrent());
            }

         }
      });
      // Argument order is item, noFile, draw, playbook, preview, readOnly. For example, the
      // draw-mode item is off in draw mode itself and on in playbook, preview and read-only, so
      // the item for the mode in use is always disabled.
      new Menubar.MenuState(this.drawModeMenuItem, false, false, true, true, true);
      new Menubar.MenuState(this.playbookModeMenuItem, false, true, false, true, true);
      new Menubar.MenuState(this.previewModeMenuItem, false, true, true, false, true);
      // View options such as zoom, grid, snap, background, line of scrimmage and ball are enabled
      // in draw mode and in read-only, and disabled in playbook and preview.
      new Menubar.MenuState(this.zoomMenu, false, true, false, false, true);
      new Menubar.MenuState(this.getShowGridCheckBoxMenuItem(), false, true, false, false, true);
      new Menubar.MenuState(this.snapToGridCheckBoxMenuItem, false, true, false, false, true);
      new Menubar.MenuState(this.showColorBGCheckBoxMenuItem, false, true, false, false, true);
      new Menubar.MenuState(this.showLOSCheckBoxMenuItem, false, true, false, false, true);
      new Menubar.MenuState(this.showBallCheckBoxMenuItem, false, true, false, false, true);
      // Team, series, play and frame editing items are enabled only in draw mode; read-only
      // disables all of them.
      new Menubar.MenuState(this.renameTeamMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.renameSeriesMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.deleteTeamMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.deleteSeriesMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.modifyTeamMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.modifySeriesMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.newPlayMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.renamePlayMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.deletePlayMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.copyPlayToMenu, false, true, false, false, false);
      new Menubar.MenuState(this.changeTeamMenu, false, true, false, false, false);
      new Menubar.MenuState(this.changeSeriesMenu, false, true, false, false, false);
      new Menubar.MenuState(this.sortByMenu, false, true, false, false, false);
      new Menubar.MenuState(this.deleteStencilMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.pasteFrameMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.insertFrameAfterMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.insertFrameBeforeMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.fastbuildFrameMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.clearFrameMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.deleteFrameMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.copyFrameMenuItem, false, true, false, false, false);
      // Playbook editing items are enabled only in playbook mode, and read-only turns them off.
      new Menubar.MenuState(this.newPlaybookMenuItem, false, false, true, false, false);
      new Menubar.MenuState(this.newPlaybookWizardMenuItem, false, false, true, false, false);
      new Menubar.MenuState(this.renamePlaybookMenuItem, false, false, true, false, false);
      new Menubar.MenuState(this.copyPlaybookMenuItem, false, false, true, false, false);
      new Menubar.MenuState(this.newChapterPlaybookMenuItem, false, false, true, false, false);
      new Menubar.MenuState(this.newFastChapterPlaybookMenuItem, false, false, true, false, false);
      new Menubar.MenuState(this.deletePlaybookMenuItem, false, false, true, false, false);
      new Menubar.MenuState(this.exportPlaybookMenuItem, false, false, true, false, false);
      new Menubar.MenuState(this.newTeamMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.newSeriesMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.newPlayFileMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.newTeamFileMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.newSeriesFileMenuItem, false, true, false, false, false);
      // Printing stays available in draw, playbook and read-only, but not in preview.
      new Menubar.MenuState(this.fastprintMenuItem, false, true, true, false, true);
      new Menubar.MenuState(this.exportMenuItem, false, true, true, true, false);
      new Menubar.MenuState(this.importMenuItem, false, true, true, true, false);
      new Menubar.MenuState(this.importBackupMenuItem, false, true, true, true, false);
      // The sync item is the only registered entry whose noFile flag is true, so it is the only
      // one left enabled when no project is open.
      new Menubar.MenuState(this.syncMenuItem, true, true, true, true, false);
      new Menubar.MenuState(this.flexFieldsMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.advancedCopyMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.positionsEditorMenuItem, false, true, false, false, false);
      new Menubar.MenuState(this.inboxMenuItem, false, true, true, true, false);
      new Menubar.MenuState(this.sendCheckedPlaysMenuItem, false, true, true, false, false);
      new Menubar.MenuState(this.sendCheckedPlaysToFastPlanMenuItem, false, true, true, false, false);
      new Menubar.MenuState(this.sendPlaybookMenuItem, false, false, true, true, false);
      new Menubar.MenuState(this.sendPlaybookToFastPlanMenuItem, false, false, true, true, false);
      new Menubar.MenuState(this.listManagerMenuItem, false, true, true, true, false);
   }

   /**
    * Applies each entry's noFile flag, then calls updateMultiProjectMenuItems with false, which
    * disables save, save-as and close and enables new only when the multi-project preference is on
    * and the license is not read-only.
    */
   public void enableNoFileMode() {
      for (Menubar.MenuState m : this.menuStates) {
         m.mi.setEnabled(m.noFileMode);
      }

      this.updateMultiProjectMenuItems(false);
   }

   public void enableDrawMode() {
      // With no project open, every enable*Mode method falls back to no-file mode, so callers need
      // not check first.
      if (Project.getCurrent() == null) {
         this.enableNoFileMode();
      } else {
         // In a read-only license the readOnly flag is used whatever mode is entered, so the draw,
         // playbook and preview paths give the same result.
         if (License.getInstance().isReadonly()) {
            for (Menubar.MenuState m : this.menuStates) {
               m.mi.setEnabled(m.readOnlyMode);
            }
         } else {
            for (Menubar.MenuState m : this.menuStates) {
               m.mi.setEnabled(m.drawMode);
            }
         }

         this.updateMultiProjectMenuItems(true);
      }
   }

   /**
    * Same shape as enableDrawMode, but reads the playbook flag when the license is writable.
    */
   public void enablePlaybookMode() {
      if (Project.getCurrent() == null) {
         this.enableNoFileMode();
      } else {
         if (License.getInstance().isReadonly()) {
            for (Menubar.MenuState m : this.menuStates) {
               m.mi.setEnabled(m.readOnlyMode);
            }
         } else {
            for (Menubar.MenuState m : this.menuStates) {
               m.mi.setEnabled(m.playbookMode);
            }
         }

         this.updateMultiProjectMenuItems(true);
      }
   }

   /**
    * Same shape as enableDrawMode, but reads the preview flag when the license is writable.
    */
   public void enablePreviewMode() {
      if (Project.getCurrent() == null) {
         this.enableNoFileMode();
      } else {
         if (License.getInstance().isReadonly()) {
            for (Menubar.MenuState m : this.menuStates) {
               m.mi.setEnabled(m.readOnlyMode);
            }
         } else {
            for (Menubar.MenuState m : this.menuStates) {
               m.mi.setEnabled(m.previewMode);
            }
         }

         this.updateMultiProjectMenuItems(true);
      }
   }

   /**
    * Only this method sets new, save, save-as and close, since none of them is in menuStates. For
    * example, with the preference off and a project open, new is disabled, save is enabled,
    * save-as is disabled and close is enabled.
    */
   public void updateMultiProjectMenuItems(boolean open) {
      Preferences prefs = ProgramSettings.getPreferences();
      boolean multi = prefs.getBoolean("general.allow.multi.projects", false);
      this.newMenuItem.setEnabled(multi && !License.getInstance().isReadonly());
      this.saveMenuItem.setEnabled(open);
      this.saveAsMenuItem.setEnabled(multi && open);
      this.closeMenuItem.setEnabled(open);
   }

   /**
    * Closes the current project first, and returns false if that is refused; otherwise the
    * new-file builder runs and the result is whether a project is current afterwards, so backing
    * out of the builder yields false.
    */
   public static boolean newAction(java.awt.Frame owner) {
      if (!closeAction(owner)) {
         return false;
      } else {
         new NewFileBuilder(owner);
         FastDrawController.getUI().updateTitleBar();
         return Project.getCurrent() != null;
      }
   }

   public static boolean closeAction(java.awt.Frame owner) {
      // With nothing open there is nothing to save or unlock, so closing succeeds at once.
      if (Project.getCurrent() == null) {
         return true;
      } else {
         // Clearing the clipboard, flushing session state and saving the stencil order happen
         // before the dirty check, so they also occur when the close is later stopped by a
         // cancelled or failed save.
         Clipboard.clear();
         FastDrawGUI.getInstance().flushSessionState();

         try {
            FastDrawController.getUI().getStencilPalette().saveOrder();
         } catch (Exception e) {
            (new UnhandledExceptionHandler()).uncaughtException(e);
         }

         // The FastShare prompt appears only when the preference is on and the user answers yes.
         // It runs before the dirty check, so it sees unsaved edits.
         if (ProgramSettings.getPreferences().getBoolean("fastshare.fastshareonshutdown", false) && JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("would.you.like.to.fastshare.now"), Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
            new FastShareDialog(FastDrawController.getUI().getFrame());
         }

         // A dirty project must save first; saveAction may route through the save-as dialog, and
         // any false result leaves the project open and is passed back to the caller.
         if (Project.getCurrent().isDirty() && !saveAction(owner)) {
            return false;
         } else {
            if (Project.getCurrent().datafile != null) {
               // Releases the lock taken by openAction or saveAsAction; a project that was never
               // saved has no datafile and so no lock.
               FileUtil.unlockFile(Project.getCurrent().datafile);
            }

            // Editors drop their playbook and play before the current project is cleared, so
            // nothing is left showing a project that is no longer current.
            FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
            FastDrawController.currentPlayEditor().setCurrentPlay(null);
            Project.setCurrent(null);

            // Each UI reset gets its own try block, so one failing component is reported without
            // stopping the rest, and the close still returns true.
            try {
               FastDrawController.currentMenubar().enableNoFileMode();
            } catch (Exception e) {
               (new UnhandledExceptionHandler()).uncaughtException(e);
            }

            try {
               FastDrawController.currentToolbar().setMode(null);
            } catch (Exception e) {
               (new UnhandledExceptionHandler()).uncaughtException(e);
            }

            try {
               FastDrawController.getUI().updateTitleBar();
            } catch (Exception e) {
               (new UnhandledExceptionHandler()).uncaughtException(e);
            }

            try {
               FastDrawController.currentPlayLibrary().selectTeam(null);
            } catch (Exception e) {
               (new UnhandledExceptionHandler()).uncaughtException(e);
            }

            try {
               FastDrawController.currentPlayLibrary().selectSeries(null);
            } catch (Exception e) {
               (new UnhandledExceptionHandler()).uncaughtException(e);
            }

            try {
               FastDrawController.currentPlaybookLibrary().rebuild();
            } catch (Exception e) {
               (new UnhandledExceptionHandler()).uncaughtException(e);
            }

            try {
               FastDrawController.currentPrintPreviewEditor().setPlaybook(null);
            } catch (Exception e) {
               (new UnhandledExceptionHandler()).uncaughtException(e);
            }

            return true;
         }
      }
   }

   public static boolean openAction(java.awt.Frame owner) {
      return openAction(owner, null);
   }

   /**
    * Closes the current project first; with a null datafile a load dialog (mode 0 is LOAD) starts
    * in the default data folder and shows only names ending in .fdb, compared case-insensitively.
    */
   public static boolean openAction(java.awt.Frame owner, File datafile) {
      if (!closeAction(owner)) {
         return false;
      } else {
         if (datafile == null) {
            FileDialog fd = new FileDialog(owner, resourceBundle.getString("open.file1"), 0);
            fd.setFile("*.fdb");
            fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
            fd.setFilenameFilter(new FilenameFilter() {
               public boolean accept(File dir, String name) {
                  return name.toLowerCase().endsWith(".fdb");
               }
            });
            fd.setVisible(true);
            // A null file name means the user cancelled the dialog.
            if (fd.getFile() == null) {
               return false;
            }

            datafile = new File(fd.getDirectory(), fd.getFile());
            fd.dispose();
         }

         // Existence and readability are checked before any lock handling, so a missing or
         // unreadable path only produces a message and returns false.
         if (!datafile.exists()) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("0.does.not.exist"), datafile.getAbsolutePath()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            return false;
         } else if (!datafile.canRead()) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("0.cannot.be.read.check.permissions"), datafile.getAbsolutePath()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            return false;
         } else {
            try {
               if (FileUtil.checkLockFile(datafile)) {
                  // Option type 0 is YES_NO_OPTION and message type 3 is QUESTION_MESSAGE, with
                  // the custom buttons Cancel at index 0 and Override at index 1; Override removes
                  // the lock and falls through to the default branch, which continues to load.
                  switch(JOptionPane.showOptionDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("the.file.0.appears.to.be.in.use.by.someone.else"), datafile.getName()), Commons.getAppName(), 0, 3, null, new Object[]{resourceBundle.getString("cancel"), resourceBundle.getString("overide.file.lock")}, resourceBundle.getString("cancel"))) {
                     case 0:
                        return false;
                     case 1:
                        FileUtil.unlockFile(datafile);
                     default:
                        break;
                  }
               }

               Project project = Project.load(datafile);
               // A project from a different sport is rejected after loading but before it is made
               // current or locked, so the open project stays closed and the file untouched.
               if (project.getSport() != SportModule.getCurrent().getSport()) {
                  JOptionPane.showMessageDialog(Commons.getInstance(FastDrawUI.class).getFrame(), MessageFormat.format(resourceBundle.getString("the.file.0.is.a.fastdraw.1.project.nand.can.only.be.opened.using.fastdraw.2"), datafile.getName(), project.getSport(), project.getSport()), MessageFormat.format(resourceBundle.getString("fastdraw.0"), SportModule.getCurrent().getSport()), JOptionPane.ERROR_MESSAGE);
                  return false;
               } else {
                  Project.getBackupLocationFile();
                  // The project is made current before loadPlaybooks, which is reached through
                  // getCurrent, and before the library selects its first visible play.
                  Project.setCurrent(project);
                  Project.getCurrent().loadPlaybooks(true);
                  FastDrawController.currentPlayLibrary().selectFirstVisiblePlay();
                  FastDrawController.getUI().updateTitleBar();
                  // The lock is taken only after the project is fully set up; the file is then
                  // recorded in the recent list and the saved session state restored.
                  FileUtil.lockFile(datafile);
                  RecentFiles.recordRecentFile(datafile, ProgramSettings.getPreferences());
                  FastDrawGUI.getInstance().restoreSessionState();
                  return true;
               }
            } catch (Exception x) {
               // Any failure shows the exception's class name and message, is passed to the
               // unhandled-exception handler, and returns false; if the failure comes after
               // setCurrent, the loaded project stays current.
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
               UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
               uh.uncaughtException(x);
               return false;
            }
         }
      }
   }

   public static boolean saveAction(java.awt.Frame parent) {
      Project current = Project.getCurrent();
      if (null == current) {
         return false;
      } else {
         // Pending editor changes are flushed into the model before anything is written.
         FastDrawController.currentPlayEditor().flush();
         // An untitled project is saved to the default database file in the default folder when
         // that file does not exist yet and the folder is writable; if the file already exists or
         // the folder is read-only, the save becomes a save-as with manual set to false.
         if (current.datafile == null) {
            File master = new File(Project.getDefaultDataFolder(), Project.DEFAULT_DB);
            if (master.exists() || !Project.getDefaultDataFolder().canWrite()) {
               return saveAsAction(parent, false);
            }

            current.datafile = master;
         }

         try {
            current.save(current.datafile);
            // Only a successful save updates the recent-files list; on failure the error is shown,
            // reported and false returned.
            RecentFiles.recordRecentFile(current.datafile, ProgramSettings.getPreferences());
            return true;
         } catch (Exception x) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
            uh.uncaughtException(x);
            return false;
         }
      }
   }

   public static boolean saveAsAction(java.awt.Frame owner, boolean manual) {
      Project current = Project.getCurrent();
      if (null == current) {
         return false;
      } else {
         // The old file is remembered so its lock can be released once the new file is written;
         // mode 1 opens a save dialog.
         FastDrawController.currentPlayEditor().flush();
         File oldFile = current.datafile;
         FileDialog fd = new FileDialog(owner, resourceBundle.getString("save.as"), 1);
         fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
         fd.setFile("*.fdb");
         fd.setFilenameFilter(new FilenameFilter() {
            public boolean accept(File dir, String name) {
               return name.toLowerCase().endsWith(".fdb");
            }
         });
         fd.setVisible(true);
         if (fd.getFile() != null) {
            String name = fd.getFile();
            // The extension check ignores case; "plays" becomes "plays.fdb" while "PLAYS.FDB" is
            // kept as typed.
            if (!name.toLowerCase().endsWith(".fdb")) {
               name = name + ".fdb";
            }

            // The project's path and the title bar change before the write, so a failed save
            // leaves the project pointing at the new name.
            current.datafile = new File(fd.getDirectory(), name);
            FastDrawController.getUI().updateTitleBar();
            fd.dispose();

            try {
               if (manual) {
                  // A manual save-as gets a new random UUID so the copy has its own identity; the
                  // fallback from saveAction keeps the existing one.
                  current.setUUID(UUID.randomUUID().toString());
               }

               current.save(current.datafile);
               RecentFiles.recordRecentFile(current.datafile, ProgramSettings.getPreferences());
               // The new file is locked and only then is the old one unlocked, so both steps
               // happen only after a successful save.
               FileUtil.lockFile(current.datafile);
               if (oldFile != null) {
                  FileUtil.unlockFile(oldFile);
               }

               return true;
            } catch (Exception x) {
               UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
               uh.uncaughtException(x);
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Import does not depend on a current project; the chosen .fdb file is loaded as a separate
    * Project and handed to ImportDialog.
    */
   public static boolean importAction(java.awt.Frame owner) {
      FileDialog fd = new FileDialog(owner, resourceBundle.getString("select.file.to.import.from"), 0);
      fd.setFile("*.fdb");
      fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
      fd.setFilenameFilter(new FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".fdb");
         }
      });
      fd.setVisible(true);
      File datafile = null;
      if (fd.getFile() != null) {
         datafile = new File(fd.getDirectory(), fd.getFile());
         fd.dispose();

         try {
            new ImportDialog(owner, Project.load(datafile));
            return true;
         } catch (Exception x) {
            // Load errors are shown to the user and false returned; unlike open and save, nothing
            // is passed to the unhandled-exception handler here.
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Same flow as importAction, but filters on .bak and starts in the backup location.
    */
   public static boolean importBackupAction(java.awt.Frame owner) {
      FileDialog fd = new FileDialog(owner, resourceBundle.getString("select.backup.file.to.import.from"), 0);
      fd.setFile("*.bak");
      Project.getCurrent();
      fd.setDirectory(Project.getBackupLocationStr());
      fd.setFilenameFilter(new FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".bak");
         }
      });
      fd.setVisible(true);
      File datafile = null;
      if (fd.getFile() != null) {
         datafile = new File(fd.getDirectory(), fd.getFile());
         fd.dispose();

         try {
            new ImportDialog(owner, Project.load(datafile));
            return true;
         } catch (Exception x) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Renames the library's operable team, and tells the user to select a team or play when there
    * is none.
    */
   public static void renameCurrentTeam() {
      LabelSet.Label team = FastDrawController.currentPlayLibrary().getOperableTeam();
      if (team == null) {
         JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.select.a.team.or.play.before.renaming.a.team"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
      } else {
         String label = team.toString();
         String s = (String)JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("html.rename.team.i.0.i.to"), label), Commons.getAppName(), -1, null, null, label);
         // Input is trimmed, and blank or cancelled input changes nothing.
         if (s != null && s.trim().length() > 0) {
            team.setText(s.trim());
            // After the rename the project is marked dirty and the team set re-sorted, since the
            // new text can change the order; the filter is then rebuilt and the renamed team
            // reselected so the selection follows it.
            Project.getCurrent().setDirty(true);
            Project.getCurrent().teamSet.sort();
            FastDrawController.currentPlayLibrary().updateTeamFilter();
            FastDrawController.currentPlayLibrary().selectTeam(team);
         }

      }
   }

   /**
    * Works like renameCurrentTeam on the series set, with messages worded from the sport's series
    * text.
    */
   public static void renameCurrentSeries() {
      LabelSet.Label series = FastDrawController.currentPlayLibrary().getOperableSeries();
      if (series == null) {
         JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("you.must.select.a.0.or.play.before.renaming.a.1"), SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
      } else {
         String old = series.getText();
         String s = (String)JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("html.rename.0.i.1.i.to"), SportModule.getCurrent().getSeriesText(), old), Commons.getAppName(), -1, null, null, old);
         if (s != null && s.trim().length() > 0) {
            // The trimmed text is stored, and the set is sorted and the filter rebuilt before the
            // series is reselected.
            series.setText(s.trim());
            Project.getCurrent().setDirty(true);
            Project.getCurrent().seriesSet.sort();
            FastDrawController.currentPlayLibrary().updateSeriesFilter();
            FastDrawController.currentPlayLibrary().selectSeries(series);
         }

      }
   }

   /**
    * Does nothing without a current project; otherwise a save dialog starts in the user's home
    * directory with a default name of the filename-safe playbook title plus .xls.
    */
   public static void exportCurrentPlaybook(java.awt.Frame owner, Playbook playbook) {
      Project current = Project.getCurrent();
      if (null != current) {
         FileDialog fd = new FileDialog(owner, resourceBundle.getString("export.playbook"), 1);
         fd.setDirectory(Util.getUserHome());
         fd.setFile(FastDrawPrinter.filenameSafe(playbook.getTitle()) + ".xls");
         fd.setFilenameFilter(new FilenameFilter() {
            public boolean accept(File dir, String name) {
               return name.toLowerCase().endsWith(".xls");
            }
         });
         fd.setVisible(true);
         if (fd.getFile() != null) {
            String name = fd.getFile();
            // Like save-as, the extension test ignores case and appends .xls only when it is
            // missing.
            if (!name.toLowerCase().endsWith(".xls")) {
               name = name + ".xls";
            }

            File excelfile = new File(fd.getDirectory(), name);

            try {
               // A write failure is reported with its message in an information dialog, and the
               // dialog is disposed whether or not a file was chosen.
               PlaybookExporter.export(playbook, excelfile);
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("excel.document.created"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException e) {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), e.getMessage(), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            }
         }

         fd.dispose();
      }
   }
}
