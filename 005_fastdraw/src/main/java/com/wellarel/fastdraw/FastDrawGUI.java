/*
 * Starts the drawing application and serves as its main window. The static main method checks the
 * Java version, picks the locale and sport, and builds a chain of Guice injectors (root, then
 * sport, then license), each stored through Commons. It then checks the license, shows a splash
 * screen, and queues Swing tasks that open a file, restore preferences and show the frame. The
 * frame nests card layouts: an outer card switches between a library/editor split and a
 * print-preview panel, and a right card switches between the play editor and the playbook editor.
 * The toolbar's mode selector tab (0 play, 1 playbook, 2 preview) is the state that every show and
 * is-showing method reads. Window geometry, dividers, render toggles and per-project selections
 * are saved to Preferences and read back at startup.
 */
package com.wellarel.fastdraw;

import com.wellarel.FastDrawBuildVersion;
import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.commons.Commons;
import com.wellarel.commons.accountfile.AccountFile;
import com.wellarel.commons.accountfile.AccountFileManager;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.print.engine.Printer;
import com.wellarel.commons.proxy.ProxyTest;
import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.statusbar.XMLStandardCampaignProvider;
import com.wellarel.commons.ui.HTMLLink;
import com.wellarel.commons.ui.JSlidePane;
import com.wellarel.commons.ui.LinkMenu;
import com.wellarel.commons.ui.editor.SpellCheckedEditor;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.commons.ui.layout.JSmartSplitPane;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.updater.BackgroundUpdater;
import com.wellarel.commons.util.Arguments;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.JavaVersion;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.playbook.IPlaybookEditor;
import com.wellarel.fastdraw.playbook.IPlaybookLibrary;
import com.wellarel.fastdraw.playbook.ui.PlaybookEditor;
import com.wellarel.fastdraw.playbook.ui.PlaybookTreeWithFunctionsPanel;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.playlibrary.ui.PlayLibraryPanel;
import com.wellarel.fastdraw.print.IFDPrintPreviewEditor;
import com.wellarel.fastdraw.print.IPrintStylePanel;
import com.wellarel.fastdraw.print.ui.FDPrintPreview;
import com.wellarel.fastdraw.print.ui.PrintStylePanel;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.trade.InboxMenuModel;
import com.wellarel.fastdraw.util.SplashScreen;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.jetbrains.annotations.NonNls;

/**
 * Bound as a Guice singleton, so getInstance and every injection point share one frame. The
 * constructor reads the static resourceBundle, so main must load that bundle before the first
 * instance is requested.
 */
@Singleton
public class FastDrawGUI extends JFrame implements FastDrawUI {
	/**
	 * Set by main, once before the locale is chosen and again after it. The constructor,
	 * updateTitleBar and the autosave thread all read it.
	 */
	private static ResourceBundle resourceBundle;
	/**
	 * Built once in main from FastDrawModule. The sport and license injectors are created as
	 * children of this chain.
	 */
	private static Injector rootInjector;
	private Injector instanceInjector;
	/**
	 * Assigned by main after the license has been reactivated. It becomes the injector Commons
	 * hands out for the rest of the run.
	 */
	private Injector licenseInjector;
	private Backgrounder backgrounder;

	private final PlayLibraryPanel playLibrary;

	private final PlayEditor playEditor;

	private final PlaybookTreeWithFunctionsPanel playbookTreeWithFunctionsPanel;
	private final PlaybookEditor playbookEditor;

	private final JTitledPanel playbookLibraryPanel;

	private final Toolbar toolbar;
	private final Menubar menubar;
	private final JSplitPane split;
	private final StatusBar statusbar;

	/**
	 * Split divider positions, one per mode, recorded by the divider listener. showPlayEditor and
	 * showPlaybookEditor restore them, and exit persists them. Both stay 0 until restorePrefs
	 * loads them.
	 */
	private int playSplit = 0;
	private int playbookSplit = 0;

	/**
	 * Both panes are given the same playbookLibraryPanel, and a Swing component can have only one
	 * parent. For that reason showPlaybookEditor and showPreview re-insert the panel into the pane
	 * they are about to display.
	 */
	private final JSmartSplitPane playbookRightCardSplitPane;
	private final JSmartSplitPane previewRightCardSplitPane;

	/**
	 * Created lazily by the first displayPrintOptionsWindow call; later calls only toggle its
	 * visibility.
	 */
	private JDialog printOptionsFrame;
	
	/**
	 * Outer card with two cards: "split" (library plus editors) and "previewPanel".
	 */
	CardLayout cardTabs = new CardLayout(0, 0);
	JPanel cardPanelTab = new JPanel(cardTabs);

