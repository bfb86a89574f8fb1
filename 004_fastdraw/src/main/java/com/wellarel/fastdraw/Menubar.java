/*
 * Builds the application's menu bar and holds the static file commands that the rest of the UI
 * calls. The constructor fills each menu, adding some items only when the licence level, a licence
 * feature, a role or a user property allows, then attaches a listener to each item and records in
 * MenuState objects which of the no-file, draw, playbook, preview and read-only states each
 * registered item is enabled in; the enable-mode methods replay those records. New, open, quit,
 * deactivate and purchase all pass through closeAction, which may save the dirty project and
 * returns false when that save fails or is cancelled, so the caller stops. The recent-files, zoom,
 * change-team, change-series and copy-to submenus are emptied and rebuilt from current state each
 * time they open.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.DownloadTemplatesDialog;
import com.wellarel.commons.ui.JScrollMenu;
import com.wellarel.commons.ui.LinkMenu;
import com.wellarel.commons.updater.Updater;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.RecentFiles;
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
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class Menubar extends JMenuBar
{
	/**
	 * Shared by every instance and by the static actions below. It is loaded when the class
	 * initialises, so a missing bundle makes class loading fail rather than one lookup; each key
	 * used below must exist, or getString throws MissingResourceException.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	
	/**
	 * The constructor reads the grid toggle through this getter when it adds the item to the View
	 * menu, attaches its listener and registers its MenuState.
	 */
	public JCheckBoxMenuItem getShowGridCheckBoxMenuItem() {
		return showGridCheckBoxMenuItem;
	}

	/**
	 * Pairs one menu item with the five enable flags read by enableNoFileMode, enableDrawMode,
	 * enablePlaybookMode and enablePreviewMode. As an inner class it is bound to this Menubar, and
	 * its constructor adds itself to menuStates, so a bare new MenuState(...) statement is enough
	 * to register an item.
	 */
	class MenuState
	{
		/**
		 * The mode methods overwrite this item's enabled property. A JMenu works here too, since
		 * JMenu extends JMenuItem, which is how the zoom, copy-to and sort submenus are greyed out
		 * as a whole.
		 */
		JMenuItem mi;
		boolean noFileMode = false;
		boolean drawMode = false;
		boolean playbookMode = false;
		boolean previewMode = false;
		/**
		 * Used in place of the current mode's flag whenever the licence reports read-only,
		 * whatever the mode.
		 */
		boolean readOnlyMode = false;

		MenuState(JMenuItem mi, boolean noFileMode, boolean drawMode, boolean playbookMode, boolean previewMode, boolean readOnlyMode)
		{
			this.mi = mi;
			this.noFileMode = noFileMode;
			this.drawMode = drawMode;
			this.playbookMode = playbookMode;
			this.previewMode = previewMode;
			this.readOnlyMode = readOnlyMode;
			// Registration is the last step, so the list only ever holds a fully set record. An
			// item registered twice would be set twice on each mode switch, and the later record
			// would win.
			menuStates.add(this);
		}
	}

	/**
	 * Filled only by MenuState's constructor, in registration order. Items never registered here,
	 * such as open, quit, settings and the Help entries, keep whatever enabled state they have;
	 * new, save, save-as and close are handled by updateMultiProjectMenuItems instead.
	 */
	ArrayList<MenuState> menuStates = new ArrayList<MenuState>();

	/**
	 * Compared case-insensitively in the dialog filters, and appended by saveAsAction when the
	 * chosen name lacks it.
	 */
	public static final String EXTENSION = ".fdb";
	/**
	 * Pre-filled as the file name in the open, save-as and import dialogs, where it narrows the
	 * listing on platforms that ignore the FilenameFilter.
	 */
	public static final String WILDCARD_EXTENSION = "*" + EXTENSION;

	JMenu fileMenu = new JMenu(resourceBundle.getString("file"));
	JMenu recentMenu = new JMenu(resourceBundle.getString("recent.files"));
	JMenu editMenu = new JMenu(resourceBundle.getString("edit"));
	JMenu viewMenu = new JMenu(resourceBundle.getString("view"));
	JMenu teamMenu = new JMenu(resourceBundle.getString("team1"));
	JMenu seriesMenu = new JMenu(resourceBundle.getString("series"));
	JMenu playMenu = new JMenu(resourceBundle.getString("play1"));
	JMenu frameMenu = new JMenu(resourceBundle.getString("frame"));
	JMenu playbookMenu = new JMenu(resourceBundle.getString("playbook"));
	public JMenu fasttradeMenu = new JMenu(resourceBundle.getString("fasttrade"));
	public JMenu fastWebMenu = new JMenu(resourceBundle.getString("fastWeb"));
	/**
	 * The source passed to LinkMenu comes from the videos.url system property when it is set, and
	 * from a resource-bundle entry otherwise.
	 */
	LinkMenu videosMenu = new LinkMenu(resourceBundle.getString("how.to.videos"), System.getProperty("videos.url", resourceBundle.getString("http.download.fastmodeltechnologies.com.howtovideos.drawvideos.txt")),0, 0);
	JMenu helpMenu = new JMenu(resourceBundle.getString("help"));

	JMenuItem syncMenuItem = new JMenuItem(resourceBundle.getString("open.fastshare"));
	JMenuItem newPlayFileMenuItem = new JMenuItem(resourceBundle.getString("new.play1"));
	JMenuItem newTeamFileMenuItem = new JMenuItem(resourceBundle.getString("new.team"));
	JMenuItem newSeriesFileMenuItem = new JMenuItem(resourceBundle.getString("new.series"));
	JMenuItem newMenuItem = new JMenuItem(resourceBundle.getString("new.file"));
	JMenuItem openMenuItem = new JMenuItem(resourceBundle.getString("open.file"));
	JMenuItem closeMenuItem = new JMenuItem(resourceBundle.getString("close.file"));
	JMenuItem saveMenuItem = new JMenuItem(resourceBundle.getString("save.file"));
	JMenuItem saveAsMenuItem = new JMenuItem(resourceBundle.getString("save.file.as"));
	JMenuItem exportMenuItem = new JMenuItem(resourceBundle.getString("export1"));
	JMenuItem importMenuItem = new JMenuItem(resourceBundle.getString("import.from.file"));
	JMenuItem importBackupMenuItem = new JMenuItem(resourceBundle.getString("import.from.backup"));
	JMenuItem settingsMenuItem = new JMenuItem(resourceBundle.getString("program.settings"));
	JMenuItem fastprintMenuItem = new JMenuItem(resourceBundle.getString("fastprint"));
	JMenuItem quitMenuItem = new JMenuItem(resourceBundle.getString("quit"));
	JMenuItem undoMenuItem = new JMenuItem(new UndoAction());
	JMenuItem redoMenuItem = new JMenuItem(new RedoAction());
	JMenuItem drawModeMenuItem = new JMenuItem(resourceBundle.getString("draw.mode"));
	JMenuItem playbookModeMenuItem = new JMenuItem(resourceBundle.getString("playbook.mode"));
	JMenuItem previewModeMenuItem = new JMenuItem(resourceBundle.getString("preview.mode"));
	JMenu zoomMenu = new JMenu(resourceBundle.getString("zoom1"));
	JCheckBoxMenuItem showGridCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString("view.grid"));
	JCheckBoxMenuItem snapToGridCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString("snap.positions.to.grid"));
	/**
	 * The label is a MessageFormat pattern filled with the current sport's term for "court", so
	 * the wording follows the sport. This runs during field initialisation, so the SportModule
	 * instance must be obtainable from Commons before any Menubar is created.
	 */
	JCheckBoxMenuItem showColorBGCheckBoxMenuItem = new JCheckBoxMenuItem(MessageFormat.format(resourceBundle.getString("view.background"), Commons.getInstance(SportModule.class).getTerm("court")));
	JCheckBoxMenuItem showLOSCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString("view.line.of.scrimmage"));
	JCheckBoxMenuItem showBallCheckBoxMenuItem = new JCheckBoxMenuItem(resourceBundle.getString("view.ball"));
	JMenuItem flexFieldsMenuItem = new JMenuItem(resourceBundle.getString("flexfields"));
	JMenuItem positionsEditorMenuItem = new JMenuItem(resourceBundle.getString("positions.editor"));
	JMenuItem newTeamMenuItem = new JMenuItem(resourceBundle.getString("new.team"));
	JMenuItem newSeriesMenuItem = new JMenuItem(resourceBundle.getString("new.series"));
	JMenuItem renameTeamMenuItem = new JMenuItem(resourceBundle.getString("rename.current.team"));
	JMenuItem renameSeriesMenuItem = new JMenuItem(resourceBundle.getString("rename.current.series"));
	JMenuItem deleteTeamMenuItem = new JMenuItem(resourceBundle.getString("delete.current.team"));
	JMenuItem deleteSeriesMenuItem = new JMenuItem(resourceBundle.getString("delete.current.series"));
	JMenuItem modifyTeamMenuItem = new JMenuItem(resourceBundle.getString("modify.team.list"));
	JMenuItem modifySeriesMenuItem = new JMenuItem(resourceBundle.getString("modify.series.list"));
	JMenuItem newPlayMenuItem = new JMenuItem(resourceBundle.getString("new.play1"));
	JMenuItem renamePlayMenuItem = new JMenuItem(resourceBundle.getString("rename"));
	JMenuItem deletePlayMenuItem = new JMenuItem(resourceBundle.getString("delete1"));
	/**
	 * Systems whose os.name starts with "Mac" get a plain JMenu, and every other system gets a
	 * JScrollMenu. The listeners below only call removeAll, add, addSeparator and the item counts,
	 * so both kinds are driven the same way.
	 */
	JMenu copyPlayToMenu = System.getProperty("os.name").startsWith("Mac") ? new JMenu(resourceBundle.getString("copy.play.to")) : new JScrollMenu(resourceBundle.getString("copy.play.to"));
	JMenuItem advancedCopyMenuItem = new JMenuItem(resourceBundle.getString("advanced.copy"));
	JMenuItem revertPlayMenuItem = new JMenuItem(resourceBundle.getString("revert.current.play"));
    /**
     * Same platform choice as copyPlayToMenu.
     */
    JMenu changeTeamMenu = System.getProperty("os.name").startsWith("Mac") ? new JMenu(resourceBundle.getString("change.team.to1")) : new JScrollMenu(resourceBundle.getString("change.team.to1"));
	/**
	 * Same platform choice as copyPlayToMenu.
	 */
	JMenu changeSeriesMenu = System.getProperty("os.name").startsWith("Mac") ? new JMenu(resourceBundle.getString("change.series.to")) : new JScrollMenu(resourceBundle.getString("change.series.to"));
	JMenu sortByMenu = new JMenu(resourceBundle.getString("sort.by"));
	JMenuItem clearFrameMenuItem = new JMenuItem(resourceBundle.getString("Clear_Frame"));
	JMenuItem deleteFrameMenuItem = new JMenuItem(resourceBundle.getString("Delete_Frame"));
	JMenuItem insertFrameBeforeMenuItem = new JMenuItem(resourceBundle.getString("Insert_Before_Frame"));
	JMenuItem insertFrameAfterMenuItem = new JMenuItem(resourceBundle.getString("Insert_After_Frame"));
	JMenuItem copyFrameMenuItem = new JMenuItem(resourceBundle.getString("copy.frame"));
	JMenuItem pasteFrameMenuItem = new JMenuItem(resourceBundle.getString("paste.frame"));
	JMenuItem fastbuildFrameMenuItem = new JMenuItem(resourceBundle.getString("FastBuild_Frame"));
	JMenuItem revertFrameMenuItem = new JMenuItem(resourceBundle.getString("revert.current.frame"));
	JMenuItem deleteStencilMenuItem = new JMenuItem(resourceBundle.getString("delete.selected.stencil"));
	JMenuItem newPlaybookMenuItem = new JMenuItem(resourceBundle.getString("new.playbook1"));
	JMenuItem newPlaybookWizardMenuItem = new JMenuItem(resourceBundle.getString("new.playbook.wizard"));
	JMenuItem renamePlaybookMenuItem = new JMenuItem(resourceBundle.getString("rename.playbook"));
	JMenuItem copyPlaybookMenuItem = new JMenuItem(resourceBundle.getString("copy.playbook"));
	JMenuItem newChapterPlaybookMenuItem = new JMenuItem(resourceBundle.getString("new.chapter"));
	JMenuItem newFastChapterPlaybookMenuItem = new JMenuItem(resourceBundle.getString("new.fastchapter"));
	JMenuItem deletePlaybookMenuItem = new JMenuItem(resourceBundle.getString("delete.playbook"));
	JMenuItem exportPlaybookMenuItem = new JMenuItem(resourceBundle.getString("export.playbook.into.excel"));
	JMenuItem knowledgebaseMenuItem = new JMenuItem(resourceBundle.getString("fastquestions"));
	JMenuItem deactivateMenuItem = new JMenuItem(resourceBundle.getString("deactivate.software"));
	JMenuItem testConnectionMenuItem = new JMenuItem(resourceBundle.getString("test.connection.to.server"));
	JMenuItem fastmodelsoftwareMenuItem = new JMenuItem(resourceBundle.getString("visit.our.website"));
	JMenuItem purchaseSoftwareMenuItem = new JMenuItem(resourceBundle.getString("purchase.or.renew.licenses"));
	JMenuItem checkForUpdatesMenuItem = new JMenuItem(resourceBundle.getString("check.for.updates1"));
	/**
	 * The trailing "..." is appended in code, not stored in the bundle; the dialog this item opens
	 * uses the bundle text without it as its title.
	 */
	JMenuItem updatePlaybookTemplatesMenuItem = new JMenuItem(resourceBundle.getString("restore.playbook.templates") + "...");
	JMenuItem aboutMenuItem = new JMenuItem(resourceBundle.getString("about.fastdraw"));
	JMenuItem updatePropertiesMenuItem = new JMenuItem(resourceBundle.getString("update.activation.info"));
	JMenuItem inboxMenuItem = new JMenuItem(resourceBundle.getString("fasttrade.manager"));
	JMenuItem sendCheckedPlaysMenuItem = new JMenuItem(resourceBundle.getString("send.plays"));
	JMenuItem sendPlaybookMenuItem = new JMenuItem(resourceBundle.getString("send.playbook"));
	JMenuItem myContentMenuItem = new JMenuItem(TradeStrings.getString("goto.web.mycontent"));
	JMenuItem sharePlaysViaWebMenuItem = new JMenuItem(TradeStrings.getString("send.plays.via.web"));
	JMenuItem sharePlaybookViaWebMenuItem = new JMenuItem(TradeStrings.getString("send.playbook.via.web"));
	JMenuItem listManagerMenuItem = new JMenuItem(resourceBundle.getString("list.manager"));
	JMenuItem setupWebSharingMenuItem = new JMenuItem(TradeStrings.getString("setup.web.sharing."));
	JMenuItem publishToPremiumMenuItem = new JMenuItem(resourceBundle.getString("publish.to.premium"));
	JMenuItem saveAsImagestMenuItem = new JMenuItem(resourceBundle.getString("save.as.images"));
	JMenuItem saveAsExcelMenuItem = new JMenuItem(resourceBundle.getString("save.as.excel"));
	JMenuItem compactMenuItem = new JMenuItem(resourceBundle.getString("compact.mode1"));
	JRadioButtonMenuItem playLibraryThumbnailViewMenuItem = new JRadioButtonMenuItem(resourceBundle.getString("play.library.thumbnail.view"));
	JRadioButtonMenuItem playLibraryTableViewMenuItem = new JRadioButtonMenuItem(resourceBundle.getString("play.library.table.view"));

	/**
	 * Runs in three phases: menus are filled and added to the bar, listeners are attached, then
	 * each mode-dependent item is registered through MenuState. Licence checks are evaluated once
	 * here, so a licence change after construction adds or removes no items. Nothing is enabled or
	 * disabled here; one of the enable-mode methods must be called to apply the registered flags.
	 */
	public Menubar()
	{
		// The File menu repeats New Play, New Team and New Series from the Play, Team and Series
		// menus; further down, the team and series duplicates get their own action instances.
		fileMenu.add(newPlayFileMenuItem);
		fileMenu.add(newTeamFileMenuItem);
		fileMenu.add(newSeriesFileMenuItem);

		fileMenu.addSeparator();

		fileMenu.add(saveMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(saveAsMenuItem);
		fileMenu.add(saveAsImagestMenuItem);
		fileMenu.add(saveAsExcelMenuItem);
		fileMenu.add(recentMenu);
		fileMenu.add(newMenuItem);
		fileMenu.add(openMenuItem);
		fileMenu.add(closeMenuItem);
		// syncMenuItem is registered in menuStates whether or not it is added here, so its enabled
		// flag still changes with the mode when it is absent from the menu.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
		{
			fileMenu.addSeparator();
			fileMenu.add(syncMenuItem);
		}
		fileMenu.addSeparator();
		fileMenu.add(fastprintMenuItem);
		fileMenu.add(exportMenuItem);
		fileMenu.add(importMenuItem);
		fileMenu.add(importBackupMenuItem);
		fileMenu.add(settingsMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(quitMenuItem);
		add(fileMenu);

		editMenu.add(drawModeMenuItem);
		editMenu.add(playbookModeMenuItem);
		editMenu.add(previewModeMenuItem);
		// Undo and redo appear only from ADVANCED upwards. The shortcut mask comes from the
		// toolkit, giving Command-Z/Y on macOS and Ctrl-Z/Y on other desktops.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
		{
			editMenu.addSeparator();
			editMenu.add(undoMenuItem);
			editMenu.add(redoMenuItem);
			undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit
					.getDefaultToolkit().getMenuShortcutKeyMask()));
			redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit
					.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		editMenu.addSeparator();
		// FlexFields is gated the same way, and its MenuState entry exists even when the item is
		// not shown.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
		{
			editMenu.add(flexFieldsMenuItem);
		}
		editMenu.add(positionsEditorMenuItem);

		// build View menu
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
		{
			// Compact mode is offered only to ADVANCED licences.
			viewMenu.add(compactMenuItem);
			viewMenu.addSeparator();
		}

        // add play library view options
        ButtonGroup groupPlayLibraryViews = new ButtonGroup();
		// The two library view items share a ButtonGroup, so choosing one clears the other. The
		// group is a local variable but stays reachable through the button models that reference
		// it. Neither item is selected until setPlayLibraryViewMenuItem is called.
		viewMenu.add( playLibraryThumbnailViewMenuItem);
		viewMenu.add( playLibraryTableViewMenuItem);
		groupPlayLibraryViews.add(playLibraryTableViewMenuItem);
		groupPlayLibraryViews.add(playLibraryThumbnailViewMenuItem);
		viewMenu.addSeparator();

		viewMenu.add(zoomMenu);
		viewMenu.add(getShowGridCheckBoxMenuItem());
		viewMenu.add(snapToGridCheckBoxMenuItem);
		viewMenu.add(showColorBGCheckBoxMenuItem);
		viewMenu.add(showLOSCheckBoxMenuItem);
		viewMenu.add(showBallCheckBoxMenuItem);

		// Edit and View are added to the bar only once View is complete. The bar order is File,
		// Edit, View, Team, Series, Play, Frame, Playbook, the optional web menu, the trade menu
		// and Help.
		add(editMenu);
		add(viewMenu);

		teamMenu.add(newTeamMenuItem);
		teamMenu.add(renameTeamMenuItem);
		teamMenu.add(deleteTeamMenuItem);
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
		{
			// Editing the whole team list, and the series list below, requires ADVANCED.
			teamMenu.add(modifyTeamMenuItem);
		}
		add(teamMenu);

		seriesMenu.add(newSeriesMenuItem);
		seriesMenu.add(renameSeriesMenuItem);
		seriesMenu.add(deleteSeriesMenuItem);
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
		{
			seriesMenu.add(modifySeriesMenuItem);
		}
		add(seriesMenu);

		playMenu.add(newPlayMenuItem);
		playMenu.addSeparator();
		playMenu.add(renamePlayMenuItem);
		playMenu.add(deletePlayMenuItem);
		playMenu.add(revertPlayMenuItem);
		playMenu.addSeparator();
		playMenu.add(copyPlayToMenu);
		playMenu.add(advancedCopyMenuItem);
		playMenu.add(changeTeamMenu);
		playMenu.add(changeSeriesMenu);
		playMenu.add(sortByMenu);
		playMenu.addSeparator();
		add(playMenu);

		frameMenu.add(clearFrameMenuItem);
		frameMenu.add(deleteFrameMenuItem);
		frameMenu.add(revertFrameMenuItem);
		frameMenu.add(insertFrameBeforeMenuItem);
		frameMenu.add(insertFrameAfterMenuItem);
		frameMenu.add(fastbuildFrameMenuItem);
		frameMenu.add(copyFrameMenuItem);
		frameMenu.add(pasteFrameMenuItem);
		add(frameMenu);

		playbookMenu.add(newPlaybookMenuItem);
		playbookMenu.add(newPlaybookWizardMenuItem);
		playbookMenu.addSeparator();
		playbookMenu.add(renamePlaybookMenuItem);
		playbookMenu.add(copyPlaybookMenuItem);
		playbookMenu.add(deletePlaybookMenuItem);
		playbookMenu.addSeparator();
		playbookMenu.add(newChapterPlaybookMenuItem);
		playbookMenu.add(newFastChapterPlaybookMenuItem);

		add(playbookMenu);

		fastWebMenu.add(myContentMenuItem);
		fastWebMenu.add(sharePlaysViaWebMenuItem);
		fastWebMenu.add(sharePlaybookViaWebMenuItem);
		fastWebMenu.add(setupWebSharingMenuItem);
		// The web-sharing menu is added only when the licensed user's properties contain the key
		// "Content:Organization". Its items are filled and wired regardless; they just never
		// appear otherwise.
		if(License.getInstance().getUser().getProperties().containsKey("Content:Organization"))
			add(fastWebMenu);
			
		fasttradeMenu.add(inboxMenuItem);
		fasttradeMenu.add(sendCheckedPlaysMenuItem);
		fasttradeMenu.add(sendPlaybookMenuItem);
		// The list manager entry depends on the licence returning a non-null "MassTrader" feature,
		// and the premium entry below depends on role 3; each is preceded by its own separator.
		if (License.getInstance().getFeature("MassTrader") != null)
		{
			fasttradeMenu.addSeparator();
			fasttradeMenu.add(listManagerMenuItem);
		}
		if (License.getInstance().hasRole(3))
		{
			fasttradeMenu.addSeparator();
			fasttradeMenu.add(publishToPremiumMenuItem);
		}

		add(fasttradeMenu);

		helpMenu.add(videosMenu);
		helpMenu.addSeparator();
		// This entry is an inline action rather than a field, so it has no MenuState and stays
		// enabled in every mode.
		helpMenu.add(new AbstractAction(resourceBundle.getString("contact.fastsupport"))
		{
			public void actionPerformed(ActionEvent e)
			{
				FastSupportDialog.launchSupport(FastDrawController.getUI().getFrame());
			}
		});
		// The purchase entry is shown only when the portal is available, and its listener checks
		// again at click time.
		if (License.getInstance().isPortalAvailable())
		{
			helpMenu.add(purchaseSoftwareMenuItem);
		}
		// Every level except TRIAL gets a deactivate entry.
		if (License.getInstance().getProductLevelIncludeExpired() != ProductLevel.TRIAL)
		{
			helpMenu.add(deactivateMenuItem);
		}
		helpMenu.add(testConnectionMenuItem);
		helpMenu.add(checkForUpdatesMenuItem);
		helpMenu.add(updatePlaybookTemplatesMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(fastmodelsoftwareMenuItem);
		helpMenu.add(aboutMenuItem);
		add(helpMenu);

		// A YES answer (option 0) leads to closeAction. Only if the project closes, after any
		// needed save, is the renewal page opened and the application exited, so a cancelled save
		// keeps the user in the program. When the portal is unavailable at click time, an
		// information message is shown instead.
		purchaseSoftwareMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (License.getInstance().isPortalAvailable())
				{
					if (0 == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
							resourceBundle.getString("you.are.about.to.be.taken.to.the.fast.model.renewal"),
							resourceBundle.getString("purchase.renew"), JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE))
					{
						// if the current project is okay to close
						if (Menubar.closeAction(FastDrawController.getUI().getFrame()))
						{
							BrowserLauncher.openURL(License.getInstance().getRenewalURL());
							FastDrawGUI.getInstance().exit();
						}
					}
				}
				else
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
							resourceBundle.getString("please.call.us.at.914.946.3020"), Commons.getAppName(),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		// Constructing the dialog is the whole action; no reference is kept.
		syncMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new FastShareDialog(FastDrawController.getUI().getFrame());
			}
		});

		// The five file items forward to the static helpers with the main frame as dialog owner.
		// Save passes doFastLocker true, and save-as passes manual true, which gives the project a
		// fresh UUID.
		newMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newAction(FastDrawController.getUI().getFrame());
			}
		});

		openMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openAction(FastDrawController.getUI().getFrame());
			}
		});

		closeMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeAction(FastDrawController.getUI().getFrame());
			}
		});

		saveMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveAction(FastDrawController.getUI().getFrame(), true);
			}
		});

		saveAsMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveAsAction(FastDrawController.getUI().getFrame(), true);
			}
		});
		
		exportMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// At TRIAL level export is refused with an information message; other levels get
				// the export dialog.
				if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL)
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					new ExportDialog(FastDrawController.getUI().getFrame()).setVisible(true);
				}
			}
		});

		importMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importAction(FastDrawController.getUI().getFrame());
			}
		});

		importBackupMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importBackupAction(FastDrawController.getUI().getFrame());
			}
		});

		settingsMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ProgramSettingsDialog(FastDrawController.getUI().getFrame());
				FastDrawController.currentPlayEditor().repaint(); // settings may affect rendering
			}
		});

		positionsEditorMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Without a current project the click is ignored.
				if (Project.getCurrent() != null)
				{
					new PositionEditorDialog(FastDrawController.getUI().getFrame());
				}
			}
		});

		recentMenu.addMenuListener(new MenuListener()
		{
			public void menuCanceled(MenuEvent e)
			{
			}

			public void menuDeselected(MenuEvent e)
			{
			}

			// Rebuilt on every open: old entries are removed, then one action is added per path
			// from RecentFiles, each capturing its own path string. Choosing one goes through
			// openAction, which closes the current project first and reports a missing or
			// unreadable file.
			public void menuSelected(MenuEvent e)
			{
				recentMenu.removeAll();
				Preferences prefs = ProgramSettings.getPreferences();
				String[] files = RecentFiles.getRecentFiles(prefs);
				for (final String s : files)
				{
					recentMenu.add(new AbstractAction(s)
					{
						public void actionPerformed(ActionEvent e)
						{
							openAction(FastDrawController.getUI().getFrame(), new File(s));
						}
					});
				}
			}
		});

		fastprintMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Printing needs a current project; with none the click does nothing.
				if (Project.getCurrent() != null)
				{
					new FastPrintAction().exec();
				}
			}
		});

		quitMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The application exits only when closeAction succeeds. If a pending save is
				// cancelled, the program stays open with the project still current.
				if (Menubar.closeAction(FastDrawController.getUI().getFrame()))
				{
					FastDrawGUI.getInstance().exit();
				}
			}
		});

		drawModeMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each mode item switches the main UI. The boolean passed to showPlayEditor,
				// showPlaybookEditor and showPreview is false for all three.
				FastDrawController.getUI().showPlayEditor(false);
			}
		});

		playbookModeMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FastDrawController.getUI().showPlaybookEditor(false);
			}
		});

		previewModeMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FastDrawController.getUI().showPreview(false);
			}
		});

		zoomMenu.addMenuListener(new MenuListener()
		{
			public void menuCanceled(MenuEvent e)
			{
			}

			public void menuDeselected(MenuEvent e)
			{
			}

			// The zoom choices are copied from the play editor's zoom combo each time the menu
			// opens, so the two stay in step without extra listeners. Each entry is a radio item
			// labelled with the model element's toString, and only the one equal to getZoom() is
			// selected. With three model entries and the current zoom equal to the second, three
			// items are built and only the second is checked. The items share no ButtonGroup; the
			// rebuild on the next open resets their selection.
			public void menuSelected(MenuEvent e)
			{
				zoomMenu.removeAll();
				ListModel model = FastDrawController.currentPlayEditor().getZoomCombo().getModel();
				for (int i = 0; i < model.getSize(); i++)
				{
					final String pct = model.getElementAt(i).toString();
					JMenuItem current = zoomMenu.add(new JRadioButtonMenuItem(new AbstractAction(pct)
					{
						public void actionPerformed(ActionEvent e)
						{
							FastDrawController.currentPlayEditor().setZoom(pct);
						}
					}));
					if (pct.equals(FastDrawController.currentPlayEditor().getZoom()))
					{
						current.setSelected(true);
					}
				}
			}
		});

		getShowGridCheckBoxMenuItem().addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// The menu item drives the editor's own grid checkbox instead of renderProps, so
				// the editor's handling of that checkbox applies. Setting this menu item's state
				// in code also fires this listener, but a JCheckBoxMenuItem fires no event when
				// set to its current value.
				FastDrawController.currentPlayEditor().getGridCheckbox().setSelected(getShowGridCheckBoxMenuItem().isSelected());
			}
		});

		snapToGridCheckBoxMenuItem.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Only the snap flag changes; unlike the three toggles below, no repaint is
				// requested.
				FastDrawController.currentPlayEditor().renderProps.snapToGrid = snapToGridCheckBoxMenuItem.isSelected();
			}
		});

		showColorBGCheckBoxMenuItem.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Each of these three toggles sets one renderProps flag and repaints the current
				// play editor, so the change shows at once.
				FastDrawController.currentPlayEditor().renderProps.fillColorBackground = showColorBGCheckBoxMenuItem.isSelected();
				FastDrawController.currentPlayEditor().repaint();
			}
		});

		showLOSCheckBoxMenuItem.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				FastDrawController.currentPlayEditor().renderProps.drawLineOfScrimmage = showLOSCheckBoxMenuItem.isSelected();
				FastDrawController.currentPlayEditor().repaint();
			}
		});

		showBallCheckBoxMenuItem.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				FastDrawController.currentPlayEditor().renderProps.drawBallLocation = showBallCheckBoxMenuItem.isSelected();
				FastDrawController.currentPlayEditor().repaint();
			}
		});

		flexFieldsMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new FlexFieldsDialog(FastDrawController.getUI().getFrame());
			}
		});

		// Each of the two items gets its listener from its own NewTeamAction instance, and
		// likewise for NewSeriesAction below.
		newTeamMenuItem.addActionListener(new NewTeamAction().createActionListener());
		newTeamFileMenuItem.addActionListener(new NewTeamAction().createActionListener());

		newSeriesMenuItem.addActionListener(new NewSeriesAction().createActionListener());
		newSeriesFileMenuItem.addActionListener(new NewSeriesAction().createActionListener());

		renameTeamMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				renameCurrentTeam();
			}
		});

		deleteTeamMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DeleteTeamAction.deleteCurrentTeam();
			}
		});

		modifyTeamMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Project.getCurrent() is dereferenced without a check. The item is registered as
				// enabled only in draw mode, and enableDrawMode falls back to no-file mode when no
				// project is open, so the item is disabled then. DeleteTeamAction.class is passed
				// along to LabelSetEditor.
				new LabelSetEditor(FastDrawController.getUI().getFrame(), Project.getCurrent().getTeamSet(), resourceBundle.getString("modify.team.list1"), resourceBundle.getString("teams"), resourceBundle.getString("team1"), DeleteTeamAction.class);
			}
		});

		renameSeriesMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				renameCurrentSeries();
			}
		});

		deleteSeriesMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DeleteSeriesAction.deleteCurrentSeries();
			}
		});

		modifySeriesMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new LabelSetEditor(FastDrawController.getUI().getFrame(), Project.getCurrent().getSeriesSet(), resourceBundle.getString("modify.series.list1"), resourceBundle.getString("series"), resourceBundle.getString("series"), DeleteSeriesAction.class);
			}
		});

		// One listener serves both New Play items. A NullPointerException, such as from
		// Project.getCurrent() returning null, is caught and dropped, so the click then does
		// nothing.
		ActionListener newPlayActionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					Project.getCurrent().newPlay();
				}
				catch (NullPointerException e1)
				{
				}
			}
		};
		newPlayMenuItem.addActionListener(newPlayActionListener);
		newPlayFileMenuItem.addActionListener(newPlayActionListener);

		renamePlayMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Works on the play editor's current play; with none the click is ignored.
				Play play = FastDrawController.currentPlayEditor().getCurrentPlay();

				if (play == null)
				{
					return;
				}

				// The input dialog starts with the play's name and returns null on cancel. Any
				// other result, including an empty string, is stored as typed, then the library
				// view and the editor fields are refreshed.
				Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("rename.play1"), Commons.getAppName(), JOptionPane.PLAIN_MESSAGE, null, null, play.getName());
				if (s != null)
				{
					play.setName((String)s);
					FastDrawController.currentPlayLibrary().updateView();
					FastDrawController.currentPlayEditor().updateFields();
				}
			}
		});

		deletePlayMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// getOperablePlayList receives the title for this operation. The second argument
				// is the negation of arePlaysChecked(), so it is true when no plays are checked in
				// the library.
				new DeletePlaysAction(FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("delete.plays")), !FastDrawController.currentPlayLibrary().arePlaysChecked()).exec();
			}
		});

		revertPlayMenuItem.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Revert uses the play of the frame being edited, not the play editor's current
				// play; with no current frame editor nothing happens. The listener is an
				// AbstractAction used only as an ActionListener, so its own name and enabled state
				// do not affect the item.
				FrameEditor frameEditor = FrameEditor.getCurrent();
				if (frameEditor != null)
				{
					new RevertPlayAction(frameEditor.getFrame().getPlay()).exec();
				}
			}
		});

		changeTeamMenu.addMenuListener(new MenuListener()
		{
			public void menuCanceled(MenuEvent e)
			{
			}

			public void menuDeselected(MenuEvent e)
			{
			}

			public void menuSelected(MenuEvent e)
			{
				// The menu is emptied first, so stale entries vanish even when no play is current;
				// in that case it stays empty. Otherwise one entry is added for each team label of
				// the current project.
				final Play play = FastDrawController.currentPlayEditor().getCurrentPlay();
				changeTeamMenu.removeAll();
				if (play == null)
				{
					return;
				}
				for (final LabelSet.Label team : Project.getCurrent().teamSet.getLabels())
				{
					changeTeamMenu.add(new AbstractAction(team.toString())
					{
						public void actionPerformed(ActionEvent e)
						{
							// The play list is resolved at click time, with a title formatted from
							// the chosen team, so it reflects the library's selection at the
							// moment of the click, not when the menu opened.
							new ChangeTeamAction(FastDrawController.currentPlayLibrary().getOperablePlayList(MessageFormat.format(resourceBundle.getString("change.team.to.0"), team)), team).exec();
						}
					});
					if (changeTeamMenu.getComponentCount() == 1)
					{
						changeTeamMenu.addSeparator();
					}
				}
			}
		});

		changeSeriesMenu.addMenuListener(new MenuListener()
		{
			public void menuCanceled(MenuEvent e)
			{
			}

			public void menuDeselected(MenuEvent e)
			{
			}

			public void menuSelected(MenuEvent e)
			{
				// Same rebuild as the team menu but over the series labels and without a
				// separator. The title passed to getOperablePlayList is formatted with the sport's
				// series term and the chosen series.
				final Play play = FastDrawController.currentPlayEditor().getCurrentPlay();
				changeSeriesMenu.removeAll();
				if (play == null)
				{
					return;
				}
				for (final LabelSet.Label series : Project.getCurrent().seriesSet.getLabels())
				{
					changeSeriesMenu.add(new AbstractAction(series.toString())
					{
						public void actionPerformed(ActionEvent e)
						{
							new ChangeSeriesAction(FastDrawController.currentPlayLibrary().getOperablePlayList(MessageFormat.format(resourceBundle.getString("change.0.to.1"), SportModule.getCurrent().getSeriesText(), series)), series).exec();
						}
					});
				}
			}
		});

		advancedCopyMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// An empty list from getOperablePlayList skips the advanced copy; the false passed
				// to CopyPlaysAdvancedAction is fixed.
				List<Play> plays = FastDrawController.currentPlayLibrary().getOperablePlayList(resourceBundle.getString("copy.plays1"));
				if (!plays.isEmpty())
				{
					new CopyPlaysAdvancedAction(plays, false).exec();
				}
			}
		});

		copyPlayToMenu.addMenuListener(new MenuListener()
		{
			public void menuCanceled(MenuEvent e)
			{
			}

			public void menuDeselected(MenuEvent e)
			{
			}

			public void menuSelected(MenuEvent e)
			{
				final Play play = FastDrawController.currentPlayEditor().getCurrentPlay();
				copyPlayToMenu.removeAll();
				if (play == null)
				{
					return;
				}
				// The first entry copies into the play's own team and is labelled by formatting
				// the bundle pattern with that team. Every label of the team set follows, so the
				// play's own team appears a second time in the list.
				copyPlayToMenu.add(new AbstractAction(MessageFormat.format(resourceBundle.getString("this.team"), play.getTeam()))
				{
					public void actionPerformed(ActionEvent e)
					{
						CopyPlaysAction.copyPlay(play, play.getTeam());
					}
				});
				for (final LabelSet.Label team : Project.getCurrent().teamSet.getLabels())
				{
					copyPlayToMenu.add(new AbstractAction(team.toString())
					{
						public void actionPerformed(ActionEvent e)
						{
							CopyPlaysAction.copyPlay(play, team);
						}
					});
					// With teams A and B, adding A after the first entry makes the count 2 and a
					// separator follows, giving the order own team, A, separator, B. The separator
					// now counts too, so the test never matches again.
					if (copyPlayToMenu.getItemCount() == 2) // 2 because of "same team" item
					{
						copyPlayToMenu.addSeparator();
					}
				}
			}
		});

		// The two blocks of sort entries pass the same keys, 4, 1, 2 and 3, to sortPlays. The
		// block above the separator passes true and the block below passes false, pairing with
		// their first-on-top/last-on-top and A–Z/Z–A labels. Each entry refreshes the library view
		// afterwards.
		sortByMenu.add(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().sortPlays(4, true);
				FastDrawController.currentPlayLibrary().updateView();
			}
			// The name is computed on each request instead of stored, so it follows the current
			// sport's series term. Every other key returns null, so values stored with putValue
			// are not read back through getValue. If the lookup or formatting throws, a fixed
			// bundle label is used.
			public Object getValue(String key)
			{
				if (!Action.NAME.equals(key)) return null;
				try
				{
					return MessageFormat.format(resourceBundle.getString("team.0.name.a.z"), SportModule.getCurrent().getSeriesText());
				}
				catch (Exception e)
				{
					return resourceBundle.getString("team.series.name.a.z");
				}
			}
		});

		sortByMenu.add(new AbstractAction(resourceBundle.getString("name.a.z"))
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().sortPlays(1, true);
				FastDrawController.currentPlayLibrary().updateView();
			}
		});

		sortByMenu.add(new AbstractAction(resourceBundle.getString("created.date.first.on.top"))
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().sortPlays(2,true);
				FastDrawController.currentPlayLibrary().updateView();
			}
		});

		sortByMenu.add(new AbstractAction(resourceBundle.getString("modified.date.first.on.top"))
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().sortPlays(3,true);
				FastDrawController.currentPlayLibrary().updateView();
			}
		});

		sortByMenu.addSeparator();

		sortByMenu.add(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().sortPlays(4,false);
				FastDrawController.currentPlayLibrary().updateView();
			}
			public Object getValue(String key)
			{
				// Same computed label for the descending team/series sort.
				if (!Action.NAME.equals(key)) return null;
				try
				{
					return MessageFormat.format(resourceBundle.getString("team.0.name.z.a"), SportModule.getCurrent().getSeriesText());
				}
				catch (Exception e)
				{
					return resourceBundle.getString("team.series.name.z.a");
				}
			}
		});

		sortByMenu.add(new AbstractAction(resourceBundle.getString("name.z.a"))
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().sortPlays(1,false);
				FastDrawController.currentPlayLibrary().updateView();
			}
		});

		sortByMenu.add(new AbstractAction(resourceBundle.getString("created.date.last.on.top"))
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().sortPlays(2,false);
				FastDrawController.currentPlayLibrary().updateView();
			}
		});

		sortByMenu.add(new AbstractAction(resourceBundle.getString("modified.date.last.on.top"))
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().sortPlays(3,false);
				FastDrawController.currentPlayLibrary().updateView();
			}
		});

		deleteStencilMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// FrameEditor.getCurrent() is used without a null check; the item is registered as
				// enabled only in draw mode. A false return from deleteSelectedStencils is
				// reported to the user as nothing to delete.
				if (!FrameEditor.getCurrent().deleteSelectedStencils())
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("nothing.selected.to.delete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			}
		});

		copyFrameMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				// A NullPointerException, for example when there is no current frame editor, is
				// dropped, so the copy then does nothing.
				try
				{
					FrameEditor frameEditor = FrameEditor.getCurrent();
					Frame frame = frameEditor.getFrame();
					Clipboard.copy(frame);
				}
				catch (NullPointerException e)
				{
				}
			}
		});

		pasteFrameMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				try
				{
					// The clipboard is checked before the frame editor, so the copy-first message
					// appears even when no frame is open.
					if (!Clipboard.hasFrame())
					{
						JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.copy.a.frame"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					FrameEditor frameEditor = FrameEditor.getCurrent();
					Frame frame = frameEditor.getFrame();
					// The frame is pasted into the current frame's play at that frame's index. The
					// play is then marked modified and the editor refreshed, and the frame editor
					// captured before update() is made current again, so the same editor stays
					// current afterwards.
					Clipboard.pasteFrame(frame.getPlay(), frame.getPlay().indexOf(frame));

					frame.getPlay().setModified();
					FastDrawController.currentPlayEditor().update();
					FrameEditor.setCurrent(frameEditor);
				}
				catch (NullPointerException e)
				{
				}
			}
		});

		revertFrameMenuItem.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same pattern as revert play: the action is built from the current frame only
				// when a frame editor exists.
				FrameEditor frameEditor = FrameEditor.getCurrent();
				if (frameEditor != null)
				{
					new RevertFrameAction(frameEditor.getFrame()).exec();
				}
			}
		});
		insertFrameAfterMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each frame command checks for a current frame editor, wraps its frame in the
				// matching action and runs exec(); with no editor the click is ignored.
				if (FrameEditor.getCurrent() != null)
				{
					new InsertAfterFrameAction(FrameEditor.getCurrent().getFrame()).exec();
				}
			}
		});
		insertFrameBeforeMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (FrameEditor.getCurrent() != null)
				{
					new InsertBeforeFrameAction(FrameEditor.getCurrent().getFrame()).exec();
				}
			}
		});
		fastbuildFrameMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (FrameEditor.getCurrent() != null)
				{
					new FastBuildAction(FrameEditor.getCurrent().getFrame()).exec();
				}
			}
		});

		clearFrameMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (FrameEditor.getCurrent() != null)
				{
					new ClearFrameAction(FrameEditor.getCurrent().getFrame()).exec();
				}
			}
		});

		deleteFrameMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (FrameEditor.getCurrent() != null)
				{
					new DeleteFrameAction(FrameEditor.getCurrent().getFrame()).exec();
				}
			}
		});

		newPlaybookMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Playbook commands act on the current project without a null check. They are
				// registered as enabled only in playbook mode, and enablePlaybookMode needs a
				// project to use those flags.
				Project.getCurrent().newPlaybook();
			}
		});

		newPlaybookWizardMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().newPlaybookWizard();
			}
		});

		renamePlaybookMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new RenamePlaybookAction().exec();
			}
		});

		copyPlaybookMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().copyPlaybook();
			}
		});

		newChapterPlaybookMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A selected playbook is required. The name is trimmed, so blank input such as "
				// " adds nothing, while "  Defense " becomes a chapter named "Defense". After
				// adding, the playbook is marked modified and the editor updated before the
				// library is rebuilt.
				Playbook pb = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
				if (pb == null)
				{
					return;
				}
				Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("enter.the.chapter.name"), Commons.getAppName(), JOptionPane.PLAIN_MESSAGE, null, null, "");
				if (s != null && ((String)s).trim().length() > 0)
				{
					pb.add(new PlaybookChapter(((String)s).trim(), pb));
					pb.setModified();
					FastDrawController.currentPlaybookEditor().update();
					FastDrawController.currentPlaybookLibrary().rebuild();
				}
			}
		});

		newFastChapterPlaybookMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Unlike the plain chapter command, a missing playbook is reported to the user;
				// the project then creates the chapter itself without being handed the playbook.
				Playbook pb = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
				if (pb == null)
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.or.create.a.playbook.first"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				Project.getCurrent().newFastChapter();
			}
		});

		deletePlaybookMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new DeletePlaybookAction().exec();
			}
		});
		exportPlaybookMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Passes the library's selected playbook, which is null when none is selected.
				exportCurrentPlaybook(FastDrawController.getUI().getFrame(), FastDrawController.currentPlaybookLibrary().getSelectedPlaybook());
			}
		});

		knowledgebaseMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("fastdraw.knowledgebase.coming.soon"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			}
		});

		fastmodelsoftwareMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Opens a fixed web address through BrowserLauncher.
				BrowserLauncher.openURL("http://www.vendor.example/");
			}
		});

		deactivateMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Option 0 is YES. Deactivation runs only after the project has closed, so unsaved
				// work is either saved or the whole step is abandoned.
				if (0 == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("deactivation.allows.you.to.install.fastdraw.on.a.different.computer"), Commons.getAppName(), JOptionPane.YES_NO_OPTION))
				{
					if (Menubar.closeAction(FastDrawController.getUI().getFrame()))
					{
						License.getInstance().deactivate();
					}
				}
			}
		});

		updatePropertiesMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				License.getInstance().updateProperties();
			}
		});

		testConnectionMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Like updateProperties above, this is delegated to the licence singleton with no
				// UI work here.
				License.getInstance().testConnection();
			}
		});

		checkForUpdatesMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new CheckForUpdates(FastDrawController.getUI().getFrame());
			}
		});

		updatePlaybookTemplatesMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The archive name embeds the program version with dots turned into underscores,
				// so version a.b.c yields Playbook_Templates_a_b_c.zip. The remote folder is
				// Updater.HTTP_SERVER, then /templates/, then the application name and a slash.
				String zipFile = String.format("Playbook_Templates_%s.zip", Commons.getVersion().replace('.', '_'));
				String remoteDirectory = String.format("%s/templates/%s/", Updater.HTTP_SERVER, Commons.getAppName());
				new DownloadTemplatesDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("restore.playbook.templates"), remoteDirectory, zipFile);
			}
		});

		aboutMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The splash screen serves as the About box; the second constructor argument is
				// true here.
				SplashScreen ss = new SplashScreen(Commons.getAppFrame(),true);
				ss.setVisible(true);
			}
		});

		// FastTrade menu items
		inboxMenuItem.addActionListener(InboxMenuModel.getInboxMenuAction());

		sendCheckedPlaysMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only plays checked in the library are sent, not the current play; an empty
				// selection shows an error and stops.
				List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
				if (plays.isEmpty())
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.check.the.plays.in.the.library.you.want.to.fasttrade"), resourceBundle.getString("send.plays1"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				new SendTrade(FastDrawController.getUI().getFrame(), new Message(plays));
			}
		});
		
		myContentMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Delegates to the web sharing singleton.
				WebSharingManager.getInstance().gotoMyContent();
			}
		});
		sharePlaysViaWebMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same checked-plays rule as the send-plays item, but the plays are wrapped in a
				// WebPublication and published.
				List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
				if (plays.isEmpty())
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.check.the.plays.in.the.library.you.want.to.share"), resourceBundle.getString("share.plays1"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				WebSharingManager.getInstance().publish(FastDrawController.getUI().getFrame(), new WebPublication(plays));
			}
		});


		sendPlaybookMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Sending a playbook needs a selected playbook; otherwise a warning is shown.
				Playbook playbook = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
				if (playbook == null)
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.create.a.playbook.before.fasttrading.it"), resourceBundle.getString("send.playbook1"), JOptionPane.WARNING_MESSAGE);
					return;
				}

				new SendTrade(FastDrawController.getUI().getFrame(), new Message(playbook));
			}
		});
		
		sharePlaybookViaWebMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same check, then the playbook is published through WebSharingManager.
				Playbook playbook = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
				if (playbook == null)
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.create.a.playbook.before.sharing.it"), resourceBundle.getString("share.playbook1"), JOptionPane.WARNING_MESSAGE);
					return;
				}

				WebSharingManager.getInstance().publish(FastDrawController.getUI().getFrame(), new WebPublication(playbook));
			}
		});
		

		listManagerMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Opened with null as its second argument.
				new ListManager(FastDrawController.getUI().getFrame(), null);
			}
		});
		setupWebSharingMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new WebSharingSetupDialog(FastDrawController.getUI().getFrame());
			}
		});

		publishToPremiumMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Checked plays are pushed together with the current project; the empty-selection
				// message reuses the share-plays texts.
				List<Play> plays = FastDrawController.currentPlayLibrary().getCheckedPlays();
				if (plays.isEmpty())
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.check.the.plays.in.the.library.you.want.to.share"), resourceBundle.getString("share.plays1"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				PremiumContentPushManager.getInstance().publish(FastDrawController.getUI().getFrame(), plays, Project.getCurrent());
			}
		});

		saveAsImagestMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Image export is refused at TRIAL level. It then needs a selected playbook, and a
				// size() of 0 triggers the add-a-chapter message, each case with its own text. The
				// printer is given the program preferences and two false flags before
				// printToImages runs.
				if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL)
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					Playbook book = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
					if (book == null)
					{
						JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.or.create.a.playbook.first"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					}
					else if (book.size() == 0)
					{
						JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.add.a.chapter.to.the.playbook"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					}
					else
					{
						new FastDrawPrinter(book, ProgramSettings.getPreferences(),false,false).printToImages();
					}
				}
			}
		});

		saveAsExcelMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same playbook and size checks as image export, but with no trial check. The
				// selected playbook is read again for the export, and a NullPointerException there
				// is dropped.
				Playbook book = FastDrawController.currentPlaybookLibrary().getSelectedPlaybook();
				if (book == null)
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.or.create.a.playbook.first"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				}
				else if (book.size() == 0)
				{
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.add.a.chapter.to.the.playbook"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					try {
						exportCurrentPlaybook(FastDrawController.getUI().getFrame(), FastDrawController.currentPlaybookLibrary().getSelectedPlaybook());
					} catch (NullPointerException e1) {}
				}

			}
		});

		compactMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Constructing the compact UI is the whole action.
				new FastDrawCompactUI();
			}
		});

		playLibraryThumbnailViewMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The mode strings "icon.view" and "list.view" are the same ones
				// setPlayLibraryViewMenuItem tests, so the two directions agree.
				FastDrawGUI.getInstance().getPlayLibrary().setMode("icon.view");
			}
		});

		playLibraryTableViewMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FastDrawGUI.getInstance().getPlayLibrary().setMode("list.view");
			}
		});

		// register in which modes each menu item is enabled
		new MenuState(drawModeMenuItem, false, false, true, true, true);
		// Flag order is noFile, draw, playbook, preview, readOnly. Each mode-switch item is
		// disabled in its own mode, so playbookModeMenuItem is enabled in draw and preview but not
		// in playbook, and all three stay enabled for read-only licences.
		new MenuState(playbookModeMenuItem, false, true, false, true, true);
		new MenuState(previewModeMenuItem, false, true, true, false, true);

		// Zoom and the View toggles are enabled only in draw mode, and for read-only licences.
		new MenuState(zoomMenu, false, true, false, false, true);
		new MenuState(getShowGridCheckBoxMenuItem(), false, true, false, false, true);
		new MenuState(snapToGridCheckBoxMenuItem, false, true, false, false, true);
		new MenuState(showColorBGCheckBoxMenuItem, false, true, false, false, true);
		new MenuState(showLOSCheckBoxMenuItem, false, true, false, false, true);
		new MenuState(showBallCheckBoxMenuItem, false, true, false, false, true);

		// Editing commands for teams, series, plays and frames are enabled in draw mode only and
		// are disabled for read-only licences.
		new MenuState(renameTeamMenuItem, false, true, false, false, false);
		new MenuState(renameSeriesMenuItem, false, true, false, false, false);
		new MenuState(deleteTeamMenuItem, false, true, false, false, false);
		new MenuState(deleteSeriesMenuItem, false, true, false, false, false);
		new MenuState(modifyTeamMenuItem, false, true, false, false, false);
		new MenuState(modifySeriesMenuItem, false, true, false, false, false);
		new MenuState(newPlayMenuItem, false, true, false, false, false);
		new MenuState(renamePlayMenuItem, false, true, false, false, false);
		new MenuState(deletePlayMenuItem, false, true, false, false, false);
		new MenuState(copyPlayToMenu, false, true, false, false, false);
		new MenuState(changeTeamMenu, false, true, false, false, false);
		new MenuState(changeSeriesMenu, false, true, false, false, false);
		new MenuState(sortByMenu, false, true, false, false, false);
		new MenuState(deleteStencilMenuItem, false, true, false, false, false);
		new MenuState(pasteFrameMenuItem, false, true, false, false, false);
		new MenuState(insertFrameAfterMenuItem, false, true, false, false, false);
		new MenuState(insertFrameBeforeMenuItem, false, true, false, false, false);
		new MenuState(fastbuildFrameMenuItem, false, true, false, false, false);
		new MenuState(clearFrameMenuItem, false, true, false, false, false);
		new MenuState(deleteFrameMenuItem, false, true, false, false, false);
		new MenuState(copyFrameMenuItem, false, true, false, false, false);

		// Playbook editing commands are enabled only in playbook mode and never for read-only
		// licences.
		new MenuState(newPlaybookMenuItem, false, false, true, false, false);
		new MenuState(newPlaybookWizardMenuItem, false, false, true, false, false);
		new MenuState(renamePlaybookMenuItem, false, false, true, false, false);
		new MenuState(copyPlaybookMenuItem, false, false, true, false, false);
		new MenuState(newChapterPlaybookMenuItem, false, false, true, false, false);
		new MenuState(newFastChapterPlaybookMenuItem, false, false, true, false, false);
		new MenuState(deletePlaybookMenuItem, false, false, true, false, false);
		new MenuState(exportPlaybookMenuItem, false, false, true, false, false);

		new MenuState(newTeamMenuItem, false, true, false, false, false);
		new MenuState(newSeriesMenuItem, false, true, false, false, false);
		new MenuState(newPlayFileMenuItem, false, true, false, false, false);
		new MenuState(newTeamFileMenuItem, false, true, false, false, false);
		new MenuState(newSeriesFileMenuItem, false, true, false, false, false);
		// fastprintMenuItem works in draw and playbook modes and for read-only licences, but not
		// in preview.
		new MenuState(fastprintMenuItem, false, true, true, false, true);
		// Export, import and backup import are available in draw, playbook and preview, but not
		// for read-only licences.
		new MenuState(exportMenuItem, false, true, true, true, false);
		new MenuState(importMenuItem, false, true, true, true, false);
		new MenuState(importBackupMenuItem, false, true, true, true, false);
		// syncMenuItem is the only registered item enabled in no-file mode, and it is disabled for
		// read-only licences.
		new MenuState(syncMenuItem, true, true, true, true, false);

		new MenuState(flexFieldsMenuItem, false, true, false, false, false);
		new MenuState(advancedCopyMenuItem, false, true, false, false, false);
		new MenuState(positionsEditorMenuItem, false, true, false, false, false);

		// The trade items differ by what they send: sending checked plays is off in preview, while
		// sending a playbook is off in draw mode.
		new MenuState(inboxMenuItem, false, true, true, true, false);
		new MenuState(sendCheckedPlaysMenuItem, false, true, true, false, false);
		new MenuState(sendPlaybookMenuItem, false, false, true, true, false);
		new MenuState(listManagerMenuItem, false, true, true, true, false);

		new MenuState(playLibraryTableViewMenuItem, false, true, true, false, true);
		new MenuState(playLibraryThumbnailViewMenuItem, false, true, true, false, true);

		// Image export is enabled only in preview mode, and not for read-only licences.
		new MenuState(saveAsImagestMenuItem, false, false, false, true, false);

	}

	/**
	 * Applies each record's noFileMode flag, which leaves syncMenuItem as the only enabled
	 * registered item. It then disables save, save-as and close; New stays enabled only when the
	 * multi-project preference is set.
	 */
	public void enableNoFileMode()
	{
		for (MenuState m : menuStates)
		{
			m.mi.setEnabled(m.noFileMode);
		}
		updateMultiProjectMenuItems(false);
	}

	/**
	 * With no current project this falls back to no-file mode, so mode items never light up
	 * without a project. A read-only licence uses the readOnlyMode flags in every mode.
	 */
	public void enableDrawMode()
	{
		if (Project.getCurrent() == null)
		{
			enableNoFileMode();
			return;
		}
		for (MenuState m : menuStates)
		{
			// isReadonly is asked once per item. With a read-only licence only readOnlyMode is
			// consulted, so renamePlayMenuItem ends up disabled in draw mode while
			// drawModeMenuItem is enabled.
			m.mi.setEnabled(License.getInstance().isReadonly() ? m.readOnlyMode : m.drawMode);
		}
		updateMultiProjectMenuItems(true);
	}

	/**
	 * Same as enableDrawMode, but using the playbookMode flags.
	 */
	public void enablePlaybookMode()
	{
		if (Project.getCurrent() == null)
		{
			enableNoFileMode();
			return;
		}
		for (MenuState m : menuStates)
		{
			m.mi.setEnabled(License.getInstance().isReadonly() ? m.readOnlyMode : m.playbookMode);
		}
		updateMultiProjectMenuItems(true);
	}

	/**
	 * Same as enableDrawMode, but using the previewMode flags.
	 */
	public void enablePreviewMode()
	{
		if (Project.getCurrent() == null)
		{
			enableNoFileMode();
			return;
		}
		for (MenuState m : menuStates)
		{
			m.mi.setEnabled(License.getInstance().isReadonly() ? m.readOnlyMode : m.previewMode);
		}
		updateMultiProjectMenuItems(true);
	}

    /**
     * Sets the four items that are not in menuStates, re-reading the preference on every call.
     * With the preference off and a project open, New and Save As are disabled and Save and Close
     * are enabled; with the preference on and no project, only New is enabled.
     */
    public void updateMultiProjectMenuItems(boolean open)
    {
        // allow new and save as only if multi-project setting is enabled
        Preferences prefs = ProgramSettings.getPreferences();
        boolean multi = prefs.getBoolean("general.allow.multi.projects",false);
        newMenuItem.setEnabled(multi);
        saveMenuItem.setEnabled(open);
        saveAsMenuItem.setEnabled(multi && open);
        closeMenuItem.setEnabled(open);
    }

	/**
	 * closeAction runs first, so a dirty project is saved or the command is abandoned.
	 * NewFileBuilder then does the creation. The result is true only if a project is current
	 * afterwards, so if the builder leaves none the result is false even though the old project is
	 * already closed.
	 */
	public static boolean newAction(java.awt.Frame owner)
	{
		if (!closeAction(owner))
		{
			return false;
		}
		new NewFileBuilder(owner);
		FastDrawController.getUI().updateTitleBar();
		return (Project.getCurrent() != null);
	}

	/**
	 * With no current project this succeeds at once. Otherwise the clipboard, session state and
	 * stencil order are handled first, so these steps run even when the later save is cancelled
	 * and the project stays open. Returning false leaves the project current; returning true means
	 * the file is unlocked, the editors are detached and Project.getCurrent() is null.
	 */
	public static boolean closeAction(java.awt.Frame owner)
	{
		if (Project.getCurrent() == null)
		{
			return true; // no project associated with ui
		}

		// save some state
		Clipboard.clear();
		// Session state is flushed while the project and editors are still current. The
		// stencil-order save is wrapped, so a failure is reported but does not block closing.
		FastDrawGUI.getInstance().flushSessionState();
		try { FastDrawController.getUI().getStencilPalette().saveOrder(); } catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }


		// optionally sync the project on shutdown
		if (ProgramSettings.getPreferences().getBoolean("fastshare.fastshareonshutdown",false))
		{
			// The optional shutdown sync opens the sync dialog for ADVANCED licences and, where
			// supported, otherwise runs doFastLockerSave(false). Both happen before the dirty
			// check and neither affects the result.
			if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
				new FastShareDialog(FastDrawController.getUI().getFrame());
			else if (License.getInstance().isFastLockerSupported())
				Project.doFastLockerSave(false);
		}

		// A dirty project must be saved. saveAction returns false on a failed save or, through
		// saveAsAction, on a cancelled dialog, and the close is then abandoned.
		if (Project.getCurrent().isDirty() && !saveAction(owner,true))
		{
			return false;
		}

		// A never-saved project has no datafile and so no lock to release.
		if (Project.getCurrent().datafile != null)
		{
			FileUtil.unlockFile(Project.getCurrent().datafile);
		}
		// The editors drop their play and playbook before the project is cleared, so neither keeps
		// showing content of the old project.
		FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
		FastDrawController.currentPlayEditor().setCurrentPlay(null);
		Project.setCurrent(null);
		// Each UI reset is wrapped separately, so a failing step is reported through
		// UnhandledExceptionHandler and the remaining resets still run; the method returns true
		// regardless.
		try { FastDrawController.currentMenubar().enableNoFileMode(); } catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
		try { FastDrawController.currentToolbar().setMode(null); } catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
		try { FastDrawController.getUI().updateTitleBar(); } catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
		try { FastDrawController.currentPlayLibrary().selectTeam(null); } catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
		try { FastDrawController.currentPlayLibrary().selectSeries(null); } catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
		try { FastDrawController.currentPlaybookLibrary().rebuild(); } catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
		try { FastDrawController.currentPrintPreviewEditor().setPlaybook(null); } catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
		return true;
	}

	public static boolean openAction(java.awt.Frame owner)
	{
		// Passing null makes the two-argument form ask for a file.
		return openAction(owner, null);
	}
	/**
	 * The current project is closed before any file is chosen, so cancelling the chooser or
	 * failing below leaves no project open. Each failure path shows a message and returns false;
	 * true means the new project is current, locked and recorded as recent.
	 */
	public static boolean openAction(java.awt.Frame owner, File datafile)
	{
		if (!closeAction(owner))
		{
			return false;
		}

		if (datafile == null)
		{
			FileDialog fd = new FileDialog(owner, resourceBundle.getString("open.file1"), FileDialog.LOAD);
			// The wildcard file name and the FilenameFilter both narrow the listing; AWT's
			// FileDialog ignores FilenameFilter on Windows, where the wildcard does the work.
			fd.setFile(WILDCARD_EXTENSION);
			fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
			fd.setFilenameFilter(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return name.toLowerCase().endsWith(EXTENSION);
				}
			});
			fd.setVisible(true);
			// A null file name means the user cancelled.
			if (fd.getFile() == null)
			{
				return false;
			}
			datafile = new File(fd.getDirectory(), fd.getFile());
			fd.dispose();
		}

		// Existence and readability are checked before the lock, so the user gets a specific
		// message for each.
		if(!datafile.exists())
		{
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("0.does.not.exist"), datafile.getAbsolutePath()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		if(!datafile.canRead())
		{
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("0.cannot.be.read.check.permissions"), datafile.getAbsolutePath()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		try
		{
			// showOptionDialog returns an index into the two-button array: 0 cancels the open, and
			// 1 removes the existing lock and falls through to loading.
			if (FileUtil.checkLockFile(datafile))
			{
				// file lock detected. owner may still have this file open
				switch (JOptionPane.showOptionDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("the.file.0.appears.to.be.in.use.by.someone.else"), datafile.getName()), Commons.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[]{resourceBundle.getString("cancel"), resourceBundle.getString("overide.file.lock")}, resourceBundle.getString("cancel")))
				{
					case 0: // cancel
						return false;

					case 1: // override the file lock
						FileUtil.unlockFile(datafile);
						// continue with open
				}
			}

			// The file is loaded into a separate Project, which becomes current only after the
			// sport check passes. A project from another sport is refused with an error naming the
			// file and that project's sport.
			Project project = Project.load(datafile, new DesktopLicenseAdaptor());
			if (project.getSport() != SportModule.getCurrent().getSport())
			{
				JOptionPane.showMessageDialog(Commons.getInstance(FastDrawUI.class).getFrame(), MessageFormat.format(resourceBundle.getString("the.file.0.is.a.fastdraw.1.project.nand.can.only.be.opened.using.fastdraw.2"), datafile.getName(), project.getSport(), project.getSport()), MessageFormat.format(resourceBundle.getString("fastdraw.0"), SportModule.getCurrent().getSport()), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			Project.getBackupLocationFile();

			// Once the project is current its playbooks are loaded, the first visible play is
			// selected and the title bar is updated. The file lock is taken only then, followed by
			// the recent-files entry and the session restore. Any exception is shown with its
			// class name and message and passed to UnhandledExceptionHandler.
			Project.setCurrent(project);
			Project.getCurrent().loadPlaybooks(true);
			FastDrawController.currentPlayLibrary().selectFirstVisiblePlay();
			FastDrawController.getUI().updateTitleBar();
			FileUtil.lockFile(datafile);
			RecentFiles.recordRecentFile(datafile, ProgramSettings.getPreferences());
			FastDrawGUI.getInstance().restoreSessionState();
			return true;

		}

		catch (Exception x)
		{
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
			UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
			uh.uncaughtException(x);
			return false;
		}
	}

	/**
	 * The play editor is flushed first, so its pending edits reach the project before writing. A
	 * project without a file goes to the default database in the default data folder, unless that
	 * file already exists or the folder is not writable; then the save-as dialog decides, called
	 * with manual false so the project UUID is kept. doFastLocker is handed on to Project.save.
	 */
	public static boolean saveAction(java.awt.Frame parent, boolean doFastLocker)
	{
		Project current = Project.getCurrent();
		if (current == null) return false; // nothing current to save

		FastDrawController.currentPlayEditor().flush(); // flush unsaved changes in current play editor

		if (current.datafile == null)
		{
			File master = new File(Project.getDefaultDataFolder(), Project.DEFAULT_DB);
			if (master.exists() || !Project.getDefaultDataFolder().canWrite())
			{
				return saveAsAction(parent, false);
			}
			current.datafile = master;
		}
		try
		{
			// On success the file goes on the recent list. On failure the error is shown and
			// logged, and the false return makes closeAction keep the project open.
			current.save(current.datafile,doFastLocker);
			RecentFiles.recordRecentFile(current.datafile, ProgramSettings.getPreferences());
			return true;
		}
		catch (Exception x)
		{
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
			UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
			uh.uncaughtException(x);
			return false;
		}
	}

	/**
	 * Returns true only after the new file is written, the new file is locked and the old one
	 * unlocked; a cancelled dialog returns false with datafile unchanged. manual is true from the
	 * menu item, where it gives the project a new random UUID and calls markAllToArchive(true)
	 * before writing; saveAction passes false.
	 */
	public static boolean saveAsAction(java.awt.Frame owner, boolean manual)
	{
		Project current = Project.getCurrent();
		if (current == null) return false; // nothing current to save

		FastDrawController.currentPlayEditor().flush(); // flush any unsaved changes in current play editor

		// remember the old file so it can be unlocked after saving
		File oldFile = current.datafile;

		FileDialog fd = new FileDialog(owner, resourceBundle.getString("save.as"), FileDialog.SAVE);
		fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
		fd.setFile(WILDCARD_EXTENSION);
		fd.setFilenameFilter(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().endsWith(EXTENSION);
			}
		});
		fd.setVisible(true);
		if (fd.getFile() != null)
		{
			String name = fd.getFile();
			// The extension check ignores case: "plays" becomes "plays.fdb", while "PLAYS.FDB" is
			// kept as is.
			if (!name.toLowerCase().endsWith(EXTENSION))
			{
				name += EXTENSION;
			}
			// datafile is switched before writing, so the save below and the refreshed title bar
			// both use the chosen path.
			current.datafile = new File(fd.getDirectory(), name);
			FastDrawController.getUI().updateTitleBar();
			fd.dispose();
			try
			{
				if(manual)
				{
					current.setUUID(UUID.randomUUID().toString());
					current.markAllToArchive(true);
				}
				current.save(current.datafile,true);
				RecentFiles.recordRecentFile(current.datafile, ProgramSettings.getPreferences());

				// now lock the saved version - assumes we will now be working with this one.
				FileUtil.lockFile(current.datafile);

				// The old file's lock is released only after the new file is locked. A null
				// oldFile means the project had never been saved before.
				if (oldFile != null)
					FileUtil.unlockFile(oldFile);

				return true;
			}
			catch (Exception x)
			{
				UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
				uh.uncaughtException(x);
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
				// A failed save returns false, so a caller such as closeAction does not proceed as
				// if saving succeeded.
				return false;
			}
		}
		return false;
	}

	/**
	 * The chosen file is loaded as a separate Project and handed to ImportDialog; the current
	 * project stays open. Load errors are shown but not passed to UnhandledExceptionHandler, and a
	 * cancelled dialog returns false.
	 */
	public static boolean importAction(java.awt.Frame owner)
	{
		FileDialog fd = new FileDialog(owner, resourceBundle.getString("select.file.to.import.from"), FileDialog.LOAD);
		fd.setFile(WILDCARD_EXTENSION);
		fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
		fd.setFilenameFilter(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().endsWith(EXTENSION);
			}
		});
		fd.setVisible(true);
		File datafile = null;
		if (fd.getFile() != null)
		{
			datafile = new File(fd.getDirectory(), fd.getFile());
			fd.dispose();
			try
			{
				new ImportDialog(owner, Project.load(datafile, new DesktopLicenseAdaptor()));
				return true;
			}
			catch (Exception x)
			{
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return false;
	}

	/**
	 * Same flow as importAction, but the chooser opens in the backup location and lists .bak
	 * files.
	 */
	public static boolean importBackupAction(java.awt.Frame owner)
	{
		FileDialog fd = new FileDialog(owner, resourceBundle.getString("select.backup.file.to.import.from"), FileDialog.LOAD);
		fd.setFile("*.bak");
		Project.getCurrent();
		fd.setDirectory(Project.getBackupLocationStr());
		fd.setFilenameFilter(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().endsWith(".bak");
			}
		});
		fd.setVisible(true);
		File datafile = null;
		if (fd.getFile() != null)
		{
			datafile = new File(fd.getDirectory(), fd.getFile());
			fd.dispose();
			try
			{
				new ImportDialog(owner, Project.load(datafile, new DesktopLicenseAdaptor()));
				return true;
			}
			catch (Exception x)
			{
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), x.getClass().getName() + "\n" + x.getMessage(), Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return false;
	}

	/**
	 * The team comes from the library's operable team; with none, the user is told to select a
	 * team or play first. Input is trimmed and blank input changes nothing, so " Varsity " is
	 * stored as "Varsity". Renaming marks the project dirty and re-sorts the team set, since the
	 * new text can move the label; then the filter is refreshed and the same label is reselected.
	 */
	public static void renameCurrentTeam()
	{
		LabelSet.Label team = FastDrawController.currentPlayLibrary().getOperableTeam();
		if (team == null)
		{
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("you.must.select.a.team.or.play.before.renaming.a.team"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String label = team.toString();
		Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("html.rename.team.i.0.i.to"), label), Commons.getAppName(), JOptionPane.PLAIN_MESSAGE, null, null, label);
		if (s != null && ((String)s).trim().length() > 0)
		{
			team.setText(((String)s).trim());
			Project.getCurrent().setDirty(true);
			Project.getCurrent().teamSet.sort();
			FastDrawController.currentPlayLibrary().updateTeamFilter();
			FastDrawController.currentPlayLibrary().selectTeam(team);
		}
	}

	/**
	 * Same flow for the operable series. The messages insert the sport's series term, twice in the
	 * no-selection message.
	 */
	public static void renameCurrentSeries()
	{
		LabelSet.Label series = FastDrawController.currentPlayLibrary().getOperableSeries();
		if (series == null)
		{
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("you.must.select.a.0.or.play.before.renaming.a.1"), SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String old = series.getText();
		Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("html.rename.0.i.1.i.to"), SportModule.getCurrent().getSeriesText(), old), Commons.getAppName(), JOptionPane.PLAIN_MESSAGE, null, null, old);
		if (s != null && ((String)s).trim().length() > 0)
		{
			series.setText(((String)s).trim());
			Project.getCurrent().setDirty(true);
			Project.getCurrent().seriesSet.sort();
			FastDrawController.currentPlayLibrary().updateSeriesFilter();
			FastDrawController.currentPlayLibrary().selectSeries(series);
		}
	}

	/**
	 * Returns without a dialog when no project is open. The chooser starts in the user's home
	 * directory, pre-filled with the playbook title made filename-safe plus ".xls". A name without
	 * ".xls", compared case-insensitively, gets it appended. An IOException from PlaybookExporter
	 * is shown as an information message, and the dialog is disposed on every path that reaches
	 * the end.
	 */
	public static void exportCurrentPlaybook(java.awt.Frame owner, Playbook playbook)
	{
		Project current = Project.getCurrent();
		if (current == null)
		{
			return; // nothing to export
		}
		FileDialog fd = new FileDialog(owner, resourceBundle.getString("export.playbook"), FileDialog.SAVE);
		fd.setDirectory(Util.getUserHome());
		fd.setFile(FastDrawPrinter.filenameSafe(playbook.getTitle()) + ".xls");
		fd.setFilenameFilter(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().endsWith(".xls");
			}
		});
		fd.setVisible(true);
		if (fd.getFile() != null)
		{
			String name = fd.getFile();
			if (!name.toLowerCase().endsWith(".xls"))
			{
				name += ".xls";
			}
			File excelfile = new File(fd.getDirectory(), name);
			try
			{
				PlaybookExporter.export(playbook, excelfile);
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("excel.document.created"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),e.getMessage(), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		fd.dispose();
	}

    /**
     * Only "icon.view" selects the thumbnail item; any other value, including null, selects the
     * table item. setSelected fires no ActionEvent, so this updates the menu without calling the
     * library's setMode again.
     */
    public void setPlayLibraryViewMenuItem(String mode)
	{
        if ("icon.view".equals(mode))
        {
			playLibraryThumbnailViewMenuItem.setSelected(true);
        }
        else
        {
    	    playLibraryTableViewMenuItem.setSelected(true);
        }
	}

	public void sportSpecificItemsSetupCompleted()
    {
		// if the last visible item of the edit menu is a separator, hide it
		int count = editMenu.getMenuComponentCount();
		while (count > 0 && !editMenu.getMenuComponent(--count).isVisible());
		// The loop walks back from the end past hidden components and stops on the last visible
		// one. With [draw, separator, hidden item], count starts at 3, skips index 2 and stops at
		// 1, the separator, which is then hidden. When every component is hidden, count ends at 0
		// and the first component is tested.
		if (count >= 0 && editMenu.getMenuComponent(count) instanceof JSeparator)
			(editMenu.getMenuComponent(count)).setVisible(false);

    }
}
