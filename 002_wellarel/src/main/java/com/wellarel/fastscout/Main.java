package com.wellarel.fastscout;

import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.commons.Commons;
import com.wellarel.commons.accountfile.AccountFile;
import com.wellarel.commons.accountfile.AccountFileManager;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.proxy.ProxyTest;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.updater.BackgroundUpdater;
import com.wellarel.commons.util.Arguments;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.JavaVersion;
import com.wellarel.commons.util.RecentFiles;

import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.fastshare.FastShareDialog;
import com.wellarel.fastscout.fastshare.FullFastShareProcessor;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.editor.BasketballLeague;
import com.wellarel.frontoffice.FastFrontOfficeModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class Main {

	/**
	 * Preference key that records the one-time switch of FastShare on startup and shutdown for
	 * FastLocker licenses. Once it is set, updateProgramSettings leaves those two settings alone.
	 */
	private static final String CHECK_FASTLOCKER_FASTSHAREONSTARTUPSHUTDOWN = "checked.Fastlocker.FastShareOnStartupShutdown";

	/**
	 * Startup order matters here: the license manager comes before the injector, the injector
	 * before any Commons.getConfigValue call, and restored settings before the background threads
	 * and the UI that read them.
	 */
	public static void main(String[] args) {

		// get command line args
		Arguments arguments = new Arguments(args);
		Boolean isFastGM = false;
		if (arguments.hasArg("FFO")) {
			isFastGM = true;
		}

		// Read the properties file to see if it has any proxy settings specified
		ProxyTest.TestServerConnection();

		Sport sport = arguments.getEnum("sport", Sport.BASKETBALL);

		// Start the automatic update thread
		BackgroundUpdater updater = null;
		if (arguments.getSwitch("autoupdate")) {
			// the updater asks for the program's name and version before the window sets them
			Commons.init(null, Product.FASTSCOUT, Constants.FASTSCOUT_VERSION);
			updater = new BackgroundUpdater(sport.toString(), true).initiate();
		}

		try {
			LicenseManager.getInstance().initialize(arguments.getArg("server"), Product.FASTSCOUT,
					"nqLmg0CFc17E1fTWW0UQ8olwVJ0Wxx+P");

			// The support server name is the license server name with a trailing slash, so
			// initialize() must already have set the server name.
			LicenseManager.getInstance().setSupportServerName(LicenseManager.getInstance().getServerName() + "/");
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"We're sorry, we are unable to initialize FastScout.  Please try re-installing FastScout, or contact Customer Support.");
			return;
		}

		// The FFO argument switches the whole app to the front office module instead of the
		// FastScout module for the chosen sport.
		Module appModule = (isFastGM) ? new FastFrontOfficeModule() : new FastScoutModule(sport);

		// Create the dependency container.
		Injector inject = Guice.createInjector(appModule, new StaticInjectionsModule());
		// Commons.getConfigValue below and the later singletons resolve through this injector, so
		// it has to be set before they are used.
		Commons.setInjector(inject);

		// Read important properties
		String appName = Commons.getConfigValue("AppName");

		// Java version
		JavaVersion jvminfo = new JavaVersion();
		if (!jvminfo.isAtLeast(1, 5, 0, 13)) {
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "<html>" + appName
					+ " requires Java version 1.5.0_13 or higher.<br><br>Please update your java runtime, and restart " + appName + ".",
					appName, JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Tooltip background/foreground
		JInsetPanel.setBackgroundOpaque(false);
		UIManager.put("ToolTip.foreground", Color.black);
		UIManager.put("ToolTip.background", Colors.tooltipbackground);
		UIManager.put("ToolTip.border", BorderFactory.createCompoundBorder(new LineBorder(Color.black, 1), new LineBorder(Colors.tooltipbackground, 3)));

		// Restore settings on the AWT event thread (since this is NOT thread
		// safe)
		try {
			// invokeAndWait blocks until settings are restored, so nothing below starts against
			// half-restored frame state. A failure here aborts startup.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ApplicationFrame.getInstance().restoreSettings();
				}
			});
		} catch (final Exception ex) {
			ErrorCollectionUtil.captureError(ex);
			JOptionPane.showMessageDialog(null,
					new LeftSidePanel(0, 10, "<html>" + appName + " failed to start due to an unknown error.", new LinkButton(new AbstractAction(
							"More Information") {
						public void actionPerformed(final ActionEvent e) {
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							pw.append(ex.toString());
							ex.printStackTrace(pw);
							pw.close();
							JOptionPane.showMessageDialog(null, "Runtime Error:\n" + sw.toString(), appName,
									JOptionPane.PLAIN_MESSAGE);
						}
					})), appName, JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Set the default unhandled exception handler.
		Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler());

		// Startup kills this
		if (updater != null) {
			// From this point the updater may restart the app. Any earlier restart would cut
			// startup off before it finishes.
			updater.markRestartable();
		}

		/*
		 * ========== ======================================================
		 * BACKGROUND INITIALIZATION ==========
		 * =======================================================
		 */

		// Reactivate online, since we need to log in anyway.
		// Also check if it is ok to access the internet for fastshare.
		new Thread() {
			public void run() {
				License.getInstance().reactivate();
				if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
					LicenseManager.getInstance().checkLocalTime(null, "FastShare");
				}
			}
		}.start();

		// ========== ======================================================
		// POPUP SPLASH SCREEN ==========
		// =======================================================

		// Give the thread a little time to start
		try {
			// Gives the reactivation thread about three seconds to start. The expiration check
			// further down does not wait for it to finish.
			Thread.sleep(3000);
		} catch (Exception e) {
		}

		final SplashScreen ss = inject.getInstance(SplashScreen.class);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ss.setVisible(true);
				ss.repaint();
			}
		});



		// Force an expiration check, because we may not have been able to
		// reactivate online before now.
		License.getInstance().doExpirationCheck(ApplicationFrame.getInstance(), FastScoutStrings.getResourceBundle());

		// Update the template file if necessary
		checkAccountFileUpdates(sport);

		// Update passwords
		honorPasswords(sport);

		// Setup database connections
		StatsManager.resetConnectionList();

		// Check for new results files in the FastLocker
		if (License.getInstance().isFastLockerSupported()) {
			FastLockerDialog.initializeFastLockerFileInfo(Product.FASTSCOUT, License.getInstance().getSport());
		}
		
		updateProgramSettings();


		// Join the updater (i.e. we can die at this point)
		if (updater != null) {
			// Blocks up to 60 seconds for the updater to finish without restarting, before the
			// main UI is built.
			updater.awaitNoRestart(60, TimeUnit.SECONDS);
		}




		// ========== ======================================================
		// FINISHING ==========
		// =======================================================

		// To finish up, create blank projects. The behavior depends on the
		// license.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainApp mainApp = MainApp.getInstance();
				
				try {
					// Attempt to open last opened file
					String[] files = RecentFiles.getRecentFiles(Preferences.getNode());
					// An empty first recent-files entry counts as no last file.
					final File lastOpened = ((files.length > 0) && (files[0].length() > 0) ? new File(files[0]) : null);
					final File master = new File(mainApp.getDefaultDataFolder(), "Master.fsb");
					// Prefers the last opened file if it is still a readable regular file.
					// Otherwise falls back to Master.fsb in the default data folder, or null if
					// neither can be read.
					final File fileToOpen = ((lastOpened != null) && lastOpened.isFile() && lastOpened.exists() && lastOpened.canRead()) ? lastOpened
							: (master.exists() && master.canRead()) ? master : null;

					// Do startup for the application frame
					mainApp.onInitialize();

					// Open some appropriate project
					if (fileToOpen != null) {
						mainApp.openAction(ApplicationFrame.getInstance(), fileToOpen);
					} else if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
						List<FastShareFile> fsbs = FullFastShareProcessor.queryFastShareFiles();
						// A non-empty FastShare list opens the dialog straight away. With no
						// files, a blank database is created first so the download has somewhere
						// to go.
						if (fsbs.size() > 0) {
							// When the first fastshare downloads, it will open a normal database.
							new FastShareDialog(ApplicationFrame.getInstance(), new FullFastShareProcessor(), true);
						} else {
							// Create a new database and do a download.
							mainApp.newAction(ApplicationFrame.getInstance());
							new FastShareDialog(ApplicationFrame.getInstance(), new FullFastShareProcessor(), true);
						}
					} else {
						if (License.getInstance().isFastLockerSupported()) {
							if (!mainApp.doFastLockerLoad()) {
								mainApp.newAction(ApplicationFrame.getInstance());
							}
						} else {
							mainApp.newAction(ApplicationFrame.getInstance());
						}
					}
				} catch (Exception ex) {
					// If opening fails, just create a new project
					mainApp.newAction(ApplicationFrame.getInstance());
				}
				ApplicationFrame.getInstance().setVisible(true);
				ApplicationFrame.getTopicTree().updateToolbar();


				// Strange way of creating a database
				if (StatsManager.getStatsConnection("Other") == null && License.getInstance().getProductLevel().ordinal() > ProductLevel.BASIC.ordinal()) {
					BasketballLeague.createBasketballDatabase("Other", "Other", null, null, 40);
				}

				// Get rid of splash screen
				ss.setVisible(false);

				// Activate the video menu
				ApplicationFrame.getMenubar().videosMenu.setMask1(255);
				// Sets the bit that matches the license level's ordinal. For example, ordinal 2
				// gives mask 4.
				ApplicationFrame.getMenubar().videosMenu.setMask2(1 << License.getInstance().getProductLevel().ordinal());
				ApplicationFrame.getMenubar().videosMenu.rebuildMenu();

				// Register the product usage
				mainApp.recordStartupAnalytics();
			}
		});

		// Start the autosave thread.
		new Thread("AutoSave") {
			public void run() {
				while (true) {
					// Sleep for the configured number of minutes
					try {
						// The backup period is read again on every pass, so a changed preference
						// takes effect after the current sleep. The default of 5 minutes gives
						// 300000 ms.
						Thread.sleep(Preferences.getInt("backup.period", 5) * 60 * 1000);
					} catch (InterruptedException e) {
					}

					// Do autosave
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								// Saves only an open, dirty project that already has a file,
								// because an unsaved new project has no path to write to.
								if (MainApp.getInstance().isProjectOpen() && (MainApp.getInstance().getProjectFile() != null)
										&& MainApp.getInstance().isProjectDirty()) {
									ApplicationFrame.getInstance().setTitle("Auto-Save");
									MainApp.getInstance().saveAction(ApplicationFrame.getInstance());
								}
							} catch (Exception e) {
								final UnhandledExceptionHandler eh = new UnhandledExceptionHandler();
								eh.uncaughtException(e);
								return;
							} finally {
								// The finally block restores the title that was set to
								// "Auto-Save", even when the save throws.
								ApplicationFrame.updateTitleBar();
							}
						}
					});
				}
			}
		}.start();

		// Start the HTML flushing thread.
		new Thread("AutoFlush") {
			public void run() {
				while (true) {
					// Sleep for ten seconds
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e) {
					}

					// Flush the document
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {

							try {
								ApplicationFrame.getTopicTree().flushDocument();
							} catch (Exception e) {
								final UnhandledExceptionHandler eh = new UnhandledExceptionHandler();
								eh.uncaughtException(e);
								return;
							}
						}
					});
				}
			}
		}.start();

		// Initiate fastshare upon startup
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// This node is the one the program settings dialog uses, which differs from the
				// Preferences helper used elsewhere in this class.
				if (java.util.prefs.Preferences.userNodeForPackage(ProgramSettingsDialog.class).getBoolean("fastshare.fastshareonstartup", false)) {
					if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
						new FastShareDialog(ApplicationFrame.getInstance());
					} else if (License.getInstance().isFastLockerSupported()) {
						MainApp.getInstance().doFastLockerSync(false);
					}
				}
				ApplicationFrame.getDocumentLibrary().promptUserIfFilterResultIsEmpty();

			}
		});

		// If professional, start the stats update thread.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			new Thread("Stats Update Thread") {
				public void run() {
					// Wait for the rest of the app to start up.
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					}

					// Runs only until one of the four known organizations has been seen. After
					// that the per-feed download flags are left to the user.
					boolean bChecked = Preferences.getBoolean("download.OneTimeStatDbDownloaderCheck", false);
					if (!bChecked) {
						String organization = License.getInstance().getOrganization();
						if ("NBA".equals(organization) || "NBADEV".equals(organization) || "NCAAB".equals(organization) || "WNCAAB".equals(organization)) {
							Preferences.putBoolean("download.nba", "NBA".equals(organization));
							Preferences.putBoolean("download.nbadev", "NBADEV".equals(organization));
							Preferences.putBoolean("download.ncaab", "NCAAB".equals(organization));
							Preferences.putBoolean("download.wncaab", "WNCAAB".equals(organization));

							Preferences.putBoolean("download.OneTimeStatDbDownloaderCheck", true);
						}
					}

					while (true) {
						try {
							// Missing flags default to true, so every feed the organization allows
							// is downloaded until a flag is turned off.
							if (License.getInstance().getOrganization().equals("NBA") && Preferences.getBoolean("download.nba", true)) {
								StatsManager.downloadStats(StatsManager.getStatsConnection("NBA"));
							}
							// Both NBA and NBDL organizations get the NBADEV feed.
							if ((License.getInstance().getOrganization().equals("NBA") || License.getInstance().getOrganization().equals("NBDL"))
									&& Preferences.getBoolean("download.nbadev", true)) {
								StatsManager.downloadStats(StatsManager.getStatsConnection("NBADEV"));
							}
							if (Preferences.getBoolean("download.ncaab", true)) {
								StatsManager.downloadStats(StatsManager.getStatsConnection("NCAAB"));
							}
							if (Preferences.getBoolean("download.wncaab", true)) {
								StatsManager.downloadStats(StatsManager.getStatsConnection("WNCAAB"));
							}

						} catch (Exception e) {
							// Swallow exceptions that come out from the download process
						}

						// This thread will wait 12 hours.
						try {
							// 12 hours is 43200000 ms, which still fits in int arithmetic.
							Thread.sleep(12 * 60 * 60 * 1000);
						} catch (InterruptedException ie) {
						}
					}
				}
			}.start();
		}
	}

	//
	// BACKGROUND UPDATING STUFF
	//

	// Check for updated account files
	public static boolean checkAccountFileUpdates(Sport sport) {
		// Checks the template account file for this sport and applies any update. The boolean
		// result comes from checkAndUpdate.
		AccountFileManager afm = new AccountFileManager(AccountFile.AccountFileType.FASTSCOUT_TEMPLATE, sport, "Custom Templates", "Scout Templates", true);
		return afm.checkAndUpdate(true);
	}

	// Check for updated account files, updates any recently updated passwords
	public static boolean honorPasswords(Sport sport) {
		boolean result = false;
		// Checks the password account file for this sport, then reapplies passwords to every tree.
		// This method always returns false.
		AccountFileManager afm = new AccountFileManager(AccountFile.AccountFileType.FASTSCOUT_PASSWORDFILE, sport, null, null, false);
		// Check for updates
		afm.checkAndUpdate(true);
		// Set passwords for all trees
		ApplicationFrame.getInstance().setPasswords();

		return result;
	}
	
	private static void updateProgramSettings() {
		// Runs only once per installation: it turns on FastShare at startup and shutdown for
		// FastLocker licenses, then sets the marker so a later user choice is never overwritten.
		if (License.getInstance().isFastLockerSupported() && !Preferences.getBoolean(CHECK_FASTLOCKER_FASTSHAREONSTARTUPSHUTDOWN, false)) {
			Preferences.putBoolean("fastshare.fastshareonstartup", true);
			Preferences.putBoolean("fastshare.fastshareonshutdown", true);
			Preferences.putBoolean(CHECK_FASTLOCKER_FASTSHAREONSTARTUPSHUTDOWN, true);
		}
	}
}