	CardLayout cardLeft = new CardLayout(0, 0);
	/**
	 * Left card of the split, filled entirely with the titled-panel blue.
	 */
	JPanel cardPanelLeft = new JPanel(cardLeft) {
		@Override
		public void paintComponent(Graphics g) {
			g.setColor(JTitledPanel.lighterBlue);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		// Reports zero minimum size while preview mode is selected; otherwise it reports the play
		// library's minimum, so the divider cannot hide the library.
		@Override
		public Dimension getMinimumSize() {
			if (isPreviewShowing()) {
				return new Dimension(0, 0);
			} else {
				return playLibrary.getMinimumSize();
			}
		}
	};

	/**
	 * Right card with a fixed minimum of 400x200, which the split divider cannot squeeze below.
	 */
	CardLayout cardRight = new CardLayout(10, 10);
	JPanel cardPanelRight = new JPanel(cardRight) {
		@Override
		public Dimension getMinimumSize() {
			return new Dimension(400, 200);
		}
	};

	JPanel playEditorPanel = new JPanel(new BorderLayout(10, 10));

	JPanel playbookEditorPanel = new JPanel(new BorderLayout(10, 10));

	JPanel previewPanel = new JPanel(new BorderLayout(10, 10));

	/**
	 * Holds the stencil palette. The palette is installed as the viewport view only in the startup
	 * task that runs after the frame becomes visible.
	 */
	JSlidePane paletteScrollPane = new JSlidePane();

	private final FDPrintPreview previewEditor;

	private final PrintStylePanel printOptions;

	/**
	 * Makes the empty-filter prompt in promptUserIfPlayLibraryFilterResultIsEmpty appear at most
	 * once per run.
	 */
	private boolean hasPlayLibraryFilterResultIsEmptyBeenChecked = false;

	@Override
	public StencilPalette getStencilPalette() {
		// Casts whatever view the palette pane currently holds, so this relies on the startup step
		// that installs the StencilPalette having already run.
		return (StencilPalette) paletteScrollPane.getViewport().getView();
	}

	public static void main(String[] args) {
		// Installed first so that failures in any later startup step reach the handler.
		java.lang.Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler());
		Resources.init(FastDrawGUI.class);

		final JavaVersion javaVersion = new JavaVersion();
		// Stops startup below Java 1.5.0_13. The bundle is loaded here with the system default
		// locale because the user's locale has not been applied yet.
		if (!javaVersion.isAtLeast(1, 5, 0, 13)) {
			resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
			JOptionPane.showMessageDialog(null, resourceBundle.getString("fastdraw.requires.java.version.1.5.0.13"),
					Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		Arguments arguments = new Arguments(args);

		// The "locale" argument takes priority; otherwise the saved general.locale preference is
		// used. If neither exists, the default locale is left unchanged.
		String selectedLocale = arguments.getArg("locale");
		if (selectedLocale == null) {
			Preferences prefs = Preferences.userNodeForPackage(ProgramSettingsDialog.class);
			selectedLocale = prefs.get("general.locale", null);
		}

		if (selectedLocale != null) {
			// Splits on underscores into language, country and variant. For example "pt_BR" gives
			// two parts and Locale("pt", "BR"); four or more parts leave the default untouched.
			String[] parts = selectedLocale.split("_");
			switch (parts.length) {
			case 1:
				Locale.setDefault(new Locale(parts[0]));
				break;
			case 2:
				Locale.setDefault(new Locale(parts[0], parts[1]));
				break;
			case 3:
				Locale.setDefault(new Locale(parts[0], parts[1], parts[2]));
				break;
			default:
				break;
			}
		}

		// Reloaded after Locale.setDefault so that every later string follows the chosen locale.
		resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

		ProxyTest.TestServerConnection();

		// Load appConfig and get target sport
		Sport sport = null;
		// A readable appConfig.xml in the working directory overrides the command-line sport. An
		// unknown sport name makes valueOf throw; the error is printed and the argument is used
		// instead.
		java.io.File appConfig = new java.io.File(System.getProperty("user.dir"), "appConfig.xml");
		if (appConfig.exists() && appConfig.canRead()) {
			try {
				Properties props = new Properties();
				props.loadFromXML(new FileInputStream(appConfig));
				if (props.containsKey("sport")) {
					String sportString = props.getProperty("sport");
					sport = Sport.valueOf(sportString);
				}
			} catch (Exception e1) {
				System.out.println(e1.getMessage());
			}
		}
		if (sport == null)
			sport = arguments.getEnum("sport", Sport.BASKETBALL);

		// DO AUTOUPDATE
		BackgroundUpdater updater = null;
		if (arguments.getSwitch("autoupdate")) {
			// the updater asks for the program's name and version before the window sets them
			Commons.init(null, Product.FASTDRAW, FastDrawBuildVersion.getVersion());
			// The updater starts in the background here and is later told when it may restart and
			// when to finish.
			updater = new BackgroundUpdater(sport.toString(), true).initiate();
		}
		
		// configure log4j if in dev mode
		if (System.getProperty("developer") != null)
			try {
				// Log4j is configured through reflection, so it is needed on the classpath only
				// when the developer property is set; any failure is ignored.
				Class configurator = Class.forName("org.apache.log4j.BasicConfigurator");
				configurator.getMethod("configure").invoke(null);
			} catch (Throwable whatever) {
				// ignore
			}

		rootInjector = Guice.createInjector(new FastDrawModule(arguments));
		Commons.setInjector(rootInjector);

		SportFeatureSelector sportSelector = rootInjector.getInstance(SportFeatureSelector.class);
		Injector sportInjector = sportSelector.getInjector(rootInjector, sport);
		Commons.setInjector(sportInjector);

		try {
			// A GeneralSecurityException here aborts startup with a message. On success, the
			// support server name is the license server name with a trailing slash.
			LicenseManager.getInstance().initialize(arguments.getArg("server"), Product.FASTDRAW,
					"YOUR_LICENSE_API_KEY");
			LicenseManager.getInstance()
					.setSupportServerName(LicenseManager.getInstance().getServerName() + "/");
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null,
					resourceBundle.getString("internal.error.in.program.initialization"));
			return;
		}

		// License state is initialised with the sport's own preference node, so licensing data is
		// kept per sport.
		License.getInstance().init(Product.FASTDRAW, ProgramSettings.getPreferences(sport, SplashScreen.class),
				FastDrawBuildVersion.getVersion(), sport);

		License.getInstance().verify(FastDrawBuildVersion.getVersion());

		// RESTART IF NEEDED
		if (updater != null) {
			// Allowed only after license verification, so an update restart cannot interrupt the
			// license check.
			updater.markRestartable();
		}

		// enforce license
		if (License.getInstance().getFeature(sport.toString()) == null) {
			int choice = JOptionPane.showConfirmDialog(null,
					MessageFormat.format(resourceBundle.getString("we.re.sorry.you.are.not.licensed.for.fastdraw"),
							sport),
					Commons.getAppName(), JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION)
				try {
					License.getInstance().deactivate();
				} catch (Exception deactivateException) {
				}

			return;
		}

		final SplashScreen ss = new SplashScreen();

		Preferences prefs = ProgramSettings.getPreferences();
		// Treats the user as first-time when the recent-files list holds exactly one blank entry.
		// For example [""] gives true, while ["a.fdb"] or two entries give false.
		final boolean firstTimeUser = RecentFiles.getRecentFiles(prefs).length == 1
				&& RecentFiles.getRecentFiles(prefs)[0].trim().length() == 0;
		// Set default view mode to FastMotion
		if (firstTimeUser) {
			prefs.putBoolean("last.fastMotionEnabled", true);
			prefs.putBoolean("last.fastAddEnabled", true);
			prefs.putBoolean("drawing.choose.palette", true);
		}
		ProgramSettingsDialog.installStartupSettings(sport);

		// init main components
		final FastDrawController controller = Commons
				.getInstance(FastDrawController.class);

		final FastDrawGUI gui = getInstance();
		controller.setCurrentUI(gui);

		License.getInstance().setParentFrame(gui);

		// The latch lets license reactivation run on its own thread while the splash is visible.
		// countDown sits in finally, so the waiting side is released even when reactivation
		// throws.
		final CountDownLatch licenseInit = new CountDownLatch(1);
		Thread licenseChecker = new Thread() {
			@Override
			public void run() {
				try {
					License.getInstance().reactivate();

					//check time
					if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
						LicenseManager.getInstance().checkLocalTime(null, resourceBundle.getString("fastshare"));
					}

				} finally {
					licenseInit.countDown();
				}
			}
		};
		licenseChecker.start();

		// The splash is shown on the event thread, in parallel with the waiting below.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ss.setVisible(true);
				ss.repaint();
			}
		});

		try {

			try {
				// After a fixed half-second pause, startup waits at most ten more seconds for
				// reactivation. If reactivation is still running after that, startup continues
				// anyway, because the await result is not checked.
				Thread.sleep(500);
			} catch (Exception ex) {
			}

			try {
				licenseInit.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException wtf) {
			}

			// expiration check for non-trial licenses
			if (License.getInstance().getProductLevelIncludeExpired() != ProductLevel.TRIAL) {
				License.getInstance().doExpirationCheck(FastDrawController.getUI().getFrame(),
						resourceBundle);
			}

			// Third injector level, chosen from the now-reactivated license. From this point it is
			// also reachable through getLicenseInjector.
			LicenseFeatureSelector licenseSelector = sportInjector.getInstance(LicenseFeatureSelector.class);
			gui.licenseInjector = licenseSelector.getInjector(sportInjector, License.getInstance());
			Commons.setInjector(gui.getLicenseInjector());

			// Tooltip colours go into UIManager defaults, so tooltips created after this point use
			// them.
			UIManager.put("ToolTip.foreground", Color.black);
			UIManager.put("ToolTip.background", Constants.tooltipbackground);
			UIManager.put("ToolTip.border", BorderFactory.createCompoundBorder(new LineBorder(Color.black, 1),
					new LineBorder(Constants.tooltipbackground, 3)));
			// controller.setCurrentUI has already run, so getUI is non-null inside this check.
			// Print options are therefore told when the templates change.
			checkAccountFileUpdates(sport);
			gui.setupSportSpecificItems();

			// Menus start in no-file mode until a project is opened by the queued task below.
			gui.getMenubar().enableNoFileMode();

			if (License.getInstance().isFastLockerSupported()) {
				FastLockerDialog.initializeFastLockerFileInfo(Product.FASTDRAW, License.getInstance().getSport());
			}

			updateProgramSettings();

			// userdictionary
			SpellCheckedEditor.setUserDictionary(
					SpellCheckedEditor.getUserDictionaryInFolder(Project.getDefaultDataFolder()));

			// finish things with updater
			if (updater != null) {
				// Waits up to sixty seconds for the updater to decide that no restart is needed.
				updater.awaitNoRestart(60, TimeUnit.SECONDS);
			}

		} catch (Exception e) {
			// Any startup exception is recorded, reported over the splash, and ends the process
			// with status 2.
			ErrorCollectionUtil.captureError(e);
			JOptionPane.showMessageDialog(ss, resourceBundle.getString("startup.error"),
					resourceBundle.getString("fastdraw"), JOptionPane.ERROR_MESSAGE);
			ss.setVisible(false);
			System.exit(2);
		}

		// Everything below runs on the event thread as queued tasks. This task opens a file first
		// and then queues three more tasks, which run in order after it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Preferences prefs = ProgramSettings.getPreferences();

				// open last file
				try {
					// Opens the first recent file if it is a readable regular file. Otherwise it
					// falls back to the default database in the data folder if that is readable,
					// and otherwise to nothing.
					File master = new File(Project.getDefaultDataFolder(), Project.DEFAULT_DB);
					String[] files = RecentFiles.getRecentFiles(prefs);
					File lastOpened = null;
					if (files.length > 0 && files[0].length() > 0)
						lastOpened = new File(files[0]);
					File fileToOpen = (lastOpened != null && lastOpened.isFile() && lastOpened.exists()
							&& lastOpened.canRead()) ? lastOpened
									: (master.exists() && master.canRead()) ? master : null;

					if (fileToOpen != null) {
						Menubar.openAction(gui, fileToOpen);
					} else {                                        // Use FastShareDialog for Advanced+
						// With no file to open: advanced-level licenses get the share dialog,
						// creating a new project first when no remote files exist.
						// Locker-supported licenses try a locker load and fall back to a new
						// project. All others start a new project.
						if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
							List<FastShareFile> fdbs = FastShare.queryFastShareFiles();

							if (fdbs.size() > 0) {
								new FastShareDialog(gui, true);
							} else {
								Menubar.newAction(gui);
								new FastShareDialog(gui, true);
							}
						} else if (License.getInstance().isFastLockerSupported()) {
							if (!Project.doFastLockerLoad())
								Menubar.newAction(gui);
						} else {
							Menubar.newAction(gui);
						}
					}
				} catch (Exception e) {

					// If opening fails, the error is recorded and an empty project is started
					// instead of aborting.
					ErrorCollectionUtil.captureError(e);
					Menubar.newAction(gui);

				}

				// Queued from inside this task, so it runs after any events the open action posted
				// while it ran.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							Project.publishProjectChangedEvent();
							// Preferences are restored before setVisible, so the saved bounds and
							// mode apply before the first paint.
							gui.restorePrefs();
							gui.setVisible(true);
							// The palette is installed only now. getStencilPalette depends on this
							// step.
							gui.paletteScrollPane.getViewport()
									.setView((Component) Commons.getInstance(StencilPalette.class));
							Project.publishReloadStencilsEvent();
						} catch (Exception e) {
							ErrorCollectionUtil.captureError(e);
							JOptionPane.showMessageDialog(ss, resourceBundle.getString("startup.error"),
									resourceBundle.getString("fastdraw"), JOptionPane.ERROR_MESSAGE);
							System.exit(2);
							return;
						} finally {
							ss.setVisible(false);
						}
					}
				});

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Startup sync runs only when the preference is set; updateProgramSettings
						// may have turned it on once for locker-supported licenses.
						if (ProgramSettings.getPreferences().getBoolean("fastshare.fastshareonstartup",
								false)) {

							// Sync with FastLocker/FastShare if enabled
							// Advanced+
							if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
								new FastShareDialog(FastDrawController.getUI().getFrame());
							} else if (License.getInstance().isFastLockerSupported()) {
								// Sync with FastLocker automatically if FastLocker-supported
								Project.doFastLockerSync(false);
							}
						}

						InboxMenuModel.checkAccounts(true, FastDrawController.currentMenubar().fasttradeMenu,
								true);

						// The first-time message is shown only when the sport defines a startup
						// URL, which is formatted into the localized HTML link.
						if (firstTimeUser && License.getInstance().getSport().getStartupUrl() != null) {
							JOptionPane.showMessageDialog(null,
									new HTMLLink(MessageFormat.format(
											resourceBundle.getString("first.time.using.fastdraw"),
											License.getInstance().getSport(),
											License.getInstance().getSport().getStartupUrl())));
						}
					}
				});

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Replaces the "checking for new messages" text set by the constructor.
						// The bar is hidden if no campaign messages remain.
						StatusBar statusBar = gui.getStatusBar();

						statusBar.setCampaign(new XMLStandardCampaignProvider());
						statusBar.clearMessage();
						if (statusBar.getMessageCount() == 0) {
							statusBar.setVisible(false);
						}

						// The frame is visible by now, so the prompt can fire in play mode, where
						// it was skipped earlier.
						gui.promptUserIfPlayLibraryFilterResultIsEmpty();
					}

				});
			}
		});

		// create auto save thread
		new Thread("AutoSave") {
			@Override
			public void run() {
				// Runs forever on its own thread. The period is read in minutes from
				// backup.period, default 5, and 0 is treated as 5, so 5 minutes becomes 300000 ms.
				// An interrupt only cuts the wait short.
				while (true) {
					try {
						int backupPeriod = ProgramSettings.getPreferences().getInt("backup.period", 5);
						if (backupPeriod == 0)
							backupPeriod = 5;
						Thread.sleep(backupPeriod * 60 * 1000);
					} catch (InterruptedException e) {
					}
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							try {
								// Saves only when the current project has a data file and is
								// dirty, so projects without a data file are never autosaved.
								if (Project.getCurrent() != null && Project.getCurrent().datafile != null
										&& Project.getCurrent().isDirty()) {
									Commons.getInstance(FastDrawUI.class).getStatusBar()
											.showMessage(resourceBundle.getString("auto.saving"));
									Menubar.saveAction(gui, true);
								}
							} catch (Exception quiet) {
								// Failures are reported through the handler without stopping the
								// autosave loop.
								UnhandledExceptionHandler eh = new UnhandledExceptionHandler();
								eh.uncaughtException(quiet);
								return;
							} finally {
								// Queued separately, so the message is cleared and the title
								// refreshed after either success or failure.
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										Commons.getInstance(FastDrawUI.class).getStatusBar()
												.clearMessage(); // clear autosaving
										gui.updateTitleBar();
									}
								});
							}
						}
					});
				}
			}
		}.start();

		// periodic play editor flush
		new javax.swing.Timer(5000, new ActionListener() {
			// Every 5000 ms on the event thread, pending play-editor state is flushed.
			public void actionPerformed(ActionEvent e) {
				FastDrawController.currentPlayEditor().flush();
			}
		}).start();
	}

	static FastDrawGUI getInstance() {
		// Resolved through whichever injector Commons currently holds; the singleton binding
		// returns the same frame.
		return Commons.getInstance(FastDrawGUI.class);
	}

	public Backgrounder getBackgrounder() {
		return backgrounder;
	}

	public Menubar getMenubar() {
		return menubar;
	}

	public IPlaybookEditor getPlaybookEditor() {
		return playbookEditor;
	}

	public IPlaybookLibrary getPlaybookLibrary() {
		return playbookTreeWithFunctionsPanel.getPlaybookLibrary();
	}

	public PlayEditor getPlayEditor() {
		return playEditor;
	}

	@Override
	public IFDPrintPreviewEditor getPreviewEditor() {
		return previewEditor;
	}

	@Override
	public IPrintStylePanel getPrintOptions() {
		return printOptions;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public IPlayLibraryPanel getPlayLibrary() {
		return playLibrary;
	}

	public StatusBar getStatusBar() {
		return statusbar;
	}

	public Frame getFrame() {
		return this;
	}

	@Inject
	public FastDrawGUI() {
		// Initialisation order matters: Commons.init must receive this frame before any component
		// that depends on it is built.
		backgrounder = new Backgrounder(this);

		Commons.init(this, Product.FASTDRAW, FastDrawBuildVersion.getVersion()); // IMPORTANT!!!!

		// The title can be computed this early because it depends only on the sport module and
		// license state, not on any component.
		updateTitleBar();

		playEditor = new PlayEditor(false);
		playbookEditor = new PlaybookEditor();

		playbookTreeWithFunctionsPanel = new PlaybookTreeWithFunctionsPanel();
		playbookLibraryPanel = new JTitledPanel(resourceBundle.getString("playbook.library"),
				playbookTreeWithFunctionsPanel);

		printOptions = new PrintStylePanel();
		previewEditor = new FDPrintPreview(printOptions);
		toolbar = new Toolbar();
		menubar = new Menubar();
		statusbar = new StatusBar();
		// Placeholder that would stay for 50000 ms; the startup status-bar task clears it sooner.
		statusbar.showMessage(resourceBundle.getString("checking.for.new.messages"), 50000);

		paletteScrollPane.getViewport().setBackground(Color.white);
		paletteScrollPane.setBorder(null);

		playEditorPanel.setBackground(Color.white);
		// Play card: the editor in the centre with the sliding palette on its left.
		playEditorPanel.add("Center", playEditor);
		playEditorPanel.add("West", paletteScrollPane);

		// Playbook card: the editor on the left and the library panel on the right. The preview
		// pane built below takes the same panel, so the panel's parent depends on which show
		// method ran last.
		playbookRightCardSplitPane = new JSmartSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				1, playbookEditor, playbookLibraryPanel);
		playbookRightCardSplitPane.setEnabled(true);
		playbookRightCardSplitPane.setDividerSize(10);
		playbookEditorPanel.setBackground(Color.white);
		playbookEditorPanel.add("Center", playbookRightCardSplitPane);

		// Zero minimum sizes let the dividers collapse these panels completely.
		playbookEditorPanel.setMinimumSize(new Dimension(0, 0));
		playbookLibraryPanel.setMinimumSize(new Dimension(0, 0));
		playbookTreeWithFunctionsPanel.setMinimumSize(new Dimension(0, 0));

		previewRightCardSplitPane = new JSmartSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				0, playbookLibraryPanel, previewEditor);
		previewRightCardSplitPane.setEnabled(true);
		previewRightCardSplitPane.setDividerSize(10);
		previewEditor.setMinimumSize(new Dimension(0, 0));
		previewPanel.setBackground(Color.white);
		previewPanel.add("Center", previewRightCardSplitPane);

		/**
		 * LIBRARY
		 */
		playLibrary = new PlayLibraryPanel(playEditor, playbookEditor, true);
		cardPanelLeft.setBackground(Color.white);
		cardPanelLeft.add(playLibrary, "library");

		/**
		 * RIGHT
		 */
		cardPanelRight.setBackground(Color.white);
		cardPanelRight.add(playEditorPanel, "play");
		cardPanelRight.add(playbookEditorPanel, "playbook");

		// Split between library and right
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, cardPanelLeft, cardPanelRight) {
			@Override
			protected void paintBorder(Graphics g) {
				super.paintBorder(g);
				g.setColor(JTitledPanel.lighterBlue);
			}
		};
		// Records the divider into the field for the current mode. Because the show methods select
		// their tab before moving the divider, the listener writes into that mode's own field
		// rather than the previous mode's.
		split.addPropertyChangeListener("dividerLocation", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (isPlayEditorShowing()) {
					playSplit = split.getDividerLocation();
				} else if (isPlaybookEditorShowing()) {
					playbookSplit = split.getDividerLocation();
				}
			}
		});

		cardPanelTab.add(split, "split");
		cardPanelTab.add(previewPanel, "previewPanel");

		/**
		 * OVERALL
		 */
		getContentPane().setBackground(Color.white);
		setJMenuBar(menubar);
		menubar.enableNoFileMode(); // need to disable menu items
		getContentPane().setLayout(new java.awt.BorderLayout(0, 0));
		getContentPane().add("North", toolbar);
		getContentPane().add("Center", cardPanelTab);
		getContentPane().add("South", statusbar);

		// SHUTDOWN
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				if (Menubar.closeAction(FastDrawGUI.this))
					exit();
			}
		});

		setIconImage(Icons.getImage("fmlogo2_16.png"));

		// Registers this frame's EventBus annotations last, so handlers never see a partly built
		// frame.
		AnnotationProcessor.process(this);
	}

	public Injector getLicenseInjector() {
		return licenseInjector;
	}

	public void showPlayEditor(boolean force) {
		// Without force, selecting the mode that is already shown does nothing. The forced calls
		// from restoreSessionState re-apply the layout anyway.
		if (!force && isPlayEditorShowing())
			return;

		// The tab is set before the divider so that the divider listener stores the position into
		// playSplit, not into the previous mode's field.
		toolbar.modeSelector.setSelectedTab(0);
		split.setDividerLocation(playSplit);
		split.setEnabled(true);
		split.setDividerSize(10);
		cardLeft.show(cardPanelLeft, "library");
		cardRight.show(cardPanelRight, "play");
		cardTabs.show(cardPanelTab, "split");
		getToolbar().setMode(getToolbar().playPanel);
		FastDrawController.currentPlayEditor().update();
		FastDrawController.currentMenubar().enableDrawMode();

		// The empty-filter prompt runs only on user-driven switches, not on forced restores.
		if (!force) {
			promptUserIfPlayLibraryFilterResultIsEmpty();
		}
	}

	public void showPlaybookEditor(boolean force) {
		if (!force && isPlaybookEditorShowing())
			return;

		toolbar.modeSelector.setSelectedTab(1);
		// The tab has already been selected, so moving the divider writes back only into
		// playbookSplit.
		split.setDividerLocation(playbookSplit);
		split.setEnabled(true);
		split.setDividerSize(10);
		cardLeft.show(cardPanelLeft, "library");
		cardRight.show(cardPanelRight, "playbook");
		// Reclaims the shared library panel from the preview pane. Re-applying the pane's own
		// relative location forces a re-layout with the panel back in place.
		playbookRightCardSplitPane.setRightComponent(playbookLibraryPanel);
		playbookRightCardSplitPane
				.setDividerLocationRel(playbookRightCardSplitPane.getDividerLocationRel());
		cardTabs.show(cardPanelTab, "split");
		// The playbook editor always shows whichever playbook the library currently has selected.
		playbookEditor.setCurrentPlaybook(
				FastDrawController.currentPlaybookLibrary().getSelectedPlaybook());
		getToolbar().setMode(getToolbar().playbookPanel);
		FastDrawController.currentMenubar().enablePlaybookMode();

		if (!force) {
			promptUserIfPlayLibraryFilterResultIsEmpty();
		}
	}

	public void showPreview(boolean force) {
		if (!force && isPreviewShowing())
			return;

		// Flushed first so that the preview reflects the latest play edits. The main split is left
		// alone because the preview card replaces it entirely.
		FastDrawController.currentPlayEditor().flush();
		toolbar.modeSelector.setSelectedTab(2);
		// Moves the shared library panel to the left of the preview, the reverse of the playbook
		// pane.
		previewRightCardSplitPane.setLeftComponent(playbookLibraryPanel);
		previewRightCardSplitPane
				.setDividerLocationRel(previewRightCardSplitPane.getDividerLocationRel());

		cardTabs.show(cardPanelTab, "previewPanel");
		getToolbar().setMode(getToolbar().previewPanel);
		FastDrawController.currentMenubar().enablePreviewMode();
		FastDrawController.currentPrintPreviewEditor()
				.setPlaybook(FastDrawController.currentPlaybookLibrary().getSelectedPlaybook());
		previewEditor.validate();
	}

	public boolean isPlayEditorShowing() {
		// The toolbar tab index is the single record of the current mode; no separate mode field
		// exists.
		return toolbar.modeSelector.getSelectedTab() == 0;
	}

	public boolean isPlaybookEditorShowing() {
		return toolbar.modeSelector.getSelectedTab() == 1;
	}

	public boolean isPreviewShowing() {
		return toolbar.modeSelector.getSelectedTab() == 2;
	}

	public void updateTitleBar() {
		// The product text is built from the sport description and the license level, including
		// expired levels.
		String product = MessageFormat.format(resourceBundle.getString("fastdraw.0.1"),
				SportModule.getCurrent().getSport().getDescription(),
				License.getInstance().getLevelStringIncludeExpired());

		if (Project.getCurrent() == null) {
			setTitle(product);
			getRootPane().putClientProperty("windowModified", Boolean.FALSE);
		} else {
			// For example "<product> - Name *" while unsaved. The title is published on the
			// EventBus and the root pane's windowModified flag mirrors the dirty state, but only
			// when a project is open.
			String title = product + " - " + Project.getCurrent().getName()
					+ (Project.getCurrent().isDirty() ? " *" : "");
			setTitle(title);
			EventBus.publish("UITitleUpdate", title);
			getRootPane().putClientProperty("windowModified", Project.getCurrent().isDirty() ? Boolean.TRUE
					: Boolean.FALSE);
		}
	}

	/**
	 * Persists layout and view settings and then ends the process; per-project selections are
	 * written separately by flushSessionState.
	 */
	public void exit() {
		Preferences prefs = ProgramSettings.getPreferences();

		Rectangle bounds = getBounds();
		prefs.putInt("win.x", bounds.x);
		prefs.putInt("win.y", bounds.y);
		prefs.putInt("win.width", bounds.width);
		prefs.putInt("win.height", bounds.height);
		prefs.put("zoom", playEditor.getZoom());
		prefs.putBoolean("grid", playEditor.isDrawGrid());
		prefs.putBoolean("snapToGrid", menubar.snapToGridCheckBoxMenuItem.isSelected());
		prefs.putBoolean("colorBG", menubar.showColorBGCheckBoxMenuItem.isSelected());
		prefs.putBoolean("LOS", menubar.showLOSCheckBoxMenuItem.isSelected());
		prefs.putBoolean("ballLocation", menubar.showBallCheckBoxMenuItem.isSelected());
		prefs.putInt("playSplit", playSplit);
		prefs.putInt("playbookSplit", playbookSplit);
		prefs.putInt("mode", toolbar.modeSelector.getSelectedTab());
		prefs.put("libraryMode", playLibrary.getMode());
		prefs.putBoolean("playbookEditorShowThumbnail", playbookEditor.isShowThumbnail());
		prefs.putInt("season", playLibrary.getSelectedSeason());

		prefs.putInt("buildingBlock", playLibrary.getBuildingBlockTab());
		prefs.putInt("category", playLibrary.getCategoryTab());

		// The relative divider is stored negated when the pane is collapsed, e.g. 0.3 collapsed
		// becomes -0.3. restorePrefs reads the sign back as the collapsed state.
		prefs.putDouble("playbookRightCardSplit",
				playbookRightCardSplitPane.getDividerLocationRel()
						* (playbookRightCardSplitPane.isCollapsed() ? -1.0
								: 1.0));
		prefs.putDouble("previewRightCardSplit",
				previewRightCardSplitPane.getDividerLocationRel()
						* (previewRightCardSplitPane.isCollapsed() ? -1.0
								: 1.0));

		try {
			prefs.flush();
		} catch (Exception e) {
		}

		// Trial license data is cleared on every exit.
		if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL)
			License.getInstance().clearTrialLicense();
		System.exit(0);
	}

	private void restorePrefs() {
		Preferences prefs = ProgramSettings.getPreferences();

		// Runs once, marked by colorBG_OnetimeCheck. An install with no colorBG key gets true; an
		// install that already had the key gets false, replacing its saved value.
		boolean doColorBackgroundCheck = prefs.get("colorBG_OnetimeCheck", null) == null;

		if (doColorBackgroundCheck) {
			boolean newInstall = prefs.get("colorBG", null) == null;
			boolean defaultFillColorBackground = newInstall;
			prefs.putBoolean("colorBG", defaultFillColorBackground);
			prefs.putBoolean("colorBG_OnetimeCheck", true);
		}

		// Each chained assignment stores the flag in renderProps and uses the same value to sync
		// the menu checkbox.
		playEditor.setDrawGrid(playEditor.renderProps.drawGrid = prefs.getBoolean("grid", false));
		menubar.snapToGridCheckBoxMenuItem
				.setSelected(playEditor.renderProps.snapToGrid = prefs.getBoolean("snapToGrid", false));
		menubar.showColorBGCheckBoxMenuItem.setSelected(playEditor.renderProps.fillColorBackground = prefs
				.getBoolean("colorBG", true));
		menubar.showLOSCheckBoxMenuItem.setSelected(playEditor.renderProps.drawLineOfScrimmage = prefs.getBoolean(
				"LOS", true));
		menubar.showBallCheckBoxMenuItem.setSelected(
				playEditor.renderProps.drawBallLocation = prefs.getBoolean("ballLocation", true));
		playbookEditor.setShowThumbnail(prefs.getBoolean("playbookEditorShowThumbnail", false));

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle bounds = new Rectangle(prefs.getInt("win.x", 0), prefs.getInt("win.y", 0),
				prefs.getInt("win.width", screen.width), prefs.getInt("win.height", screen.height));
		// Clamps the saved bounds to the primary screen. On a 1920x1080 screen, x=2500 resets to
		// 0, and a width of 3000 at x=0 shrinks to 1920. Widths or heights under 100 are widened
		// to fill the rest of the screen.
		if (bounds.x < 0 || bounds.x > screen.width)
			bounds.x = 0;
		if (bounds.y < 0 || bounds.y > screen.height)
			bounds.y = 0;
		if (bounds.width < 100 || bounds.x + bounds.width > screen.width)
			bounds.width = screen.width - bounds.x;
		if (bounds.height < 100 || bounds.y + bounds.height > screen.height)
			bounds.height = screen.height - bounds.y;
		setBounds(bounds);
		// The default split is a third of the window width, e.g. 1920 gives 640. It is then raised
		// to at least the library's minimum width.
		playSplit = prefs.getInt("playSplit", bounds.width / 3);
		playbookSplit = prefs.getInt("playbookSplit", bounds.width / 3);
		// min splits
		playSplit = Math.max(playSplit, (int) playLibrary.getMinimumSize().getWidth());
		playbookSplit = Math.max(playbookSplit, (int) playLibrary.getMinimumSize().getWidth());

		// An absent key reads as 0.0 and becomes 0.25. A negative value means collapsed, and its
		// magnitude is used as the location.
		double locRel = prefs.getDouble("playbookRightCardSplit", 0.0);
		locRel = locRel == 0.0 ? 0.25 : locRel;
		playbookRightCardSplitPane.setCollapsed(locRel < 0.0);
		playbookRightCardSplitPane.setDividerLocationRel(locRel < 0.0 ? -locRel : locRel);

		locRel = prefs.getDouble("previewRightCardSplit", 0.0);
		locRel = locRel == 0.0 ? 0.25 : locRel;
		previewRightCardSplitPane.setCollapsed(locRel < 0.0);
		previewRightCardSplitPane.setDividerLocationRel(locRel < 0.0 ? -locRel : locRel);

		// Positions the divider for whichever mode the tab currently shows. restoreSessionState
		// may switch mode afterwards.
		split.setDividerLocation(isPlaybookEditorShowing() ? playbookSplit : playSplit);

		playLibrary.setMode(prefs.get("libraryMode", "list.view"));
		playLibrary.selectSeason(prefs.getInt("season", 0));
		playEditor.setZoom(prefs.get("zoom", PlayEditor.ZOOM_TO_FIT));
		menubar.setPlayLibraryViewMenuItem(playLibrary.getMode());
		// restore filter and selection settings
		restoreSessionState();
	}

	/**
	 * Clears the filters and selections, then re-applies the per-project keys that
	 * flushSessionState writes, such as last.team.<uuid>. Each restore has its own try block, so a
	 * missing or stale entry skips only that item.
	 */
	void restoreSessionState() {
		getPlayLibrary().updateTeamFilter();
		getPlayLibrary().updateSeriesFilter();
		getPlayLibrary().selectTeam(null);
		getPlayLibrary().selectSeries(null);
		getPlayLibrary().setSelectedPlay(null);
		Preferences prefs = ProgramSettings.getPreferences();
		Project project = Project.getCurrent();
		if (project != null) {
			String projUuid = project.getUUID();
			try {
				getPlayLibrary().setBuildingBlockTab(prefs.getInt("buildingBlock", 0));
			} catch (Exception e) {
			}
			try {
				getPlayLibrary().setCategoryTab(prefs.getInt("category", 0));
			} catch (Exception e) {
			}
			try {
				getPlayLibrary().selectTeam(project.teamSet
						.getByUUID(prefs.get("last.team." + projUuid, null)));
			} catch (Exception e) {
			} // ignore
			try {
				getPlayLibrary().selectSeries(project.seriesSet
						.getByUUID(prefs.get("last.series." + projUuid, null)));
			} catch (Exception e) {
			} // ignore
			try {
				getPlayLibrary()
						.setSelectedPlay(
								project.getPlayByUUID(prefs.get("last.play." + projUuid, null)),
								true);
			} catch (Exception e) {
			} // ignore
			try {
				getPlaybookLibrary().select(
						project.getPlaybookByUUID(prefs.get("last.playbook." + projUuid, null)), true);
			} catch (Exception e) {
			} // ignore
			// Mode 0, 1 and 2 are forced into view. Any other stored value leaves the current view
			// as it is.
			switch (prefs.getInt("mode", 0)) {
			case 0:
				showPlayEditor(true); // force
				break;
			case 1:
				showPlaybookEditor(true); // force
				break;
			case 2:
				showPreview(true);
				break;
			}
		} else
			showPlayEditor(true); // force
	}

	/**
	 * Requires a current project, because its UUID prefixes the keys. Any selection that cannot be
	 * read is stored as "", e.g. when no play is open, getCurrentPlay fails and last.play.<uuid>
	 * becomes empty.
	 */
	void flushSessionState() {
		Preferences prefs = ProgramSettings.getPreferences();
		String projUuid = Project.getCurrent().getUUID();
		try {
			prefs.putInt("buildingBlock", FastDrawController.currentPlayLibrary().getBuildingBlockTab());
		} catch (Exception ignore) {
		}
		try {
			prefs.putInt("category", FastDrawController.currentPlayLibrary().getCategoryTab());
		} catch (Exception ignore) {
		}
		try {
			prefs.put("last.play." + projUuid,
					FastDrawController.currentPlayEditor().getCurrentPlay().getUUID());
		} catch (Exception ignore) {
			prefs.put("last.play." + projUuid, "");
		}
		try {
			prefs.put("last.playbook." + projUuid,
					FastDrawController.currentPlaybookLibrary().getSelectedPlaybook().getUUID());
		} catch (Exception ignore) {
			prefs.put("last.playbook." + projUuid, "");
		}
		try {
			prefs.put("last.team." + projUuid,
					FastDrawController.currentPlayLibrary().getSelectedTeam().getUUID());
		} catch (Exception ignore) {
			prefs.put("last.team." + projUuid, "");
		}
		try {
			prefs.put("last.series." + projUuid,
					FastDrawController.currentPlayLibrary().getSelectedSeries().getUUID());
		} catch (Exception ignore) {
			prefs.put("last.series." + projUuid, "");
		}
		// The mode is stored globally rather than per project, and exit overwrites the same key.
		prefs.putInt("mode", FastDrawController.currentToolbar().modeSelector.getSelectedTab());

		try {
			prefs.flush();
		} catch (Exception e) {
		}
	}	

	private void setupSportSpecificItems() {
		// sport specifics
		SportModule module = SportModule.getCurrent();
		Sport sport = module.getSport();
		LinkMenu videosMenu = FastDrawController.currentMenubar().videosMenu;
		try {
			// Bit masks filter the videos menu, e.g. sport ordinal 3 gives 8. If the sport mask
			// cannot be built, the mask falls back to 1, and the level mask is retried.
			videosMenu.setMask1(1 << sport.ordinal());
			videosMenu.setMask2(1 << License.getInstance().getProductLevel().ordinal());
		} catch (Exception e) {
			videosMenu.setMask1(1);
			videosMenu.setMask2(1 << License.getInstance().getProductLevel().ordinal());
		}
		// The sport-specific menu is rebuilt under the help menu with argument 5.
		videosMenu.rebuildMenu(5, FastDrawController.currentMenubar().helpMenu);
		FastDrawController.currentMenubar().fastbuildFrameMenuItem
				.setVisible(module.isFastBuildUsed());
		// Snap-to-grid is offered only for field sports; the line of scrimmage and ball toggles
		// are offered only for football.
		FastDrawController.currentMenubar().snapToGridCheckBoxMenuItem
				.setVisible(sport == Sport.FOOTBALL || sport == Sport.SOCCER || sport == Sport.LACROSSE
						|| sport == Sport.HOCKEY);
		FastDrawController.currentMenubar().showLOSCheckBoxMenuItem
				.setVisible(sport == Sport.FOOTBALL);
		FastDrawController.currentMenubar().showBallCheckBoxMenuItem
				.setVisible(sport == Sport.FOOTBALL);
		FastDrawController.currentMenubar().positionsEditorMenuItem
				.setVisible(module.isPositionsUsed());

		// Copies the colour-background checkbox into render properties; restorePrefs sets both
		// again later from preferences.
		playEditor.renderProps.fillColorBackground = FastDrawController.currentMenubar().showColorBGCheckBoxMenuItem
				.isSelected();

		String newPlayIconPath = null;
		String clonePlayIconPath = null;
		String newSeriesText = MessageFormat.format(resourceBundle.getString("new.0"),
				module.getSeriesText());

		newPlayIconPath = "icons/new_play_56@2x.png";
		clonePlayIconPath = "icons/clone_play_56@2x.png";

		// The clone icon is always set here, so the null branch never triggers; the series label
		// comes from the sport module.
		toolbar.resetButtonIconsAndText(Resources.createImageIcon(newPlayIconPath),
				(clonePlayIconPath != null) ? Resources.createImageIcon(clonePlayIconPath) : null,
				newSeriesText);

		menubar.seriesMenu.setText(module.getSeriesText());
		menubar.newSeriesFileMenuItem.setText(MessageFormat.format(
				resourceBundle.getString("new.01"), module.getSeriesText()));
		menubar.newSeriesMenuItem.setText(MessageFormat.format(
				resourceBundle.getString("new.01"), module.getSeriesText()));
		menubar.renameSeriesMenuItem.setText(MessageFormat.format(
				resourceBundle.getString("rename.0"), module.getSeriesText()));
		menubar.deleteSeriesMenuItem.setText(MessageFormat.format(
				resourceBundle.getString("delete.0"), module.getSeriesText()));
		menubar.deleteSeriesMenuItem.setText(MessageFormat.format(
				resourceBundle.getString("delete.0"), module.getSeriesText()));
		menubar.changeSeriesMenu.setText(MessageFormat.format(
				resourceBundle.getString("change.0.to1"), module.getSeriesText()));

		// Called last, after every sport-specific label and visibility has been set.
		menubar.sportSpecificItemsSetupCompleted();
	}

	public static boolean checkAccountFileUpdates(Sport sport) {
		// Checks the template account files for the sport and updates them. When the check returns
		// true and a UI exists, the print options are told that templates changed. The result is
		// returned in every case.
		AccountFileManager afm = new AccountFileManager(AccountFile.AccountFileType.FASTDRAW_TEMPLATE, sport, "Custom Templates", "Playbook Templates", true);
		boolean result = afm.checkAndUpdate(true);
		if (result & FastDrawController.getUI() != null) {
			FastDrawController.currentPrintOptions().notifyTemplatesChange();
		}
		return result;
	}

	@NonNls
	private static final String CHECK_FASTLOCKER_FASTSHAREONSTARTUPSHUTDOWN =  "checked.Fastlocker.FastShareOnStartupShutdown";

	private static void updateProgramSettings() {
		Preferences preferences = ProgramSettings.getPreferences();

		//When FastLocker is supported and this has not been done before,
		//enable FastShare on startup and shutdown once.

		if (License.getInstance().isFastLockerSupported() &&
				!preferences.getBoolean(CHECK_FASTLOCKER_FASTSHAREONSTARTUPSHUTDOWN, false)) {
			preferences.putBoolean("fastshare.fastshareonstartup", true);
			preferences.putBoolean("fastshare.fastshareonshutdown", true);

			preferences.putBoolean(CHECK_FASTLOCKER_FASTSHAREONSTARTUPSHUTDOWN, true);
		}
	}

	private void promptUserIfPlayLibraryFilterResultIsEmpty() {
		// Prompts only if not done before and either the playbook view is showing or the play view
		// is showing in a visible frame. During startup, the play-mode check therefore waits for
		// the status-bar task.
		if (!hasPlayLibraryFilterResultIsEmptyBeenChecked
				&& (isPlaybookEditorShowing() ||
				(isPlayEditorShowing() &&getFrame().isVisible()))) {
			Commons.getInstance(FastDrawUI.class).
					getPlayLibrary().promptUserIfFilterResultIsEmpty(true);
			hasPlayLibraryFilterResultIsEmptyBeenChecked = true;
		}
	}

	/**
	 * Three states: the first call builds and shows the dialog; later calls hide it, saving its
	 * bounds, or show it and bring it to the front.
	 */
	public void displayPrintOptionsWindow() {
		if (printOptionsFrame == null) {

			Preferences prefs = ProgramSettings.getPreferences();
			Rectangle frameBounds = loadPrintOptionsFrameConfig(prefs);
			if (frameBounds == null) {
				frameBounds = getDefaultPrintOptionDimensions();
			}

			// Non-modal dialog placed at the saved bounds, or at the default left-edge strip when
			// none were saved.
			printOptionsFrame = new JDialog(this, "Playbook Settings", false);
			printOptionsFrame.setSize(frameBounds.getSize());
			printOptionsFrame.setLocation(frameBounds.getLocation());
			printOptionsFrame.setVisible(true);
			printOptionsFrame.add(printOptions, BorderLayout.CENTER);
			printOptionsFrame.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			// Keeps the dialog above the frame after each preview layout, but only while it is
			// showing.
			previewEditor.onLayoutFinished().addListener(
					(Printer.LayoutFinished event) -> {
						if (printOptionsFrame.isShowing()) {
							printOptionsFrame.toFront();
						}
					});

			printOptionsFrame.addWindowListener(new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent windowEvent) {
					// Closing hides the dialog (HIDE_ON_CLOSE), so the bounds are saved while it
					// is still showing.
					savePrintOptionsFrameConfig(prefs);
				}

				@Override
				public void windowOpened(WindowEvent windowEvent) {
					// If the saved bounds do not fit entirely inside any single screen, the dialog
					// is moved back to the default placement.
					if (!isFrameShowing()) {
						Rectangle defaults = getDefaultPrintOptionDimensions();
						printOptionsFrame.setSize(defaults.getSize());
						printOptionsFrame.setLocation(defaults.getLocation());
					}
				}

				private boolean isFrameShowing() {
					boolean isShowing = false;
					for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment()
							.getScreenDevices()) {
						isShowing |= SwingUtilities.isRectangleContainingRectangle(
								gd.getDefaultConfiguration().getBounds(),
								printOptionsFrame.getBounds());
					}
					return isShowing;
				}
			});

		} else if (printOptionsFrame.isShowing()) {
			savePrintOptionsFrameConfig(ProgramSettings.getPreferences());
			printOptionsFrame.setVisible(false);
		} else {
			printOptionsFrame.setVisible(true);
			printOptionsFrame.toFront();
		}

	}

	/**
	 * Get the default position and size for the print options frame.
	 * 
	 * Gets the screen bounds and width, and takes 1/4 of the screen width, or 500px, whichever is
	 * smaller.
	 * 
	 * @return The default rectangle.
	 */
	private Rectangle getDefaultPrintOptionDimensions() {

		Rectangle screenBounds = getGraphicsConfiguration().getBounds();
		Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());

		// For example, a 1920-wide screen gives 480 and a 2560-wide screen is capped at 500. The
		// height is the full height between the screen insets.
		Dimension size = new Dimension(
				Math.min(500, screenBounds.width / 4),
				screenBounds.height - screenInsets.top - screenInsets.bottom);

		Point pos = new Point(
				screenBounds.x + screenInsets.left,
				screenBounds.y + screenInsets.top);

		return new Rectangle(pos, size);
	}

	private Rectangle loadPrintOptionsFrameConfig(Preferences prefs) {
		// prefs
		Rectangle result = new Rectangle(
				prefs.getInt("printOptions.x", 0), prefs.getInt("printOptions.y", 0),
				prefs.getInt("printOptions.width", -1), prefs.getInt("printOptions.height", -1));
		// invalid config given
		if (result.width == -1 || result.height == -1) {
			result = null;
		}

		return result;
	}

	private void savePrintOptionsFrameConfig(Preferences prefs) {
		// Saves only while the dialog is showing, because getLocationOnScreen throws
		// IllegalComponentStateException for a component that is not showing.
		if (printOptionsFrame.isShowing()) {
			prefs.putInt("printOptions.width", printOptionsFrame.getWidth());
			prefs.putInt("printOptions.height", printOptionsFrame.getHeight());
			Point pos = printOptionsFrame.getLocationOnScreen();
			prefs.putInt("printOptions.x", pos.x);
			prefs.putInt("printOptions.y", pos.y);
		}
	}

}
