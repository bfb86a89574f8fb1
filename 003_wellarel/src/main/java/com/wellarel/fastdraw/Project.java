package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeChangedEvent;
import com.wellarel.commons.datatree.DataTreeChangedListener;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayRef;
import com.wellarel.fastdraw.palette.SavedStencilManager;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.playbook.ui.FastChapterDialog;
import com.wellarel.fastdraw.playbook.ui.PlaybookCopyDialog;
import com.wellarel.fastdraw.playbook.ui.PlaybookDialog;
import com.wellarel.fastdraw.position.FootballPositions;
import com.wellarel.fastdraw.position.GenericPositions;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.position.PositionsComparator;
import com.wellarel.fastdraw.position.SoccerPositions;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.FIBAOldCourt;
import com.wellarel.fastdraw.sport.basketball.court.HighSchoolCourt;
import com.wellarel.fastdraw.sport.basketball.court.NBACourt;
import com.wellarel.fastdraw.sport.basketball.court.NCAAMensCourt;
import com.wellarel.fastdraw.sport.basketball.court.NCAAWomensCourt;
import com.wellarel.fastdraw.sport.basketball.court.WNBACourt;
import com.google.inject.Provider;
import com.install4j.api.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.bushe.swing.event.EventBus;

/**
 * Serializes the whole application model for Saving to the application data file.
 */
public class Project implements DataTreeNodes {
	private static ResourceBundle resourceBundle = ResourceBundle
	.getBundle("com.wellarel.fastdraw.FastDraw");
	public static final int CURRENT_VERSION = 5;
	public static final int SORT_BY_NAME = 1;
	public static final int SORT_BY_CREATED = 2;
	public static final int SORT_BY_MODIFIED = 3;
	public static final int SORT_PLAYBOOK_MODE = 4;
	public static final byte DATATYPE_PLAY = 1;
	public static final byte DATATYPE_PLAYBOOK = 2;
	public static final byte DATATYPE_TEAM = 3;
	public static final byte DATATYPE_SERIES = 4;
	public static final byte DATATYPE_FLEXFIELD = 5;
	public static final byte DATATYPE_DELETIONS = 6;
	public static final byte DATATYPE_PLAYBOOK2 = 7;
	public static final byte DATATYPE_CHAPTER = 8;
	public static final byte DATATYPE_AUTOCHAPTER = 9;
	public static final byte DATATYPE_FASTCHAPTER = 10;
	public static final byte DATATYPE_CATEGORY = 12;
	public static final byte DATATYPE_DATATREE = 13;
	public static final String OFFENSE = resourceBundle
	.getString("offense");
	public static final String DEFENSE = resourceBundle
	.getString("defense");
	public static final String SPECIALTEAMS = resourceBundle
	.getString("special.teams");
	public static final String DEFAULT_DB = resourceBundle
	.getString("master.fdb");
	public static final String PLAYS = resourceBundle
	.getString("plays");
	public static final String DRILLS = resourceBundle
	.getString("drills");
	public static final String BUILDINGBLOCKS = resourceBundle
	.getString("building.blocks");
	public static final String PLAYBOOK_COLLAPSED_NODES = "playbook.collapsedNodes.";

	// Preference keys
	public static final String LAST_PLAY = "last.play.";
	public static final String LAST_PLAYBOOK = "last.playbook.";
	public static final String LAST_TEAM = "last.team.";
	public static final String LAST_SERIES = "last.series.";

	public static final String PROJECT_CHANGED = "ProjectChanged";
	public static final String RELOAD_STENCILS = "ReloadStencils";

	Sport sport;

	boolean dirty = false;
	File datafile = null;
	long datafileLastModified;
	private Date lastSyncUpload = new Date(0);
	private Date lastSyncDownload = new Date(0);
	int sortAscending = 1;
	int sortBy = SORT_BY_NAME;

	LabelSet teamSet = new LabelSet();
	LabelSet seriesSet = new LabelSet();
	LabelSet categorySet = new LabelSet();

	ArrayList<Play> plays = new ArrayList<Play>();

	private ArrayList<Playbook> playbooks = new ArrayList<Playbook>();

	/** UUIDs of deleted plays and playbooks */
	public ArrayList<String> deletions = new ArrayList<String>();

	HashMap<String, Play> playmap = new HashMap<String, Play>();

	private int fileVersion;
	private long fileWriteTime;

	private Date created = new Date();
	private Date modified = new Date();
	private String uuid = UUID.randomUUID().toString();

	private boolean runningOnServer = false;

	public ArrayList<FlexField> flexfields = new ArrayList<FlexField>();
	public Date flexfieldsModified = new Date(0);

	private DataTree datatree = new DataTree();

	// listen for any changes in the data tree and set the project as dirty
	private DataTreeChangedListener dirtyDataListener = new DataTreeChangedListener() {
		public void dataTreeChanged(DataTreeChangedEvent evt) {
			setDirty(true);
		}
	};

	/** positions for this project */
	public Positions positions = null;

	private SavedStencilManager savedStencilManager = null;

	public Project() {
		datatree.addListDataListener(dirtyDataListener);
	}

	/**
	 * Returns a blank project with no sport set (Sport.ZERO).
	 */
	public static Project createEmptyProject() {
		return createEmptyProjectForSport(Sport.ZERO);
	}

	/**
	 * Returns a blank project using sport.
	 */
	public static Project createEmptyProjectForSport(Sport sport) {
		Project p = new Project();
		p.sport = sport;
		switch (sport) {
		case FOOTBALL:
			p.categorySet.add(OFFENSE);
			p.categorySet.add(DEFENSE);
			p.categorySet.add(SPECIALTEAMS);
			p.teamSet.add(resourceBundle.getString("self"));
			p.seriesSet.add(resourceBundle.getString("base"));
			p.positions = p.getDefaultPositions();
			break;
		case SOCCER:
			p.categorySet.add(PLAYS);
			p.categorySet.add(DRILLS);
			p.teamSet.add(resourceBundle.getString("self"));
			p.seriesSet.add(resourceBundle.getString("base"));
			p.positions = p.getDefaultPositions();
			break;
		case HOCKEY:
		case LACROSSE:
		case VOLLEYBALL:
			p.teamSet.add(resourceBundle.getString("self"));
			p.seriesSet.add(resourceBundle.getString("base"));
			p.positions = p.getDefaultPositions();
			break;
		default:
			break;
		}
		p.getDatatree().putDataTree("plays");
		return p;
	}

	/**
	 * Returns a new Positions object appropriate for the project sport.
	 */
	public Positions getDefaultPositions() {
		Positions positions = null;
		switch (sport) {
		case SOCCER:
			positions = new SoccerPositions();
			break;
		case FOOTBALL:
			positions = new FootballPositions();
			break;
		case BASKETBALL:
			throw new IllegalArgumentException(MessageFormat.format(
					resourceBundle
					.getString("positions.not.supported.for.sport.0"),
					sport));
		case HOCKEY:
		case LACROSSE:
		case VOLLEYBALL:
			positions = new GenericPositions();
			break;
		default:
			throw new IllegalArgumentException(MessageFormat.format(
					resourceBundle
					.getString("positions.not.supported.for.sport.0"),
					sport));
		}
		ArrayList<Position> positionList = new ArrayList<Position>();
		for (Position fp : positions) {
			if (fp != null) {
				positionList.add(fp);
			}
		}
		Collections.sort(positionList, new PositionsComparator(
				PositionsComparator.Sort.Name, true));
		Collections.sort(positionList, new PositionsComparator(
				PositionsComparator.Sort.Unit, true));
		for (short i = 0; i < positionList.size(); i++) {
			positionList.get(i).setSort(i);
		}
		return positions;
	}

	/**
	 * Save the project to the filesystem.
	 */
	public void save(File file) throws Exception {
		// The project is first written to a temp file, so a failed write leaves the existing file
		// untouched until the delete and rename.
		File savefile = File.createTempFile("fdtemp", ".save", file.getAbsoluteFile().getParentFile());
		FileOutputStream fos = new FileOutputStream(savefile);
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(
				fos, 1024000));
		write(dos);
		dos.close();
		fos.close();

		// The results of delete and rename are not checked, and the backup copies whatever is at
		// the target path afterwards.
		file.delete();
		savefile.renameTo(file);
		backup(file);
		setDirty(false);
		backupFastLocker();
	}

	public static Project load(byte[] data) throws Exception {
		return load(new ByteArrayInputStream(data), null);
	}

	/**
	 * Load the project from the filesystem.
	 */
	public static Project load(File file) throws Exception {
		return load(new FileInputStream(file), file);
	}

	/**
	 * Load the project from the filesystem.
	 */
	public static Project load(InputStream is, File file) throws Exception {
		Project project = new Project();
		// The stream is closed in the finally block on both success and failure. Play references
		// are resolved only after every element has been read.
		DataInputStream dis = new DataInputStream(new BufferedInputStream(is,
				1024000));
		try {
			project.read(dis);
			project.resolvePlayRefs();

			project.datafile = file;
			if (file != null) {
				project.datafileLastModified = file.lastModified();
			}
			// Reading fires data tree changes that mark the project dirty, so the flag is cleared
			// at the end.
			project.dirty = false;
			return project;
		} finally {
			dis.close();
			is.close();
		}
	}

	// the warning about an unwritable backup location is shown only once per location
	private static String badBackupLocation = null;

	private static Project current;

	/**
	 * Backup file to the backup location.
	 * 
	 * @param file
	 */
	public void backup(File file) {
		File backupDir = getBackupLocationFile();
		String backupLocation = backupDir.getAbsolutePath();
		String backupName = file.getName() + "." + new Date().toString()
		+ ".bak";
		// Date.toString contains colons, which are replaced because they are not allowed in file
		// names on some platforms.
		backupName = backupName.replace(':', '.');
		File backupFile = new File(backupLocation, backupName);
		try {
			FileUtil.copy(file, backupFile);
		} catch (Exception e) {
			if (!backupLocation.equals(badBackupLocation)) {
				JOptionPane
				.showMessageDialog(
						FastDrawController.getUI().getFrame(),
						MessageFormat
						.format(
								resourceBundle.getString("the.backup.file.could.not.be.written.to.br.0.br.br.this.warning.will.only.be.displayed.once.for.this.backup.location"),
								backupLocation), Commons.getAppName(),
								JOptionPane.INFORMATION_MESSAGE);
			}
			badBackupLocation = backupLocation;
			return;
		}

		// here we delete old backups
		final String filePrefix = file.getName().replace(':', '.');
		final Preferences prefs = ProgramSettings.getPreferences();
		File[] files = backupDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(filePrefix) && name.endsWith(".bak");
			}
		});
		// Nothing is pruned until the backup count reaches backup.discardQty, which defaults to
		// 30.
		if (files.length < prefs.getInt("backup.discardQty", 30)) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			// sort most-recently-modified first
			public int compare(File file1, File file2) {
				// The comparator returns a sign rather than the long difference, so a cast to int
				// cannot overflow.
				long diff = file2.lastModified() - file1.lastModified();
				if (diff < 0)
					return -1;
				if (diff > 0)
					return 1;
				return 0;
			}
		});
		// keep the 30 most recent backups, plus all backups newer than the discard period
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1 * prefs.getInt("backup.discardDays", 30));
		long thirtyDaysAgo = cal.getTimeInMillis();
		// Indexes 0..29 are the newest 30 backups and are always kept; older entries are deleted
		// only if they are past the discard period.
		for (int i = 30; i < files.length; i++) {
			try {
				if (files[i].lastModified() < thirtyDaysAgo) {
					files[i].delete();
				}
			} catch (Exception e3) {
				// ignore
			}
		}
	}

	public static File getBackupLocationFile() {
		File backupDir = new File(getBackupLocationStr());
		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}
		return backupDir;
	}

	public static String getBackupLocationStr() {
		Preferences prefs = ProgramSettings.getPreferences();
		String backupLocation = prefs.get("backup.location", null);
		if (backupLocation == null || backupLocation.trim().length() == 0) {
			File backupDir = new File(getDefaultDataFolder(),
					resourceBundle.getString("local.backup"));
			backupLocation = backupDir.getAbsolutePath();
			prefs.put("backup.location", backupLocation);
		}
		return backupLocation;
	}

	
	/** 
	 * @return sport this project is for
	 */
	public Sport getSport() {
		return sport;
	}

	
	/** 
	 * change the sport for this project
	 * @param sport to set
	 */
	public void setSport(Sport sport) {
		this.sport = sport;
	}
	
	public String getName() {
		if (datafile != null) {
			return datafile.getName();
		} else {
			return resourceBundle.getString("untitled");
		}
	}

	public File getFile() {
		return datafile;
	}

	public long getFileLastModified() {
		return datafileLastModified;
	}

	/**
	 * Change the sort ordering of the plays (also causes them to be re-sorted).
	 */
	public void sortPlays(int sortBy, boolean sortAscending) {
		this.sortBy = sortBy;
		// The sign is stored as +1 or -1 and multiplied into every comparison.
		this.sortAscending = sortAscending ? 1 : -1;
		sortPlays();
		setDirty(true);
	}

	public void sortPlays() {
		Collections.sort(plays, new Comparator<Play>() {
			public int compare(Play p1, Play p2) {
				switch (sortBy) {
				case SORT_BY_NAME:
					return sortAscending
					* p1.getName().compareToIgnoreCase(p2.getName());
				case SORT_BY_CREATED:
					return sortAscending
					* p1.getCreated().compareTo(p2.getCreated());
				case SORT_BY_MODIFIED:
					return sortAscending
					* p1.getModified().compareTo(p2.getModified());
				case SORT_PLAYBOOK_MODE:
					// group by team, then series, then play name
					if (p1.getTeam() == p2.getTeam()
							&& p1.getSeries() == p2.getSeries()) {
						return sortAscending
						* p1.getName().compareToIgnoreCase(p2.getName());
					} else if (p1.getTeam() == p2.getTeam()) {
						return sortAscending
						* p1.getSeries().toString().compareToIgnoreCase(
								p2.getSeries().toString());
					} else {
						return sortAscending
						* p1.getTeam().toString().compareToIgnoreCase(
								p2.getTeam().toString());
					}
				}
				// An unknown sortBy value fails on the first comparison.
				throw new IllegalStateException();
			}
		});
	}

	public void newPlay() {
		Play play = Commons.getInstance(CourtEditorFactory.class).create(
				FastDrawController.getUI().getFrame(), null).getPlay();

		if (play != null) {
			addPlay(play);
			FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());
			FastDrawController.currentPlayLibrary().selectSeries(
					play.getSeries());
			FastDrawController.currentPlayLibrary().updateView();
			FastDrawController.currentPlayLibrary().setSelectedPlay(play);
		}
	}

	public void addPlay(Play play) {
		if (!plays.contains(play)) {
			plays.add(play);
			playmap.put(play.getUUID(), play);

			// if we're adding, we can't be deleting
			while (deletions.contains(play.getUUID())) {
				deletions.remove(play.getUUID());
			}
			if (!runningOnServer) {
				sortPlays();
			}
		}
	}

	/**
	 * Delete play, recording the deletion.
	 */
	public void deletePlay(Play play) {
		deletePlay(play, true);
	}

	/**
	 * Delete play from project.
	 * 
	 * @param play
	 *            to delete
	 * @param recordDeletion
	 *            when set to true, adds the play's UUID to the deletions list
	 */
	public void deletePlay(Play play, boolean recordDeletion) {
		plays.remove(play);
		playmap.remove(play.getUUID());
		// putDataTree is used here rather than getDataTree, so the "plays" subtree exists before
		// the removal.
		getDatatree().putDataTree("plays").removePermanently(play.getUUID());
		if (recordDeletion) {
			deletions.add(play.getUUID());
		}
		setDirty(true);
	}

	public void addPlaybook(Playbook playbook) {
		if (!playbooks.contains(playbook)) {
			// New playbooks go to the front of the list, and setCurrent() opens index 0.
			playbooks.add(0, playbook);
			playbook.setModified();
			// if we're adding, we can't be deleting
			while (deletions.contains(playbook.getUUID())) {
				deletions.remove(playbook.getUUID());
			}
		}
	}

	public void deletePlaybook(Playbook playbook) {
		deletePlaybook(playbook, true);
	}

	public void deletePlaybook(Playbook playbook, boolean recordDeletion) {
		playbooks.remove(playbook);
		// putDataTree creates the "playbooks" subtree when it is missing, so removal cannot hit a
		// null node.
		getDatatree().putDataTree("playbooks").removePermanently(
				playbook.getUUID());
		if (recordDeletion) {
			deletions.add(playbook.getUUID());
		}
		setDirty(true);
	}

	public Play getPlay(int index) {
		return plays.get(index);
	}

	public int getPlayCount() {
		return plays.size();
	}

	/**
	 * @return the current project
	 */
	public static Project getCurrent() {
		return Commons.getInstance(Project.class);
	}

	/**
	 * guice provider for the static current project
	 */
	public static Provider<Project> getStaticProjectProvider() {
		return new Provider<Project>() {
			public Project get() {
				// This returns the static field directly, so it is null until forceCurrent or
				// setCurrent runs.
				return current;
			}
		};
	}
	
	/**
	 * set a new value for current, without the full UI update of setCurrent
	 * @param current
	 */
	public static void forceCurrent(Project current) {
		Project.current = current;
		EventBus.publish(PROJECT_CHANGED, current);
		try {
			PrintStyle.projectChanged();
			FastDrawUI ui = Commons.getInstance(FastDrawController.class).getCurrentUI();
			// we only want to call this if the ui is fully loaded, if it is null it is not
			if (ui != null && ui.getPlayEditor() != null) {
				ui.getPlayEditor().fillFlexPanel();
			}
		} catch (Exception e) {
			//main GUI not up yet, or this is a non-GUI environment (like a test)
		}
	}

	/**
	 * publish the project changed event
	 */
	public static void publishProjectChangedEvent() {
		EventBus.publish(PROJECT_CHANGED, current);		
	}

	/**
	 * publish the RELOAD_STENCILS event
	 */
	public static void publishReloadStencilsEvent() {
		EventBus.publish(RELOAD_STENCILS, current);		
	}

	/**
	 * Set current project, and update all application UI classes accordingly.
	 */
	public static void setCurrent(Project current) {
		Project.current = current;
		publishProjectChangedEvent();
		// The tab is read before the editors are reset and shown again; 0, 1 and 2 are play
		// editor, playbook editor and preview, and any other value shows nothing.
		int mode = FastDrawController.currentToolbar().modeSelector
		.getSelectedTab();

		PrintStyle.projectChanged();
		FastDrawController.currentPlayEditor().fillFlexPanel();

		// tell the play and playbook libraries to rebuild, so that they
		// do not keep the old selected entry
		FastDrawController.currentPlayLibrary().updateStructure();
		FastDrawController.currentPlaybookLibrary().rebuild();

		FastDrawController.currentPrintOptions().notifyProjectChange();

		// set the current play and playbook to the first one available (if any)
		if (current != null && current.playbooks.size() > 0) {
			FastDrawController.currentPlaybookEditor().setCurrentPlaybook(
					current.playbooks.get(0));
		} else {
			FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
		}
		if (current != null && current.plays.size() > 0) {
			FastDrawController.currentPlayEditor().setCurrentPlay(
					current.plays.get(0));
		} else {
			FastDrawController.currentPlayEditor().setCurrentPlay(null);
		}

		switch (mode) {
		case 0:
			FastDrawController.getUI().showPlayEditor(true);
			break;
		case 1:
			FastDrawController.getUI().showPlaybookEditor(true);
			break;
		case 2:
			FastDrawController.getUI().showPreview(true);
			break;
		}
	}

	/**
	 * Copy the currently-open playbook, and rename it.
	 */
	public void copyPlaybook() {
		new PlaybookCopyDialog(Commons.getAppFrame(),
				FastDrawController.currentPlaybookEditor()
				.getCurrentPlaybook());
	}

	/**
	 * Add a new playbook.
	 */
	public void newPlaybook() {
		new PlaybookDialog(Commons.getAppFrame());
	}

	/**
	 * Add a new playbook using wizard.
	 */
	public void newPlaybookWizard() {
		new NewPlaybookWizard(Commons.getAppFrame());
	}

	/**
	 * Add a new Fast Chapter dialog.
	 */
	public void newFastChapter() {
		new FastChapterDialog(Commons.getAppFrame(),
				FastDrawController.currentPlaybookEditor()
				.getCurrentPlaybook(), null);
	}

	public Playbook getPlaybookByUUID(String uuid) {
		for (Playbook p : playbooks) {
			if (p.getUUID().equals(uuid)) {
				return p;
			}
		}
		return null;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		// The modified time is refreshed on every call, even when the flag does not change. The
		// title bar is updated only when the flag flips.
		modified = new Date();
		if (this.dirty != dirty) {
			this.dirty = dirty;
			FastDrawController fdController = Commons.getInstance(FastDrawController.class);
			if (fdController != null) {
				FastDrawUI ui = fdController.getCurrentUI();
				if (ui != null) {
					ui.updateTitleBar();
				}
			}
		}
	}

	public LabelSet getTeamSet() {
		return teamSet;
	}

	public LabelSet getSeriesSet() {
		return seriesSet;
	}

	public LabelSet getCategorySet() {
		return categorySet;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public Play getPlayByUUID(String uuid) {
		return playmap.get(uuid);
	}

	public Date getLastSyncDownload() {
		return lastSyncDownload;
	}

	public void setLastSyncDownload(Date lastSyncDownload) {
		this.lastSyncDownload = lastSyncDownload;
	}

	public Date getLastSyncUpload() {
		return lastSyncUpload;
	}

	public void setLastSyncUpload(Date lastSyncUpload) {
		this.lastSyncUpload = lastSyncUpload;
	}

	public DataTree getDatatree() {
		return datatree;
	}

	public void setDatatree(DataTree datatree) {
		this.datatree = datatree;
	}

	public int getFileVersion() {
		return fileVersion;
	}

	public long getFileWriteTime() {
		return fileWriteTime;
	}

	public Date getFlexfieldsModified() {
		return flexfieldsModified;
	}

	public int getSortAscending() {
		return sortAscending;
	}

	public int getSortBy() {
		return sortBy;
	}

	public void setFileVersion(int fileVersion) {
		this.fileVersion = fileVersion;
	}

	public void setFileWriteTime(long fileWriteTime) {
		this.fileWriteTime = fileWriteTime;
	}

	public void setFlexfieldsModified(Date flexfieldsModified) {
		this.flexfieldsModified = flexfieldsModified;
	}

	public void setSortAscending(int sortAscending) {
		this.sortAscending = sortAscending;
	}

	public void setSortBy(int sortBy) {
		this.sortBy = sortBy;
	}

	public ArrayList<FlexField> getFlexfields() {
		return flexfields;
	}

	/**
	 * Store playbooks and meta data into the data tree before writing.
	 */
	public void flushData(boolean runningOnServer) {
		savePlaybooks(runningOnServer);
		saveMetaData(runningOnServer);
	}

	public byte[] write(boolean full) throws IOException {
		byte []data = null;
		DataOutputStream dos = null;
		try {
			final int CHUNKLENTH = 1024;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(CHUNKLENTH * 1000);
			dos = new DataOutputStream(baos);
			write(dos, full);
			data = baos.toByteArray();
		} finally {
			// If creating the stream failed, dos would still be null here.
			dos.close();
		}
		return data;
	}

	/**
	 * Write the full project.
	 */
	public void write(DataOutputStream dos) throws IOException {
		write(dos, true);
	}

	/**
	 * Write the project.
	 * 
	 * @param full write everything, otherwise only data marked for archive
	 * @return true if anything was written, false if nothing was written (no changes)
	 */
	public boolean write(DataOutputStream dos, boolean full) throws IOException {
		// Header layout: a 10-byte magic, the int version, then the fixed project fields. read()
		// consumes them in the same order, so any field added, removed or reordered here must be
		// mirrored there and CURRENT_VERSION raised.
		fileWriteTime = System.currentTimeMillis();
		fileVersion = Project.CURRENT_VERSION;

		//===write header

		dos.write("FastDraw\n\0".getBytes());
		dos.writeInt(fileVersion);

		//===write project data

		dos.writeUTF(uuid);
		dos.writeLong(fileWriteTime);
		dos.writeLong(created.getTime());
		dos.writeLong(modified.getTime());
		dos.writeLong(lastSyncDownload.getTime());
		dos.writeLong(lastSyncUpload.getTime());
		dos.writeLong(flexfieldsModified.getTime());
		dos.writeLong(0); //field1
		dos.writeByte(0); //bool1
		dos.writeByte(0); //bool2
		dos.writeByte(0); //bool3
		dos.writeByte(0); //field4
		dos.writeByte(0); //field5
		dos.writeByte(0); //field6
		dos.writeByte(0); //field7
        dos.writeByte(sport.ordinal());
		dos.writeInt(sortAscending);
		dos.writeInt(sortBy);
		dos.writeUTF(""); //gone string1
		dos.writeUTF(""); //gone string2

		
		
		/*  
		 * *******************************************************
		 * Now we can finally write the data.
		 * *******************************************************
		 */
		int count = 0;
		// Playbooks and label sets are pushed into the data tree before it is written, so the data
		// tree element carries them; plays are written as separate elements after it.
		flushData(runningOnServer);

		// write data tree
		dos.writeByte(DATATYPE_DATATREE);
		dos.writeBoolean(true);
		if (full) {
			datatree.write(dos);
			count++;
		} else {
			DataTree changeTree = new DataTree();
			changeTree.copyFromArchive(datatree);
			changeTree.write(dos);
			count += changeTree.size();
		}

		// write plays
		for (Play p : plays) {
			if (full || p.isArchive()) {
				dos.writeByte(DATATYPE_PLAY);
				// A full write stores each play's own archive flag; a partial write only includes
				// archived plays and stores false for them.
				dos.writeBoolean(full ? p.isArchive() : false);
				p.write(dos, this);
				count++;
			}
		}

		// write deletions list
		dos.writeByte(DATATYPE_DELETIONS);
		dos.writeBoolean(true);
		dos.writeInt(deletions.size());
		for (String uuid : deletions) {
			dos.writeUTF(uuid);
		}
		count += deletions.size();

		// In a full write the data tree always counts as one, so a full write always returns true.
		return count > 0; // dirty data <--> data to write
	}

	/**
	 * Read a project from a byte[]
	 */
	public void read(byte []data) throws IOException {
		final ByteArrayInputStream bais = new ByteArrayInputStream(data);
		final DataInputStream dis = new DataInputStream(bais);
		try {
			read(dis);
		} finally {
			IOUtils.closeQuietly(dis);
		}
	}
	
	/**
	 * Read a project from an input stream.
	 */
	public void read(DataInputStream dis) throws IOException {
		BasketballCourt oldHalf = new NBACourt()
		.configure(true, false, false, false, true, false, false, false);
		BasketballCourt oldFull = new NBACourt()
		.configure(false, false, true, false, true, false, false, false);

		byte[] header = new byte[10];

		// Reads exactly the 10 header bytes written by write(); a leading '<' marks a file this
		// format cannot read.
		dis.read(header);
		if (header[0] == '<') {
			throw new IOException(
			"This file cannot be read with the current version of FastDraw.");
		}

		fileVersion = dis.readInt();
		// Newer files are refused rather than misread, because later versions may add fields this
		// reader does not know.
		if (fileVersion > Project.CURRENT_VERSION) {
			throw new IOException(
			"This file cannot be read with the current version of FastDraw.");
		}

		//===read project data

		uuid = dis.readUTF();
		fileWriteTime = dis.readLong();
		created = new Date(dis.readLong());
		modified = new Date(dis.readLong());
		lastSyncDownload = new Date(dis.readLong());
		lastSyncUpload = new Date(dis.readLong());
		flexfieldsModified = new Date(dis.readLong());
		dis.readLong(); //field1
		dis.readByte(); //bool1
		dis.readByte(); //bool2
		dis.readByte(); //bool3
		dis.readByte(); //field4
		dis.readByte(); //field5
		dis.readByte(); //field6
		dis.readByte(); //field7
		
		// files without a sport are treated as basketball
		sport = Sport.getByIndex(dis.readByte());
		// ZERO is stored by projects created without a sport.
		if (sport == Sport.ZERO) {
			sport = Sport.BASKETBALL;
		}
		SportModule module = SportFeatureSelector.getModuleForSport(sport);

		sortAscending = dis.readInt();
		sortBy = dis.readInt();


		// basketball files older than version 4 store the half and full court names
		if (fileVersion < 4 && sport == Sport.BASKETBALL) {
			try {
				String courtName = dis.readUTF();
				// snip package name
				courtName = courtName.substring(courtName.lastIndexOf('.') + 1);
				if (courtName.startsWith("NBA")) {
					oldHalf = new NBACourt();
				} else if (courtName.startsWith("WNBA")) {
					oldHalf = new WNBACourt();
				} else if (courtName.startsWith("FIBA")) {
					oldHalf = new FIBAOldCourt();
				} else if (courtName.startsWith("NCAAMen")) {
					oldHalf = new NCAAMensCourt();
				} else if (courtName.startsWith("NCAA")) {
					oldHalf = new NCAAWomensCourt();
				} else if (courtName.startsWith("HighSchool")) {
					oldHalf = new HighSchoolCourt();
				}
				oldHalf.configure(true, false, false, false, true, false,
						false, false);
			} catch (CancelledException e) {
				throw e;
			} catch (Exception e) {
				new UnhandledExceptionHandler().uncaughtException(e);
			}
	
			try {
				String courtName = dis.readUTF();
				// snip package name
				courtName = courtName.substring(courtName.lastIndexOf('.') + 1);
				if (courtName.startsWith("NBA")) {
					oldFull = new NBACourt();
				} else if (courtName.startsWith("WNBA")) {
					oldFull = new WNBACourt();
				} else if (courtName.startsWith("FIBA")) {
					oldFull = new FIBAOldCourt();
				} else if (courtName.startsWith("NCAAMen")) {
					oldFull = new NCAAMensCourt();
				} else if (courtName.startsWith("NCAA")) {
					oldFull = new NCAAWomensCourt();
				} else if (courtName.startsWith("HighSchool")) {
					oldFull = new HighSchoolCourt();
				}
				oldFull.configure(false, false, true, false, true, false, false,
						false);
			} catch (CancelledException e) {
				throw e;
			} catch (Exception e) {
				new UnhandledExceptionHandler().uncaughtException(e);
			}
		}
		dis.readUTF(); //gone string1
		dis.readUTF(); //gone string2

		boolean loadedOldMetaData = false;
		boolean loadedOldPlaybooks = false;
		// Elements repeat until the stream reports no bytes left; each starts with a type byte and
		// an archive flag. Unknown type bytes are not skipped, so any payload they carry would be
		// read as the next element header.
		while (dis.available() > 0) {
			byte elementType = dis.readByte();
			boolean archive = dis.readBoolean();
			switch (elementType) {

			// read in the data tree, will flush the old data
			case DATATYPE_DATATREE:
				// This replaces the tree created in the constructor, so the dirty listener has to
				// be attached again. The meta data is rebuilt from the new tree.
				datatree = DataTree.read(dis);
				datatree.addListDataListener(dirtyDataListener);
				loadMetaData();
				break;

				// old-format playbooks
			case DATATYPE_PLAYBOOK2:
				loadedOldPlaybooks = true;
				Playbook playbook2 = new Playbook(this);
				playbook2.setUUID(dis.readUTF());
				playbook2.setTitle(dis.readUTF());
				playbook2.setCreated(new Date(dis.readLong()));
				playbook2.setModified(new Date(dis.readLong()));
				playbook2.setSeason(dis.readInt());
				// if season is not set, we set it to 2008
				if (playbook2.getSeason() < 2002) {
					playbook2.setSeason(2008);
				}
				playbook2.setArchive(archive);
				int nchapters2 = dis.readInt();
				for (int i = 0; i < nchapters2; i++) {
					String title = dis.readUTF();
					PlaybookChapter ch = new PlaybookChapter(title, playbook2);
					byte chapterType = dis.readByte();
					// A plain chapter with DATATYPE_CHAPTER carries its plays; fast and auto
					// chapters carry team and series UUIDs and replace the chapter. Any other type
					// byte leaves an empty plain chapter.
					if (chapterType == DATATYPE_FASTCHAPTER) {
						ch = new FastChapter(playbook2, title, teamSet
								.getByUUID(dis.readUTF()), seriesSet
								.getByUUID(dis.readUTF()), dis.readInt(),
								dis.readInt());
					} else if (chapterType == DATATYPE_AUTOCHAPTER) {
						ch = new FastChapter(playbook2, title, teamSet
								.getByUUID(dis.readUTF()), seriesSet
								.getByUUID(dis.readUTF()), dis.readInt(), 0);
					} else if (chapterType == DATATYPE_CHAPTER) {
						ch.setOpened(dis.readByte() == 1);
						PlaybookSection sec = new PlaybookSection(ch);
						ch.add(sec);
						int nplays = dis.readInt();
						for (int j = 0; j < nplays; j++) {
							String uuid = dis.readUTF();
							// Plays may not be read yet, so a placeholder holds the UUID until
							// resolvePlayRefs() swaps it in.
							Play p = new PlayRef(this, uuid);
							sec.add(p);
						}
					}
					playbook2.add(ch);
				}
				playbooks.add(playbook2);
				break;

				// old meta data loading
			case DATATYPE_TEAM:
				loadedOldMetaData = true;
				teamSet.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0, 0));
				// The two longs after each old label are read and discarded.
				dis.readLong();
				dis.readLong();
				break;

			case DATATYPE_SERIES:
				loadedOldMetaData = true;
				seriesSet
				.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0, 0));
				dis.readLong();
				dis.readLong();
				break;

			case DATATYPE_CATEGORY:
				loadedOldMetaData = true;
				categorySet.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0,
						0));
				dis.readLong();
				dis.readLong();
				break;

			case DATATYPE_FLEXFIELD:
				loadedOldMetaData = true;
				// Arguments are evaluated left to right, so the stream order is label, width,
				// slot, then visible; order is taken from the current list position.
				flexfields.add(new FlexField(dis.readUTF(), dis.readInt(), dis
						.readInt(), flexfields.size(), dis.readBoolean()));
				break;
				// end old meta data loading	

			// read in the plays
			case DATATYPE_PLAY:
				Play play = Play.read(dis, this, module, oldHalf, oldFull);
				play.setArchive(archive);
				plays.add(play);
				playmap.put(play.getUUID(), play);
				break;

				// oldest playbook format
			case DATATYPE_PLAYBOOK:
				loadedOldPlaybooks = true;
				Playbook playbook = new Playbook(this);
				playbook.setUUID(dis.readUTF());
				playbook.setTitle(dis.readUTF());
				playbook.setCreated(new Date(dis.readLong()));
				playbook.setModified(new Date(dis.readLong()));
				playbook.setArchive(archive);

				int nchapters = dis.readInt();
				for (int i = 0; i < nchapters; i++) {
					String title = dis.readUTF();
					PlaybookChapter ch = new PlaybookChapter(title, playbook);
					ch.setOpened(dis.readByte() == 1);
					playbook.add(ch);
					PlaybookSection sec = new PlaybookSection(ch);
					ch.add(sec);
					int nplays = dis.readInt();
					for (int j = 0; j < nplays; j++) {
						String uuid = dis.readUTF();
						Play p = new PlayRef(this, uuid);
						sec.add(p);
					}
				}
				// if this was before the cutoff, set season to 2008
				// else, set it to the current season they are in
				if (playbook.getCreated().before(Play.cutoff)) {
					playbook.setSeason(2008);
				} else {
					playbook.setSeason(SeasonComboBox.getCurrentSeason());
				}
				playbooks.add(playbook);
				break;


			case DATATYPE_DELETIONS:
				int num = dis.readInt();
				for (int i = 0; i < num; i++) {
					deletions.add(dis.readUTF());
				}
				break;
			}
		}
		// renumber the team and series order
		int i = 0;
		teamSet.sort();
		for (LabelSet.Label s : teamSet) {
			s.setOrder(i++);
		}
		i = 0;
		seriesSet.sort();
		for (LabelSet.Label s : seriesSet) {
			s.setOrder(i++);
		}

		// we need to remove Templates (old) from the team list (and correct any old blocks)
		if (sport == Sport.BASKETBALL && fileVersion < 4) {
			// old building blocks were stored with the team "Templates"
			for (Play p : plays) {
				// Any failure here, such as no "Templates" team, is ignored.
				p.setBuildingBlock("Templates".equals(p.getTeam().toString()));
			}
			try {
				getTeamSet().getByText("Templates").setText(resourceBundle.getString("building.blocks"));
				getTeamSet().sort();
			} catch (Exception e) {
				// cannot find Templates, we'll ignore
			}
		}

		// save the old stuff back into the data tree now
		if (runningOnServer) {
			if (loadedOldMetaData) {
				saveMetaData(runningOnServer);
			}
			if (loadedOldPlaybooks) {
				savePlaybooks(runningOnServer);
			}
		} else {
			loadPositions();
		}
	}

	public void loadPositions() {
		if (sport == Sport.FOOTBALL) {
			positions = new FootballPositions(datatree
					.getByteArray("positions.list"));
		} else if (sport == Sport.SOCCER) {
			positions = new SoccerPositions(datatree
					.getByteArray("positions.list"));
		} else if (sport != Sport.BASKETBALL) {
			positions = new GenericPositions(datatree
					.getByteArray("positions.list"));
		}
	}

	/**
	 * provide resolution -- linkage to map up uuid with plays, and set playRefs
	 */
	public void resolvePlayRefs() {
		// make sure every play is in the uuid map
		for (Play play : plays) {
			if (playmap.get(play.getUUID()) == null) {
				playmap.put(play.getUUID(), play);
			}
		}

		for (Playbook book : playbooks) {
			for (PlaybookChapter chapter : book) {
				if (chapter instanceof FastChapter) {
					continue; // fast chapters contain no real reference, they're just a pointer to teams / series
				}
				for (PlaybookSection section : chapter.getSections()) {
					// The loop walks backwards so that removing an entry does not shift the
					// indexes still to be visited.
					for (int i = section.size() - 1; i >= 0; i--) {
						Play play = section.get(i);
						if (play instanceof PlayRef) {
							Play p = playmap.get(play.getUUID());
							if (p != null) {
								section.set(i, p);
							} else {
								// references to deleted plays are removed here
								section.remove(i);
							}
						}
					}
				}
			}
		}
	}

	public boolean isRunningOnServer() {
		return runningOnServer;
	}

	public void setRunningOnServer(boolean runningOnServer) {
		this.runningOnServer = runningOnServer;
	}

	public void markAllToArchive(boolean b) {
		for (Play p : plays) {
			p.setArchive(b);
		}
		datatree.markAllToArchive(b);
	}

	//
	// Statics
	//

	static private File defaultDataFolder = null;
	private static File oldDefaultDataFolder = null;

	/**
	 * Returns the per-sport data folder. When it is first created, recent files
	 * of the current sport lying in the old data folder are moved into it.
	 */
	public static File getDefaultDataFolder() {
		if (defaultDataFolder == null) {
			// On Mac the home directory comes from install4j; elsewhere it comes from user.home.
			oldDefaultDataFolder = new File(MessageFormat
					.format(resourceBundle.getString("0.fastdraw.files"), (System
							.getProperty("os.name").startsWith("Mac") ? Util
									.getUserHome() : System.getProperty("user.home"))));
			defaultDataFolder = new File(oldDefaultDataFolder, SportModule
					.getCurrent().getSport().getDescription());

		}
		if (!defaultDataFolder.exists()) {
			Preferences prefs = ProgramSettings.getPreferences();

			// create the folder, and flush to hard drive
			defaultDataFolder.mkdirs();
			if (defaultDataFolder.exists()) {
				try {
					StringBuffer newRecentFiles = new StringBuffer();
					String[] files = RecentFiles.getRecentFiles(prefs);
					for (String filename : files) {
						if (filename.length() != 0) {
							File orig = new File(filename);
							if (orig.exists()) {
								try {
									// Each recent file is fully loaded only to check its sport;
									// unreadable files and files of other sports are dropped from
									// the list.
									Project check = Project.load(orig);
									if (check.getSport() != SportModule.getCurrent()
											.getSport()) {
										// files of other sports are dropped from the list
										continue;
									}
								} catch (Exception ex) {
									continue;
								}

								String baseName = orig.getName();
								int dot = baseName.lastIndexOf(".");
								String stem = dot >= 0 ? baseName.substring(0, dot) : baseName;
								File move = new File(defaultDataFolder, baseName);
								int suffix = 1;
								// Name clashes get a _1, _2 and so on suffix with ".fdb". For
								// example "a.fdb" becomes "a_1.fdb".
								while (move.exists()) {
									move = new File(defaultDataFolder, stem
											+ '_' + (suffix++) + ".fdb");
								}

								// Only files sitting directly in the old folder are moved; others
								// keep their path in the list.
								if (orig.getParentFile().equals(oldDefaultDataFolder)
										&& com.wellarel.fastdraw.updater.FileUtil.move(orig, move)) {
									// moved out of the old data folder
									newRecentFiles.append(move.getCanonicalPath())
									.append('\n');
								} else {
									// it is not in the old data folder, we don't touch it
									newRecentFiles.append(filename).append('\n');
								}
							}
						}
					}
					prefs.put(RecentFiles.getRecentFilesKey(), newRecentFiles
							.toString());
				} catch (Exception e) {
					new UnhandledExceptionHandler().uncaughtException(e);
				}
				// flush the recent files list to disk
				try {
					prefs.flush();
				} catch (Exception unused) {
				}
			}
		}

		return defaultDataFolder;
	}

	public void loadPlaybooks(boolean buildTree) {
		loadPlaybooks();
		if (buildTree) {
			Preferences prefs = ProgramSettings.getPreferences();
			FastDrawController.currentPlaybookLibrary().rebuild(
					prefs
					.get(PLAYBOOK_COLLAPSED_NODES
							+ getCurrent().getUUID(), ""));
		}
	}

	public void loadPlaybooks() {
		DataTree playbooksTree = getDatatree().putDataTree("playbooks");
		for (Object o : playbooksTree) {
			if (o instanceof DataTree) {
				DataTree pbDataTree = (DataTree) o;
				playbooks.add(new Playbook(this, pbDataTree));
			}
		}
	}

	public void sortPlaybooks() {
		Collections.sort(playbooks);
	}

	public void savePlaybooks(boolean runningOnServer) {
		if (!runningOnServer) {
			String collapsedNodes = FastDrawController.currentPlaybookLibrary()
			.storeTree();
			Preferences prefs = ProgramSettings.getPreferences();
			prefs.put(PLAYBOOK_COLLAPSED_NODES + getCurrent().getUUID(),
					collapsedNodes);
			try {
				prefs.flush();
			} catch (Exception e) {
				// we ignore errors here
			}
		}
		DataTree playbooksTree = getDatatree().putDataTree("playbooks");
		// Playbooks are stored into the tree in reverse list order.
		for (int i = playbooks.size() - 1; i >= 0; i--) {
			Playbook playbook = playbooks.get(i);
			playbook.save(playbooksTree.putDataTree(playbook.getUUID()));
		}
	}

	// ========================> meta data load/save <========================
	private void loadMetaData() {
		for (Object o : getDatatree().putDataTree("teams")) {
			if (o instanceof DataTree) {
				DataTree data = (DataTree) o;
				teamSet
				.add(new LabelSet.Label(data.getName(), data.getString(
						"text", "team"), data.getInteger("order", 0),
						data.getLong("lastModified", 0L)));
			}
		}

		for (Object o : getDatatree().putDataTree("series")) {
			if (o instanceof DataTree) {
				DataTree data = (DataTree) o;
				seriesSet.add(new LabelSet.Label(data.getName(), data.getString(
						"text", "series"), data.getInteger("order", 0),
						data.getLong("lastModified", 0L)));
			}
		}

		for (Object o : getDatatree().putDataTree("categories")) {
			if (o instanceof DataTree) {
				DataTree data = (DataTree) o;
				categorySet.add(new LabelSet.Label(data.getName(), data
						.getString("text", "category"), data.getInteger(
								"order", 0), data.getLong("lastModified", 0L)));
			}
		}

		for (Object o : getDatatree().putDataTree("flexfields")) {
			if (o instanceof DataTree) {
				DataTree data = (DataTree) o;
				flexfields.add(new FlexField(data.getString("label", "field"),
						data.getInteger("width", 25), data.getInteger("slot",
								0), data.getInteger("order", 0), data
								.getBoolean("visible", true)));
			}
		}

		teamSet.sort();
		seriesSet.sort();
		categorySet.sort();
		Collections.sort(flexfields);
	}

	private void saveMetaData(boolean runningOnServer) {
		// Each label subtree is dropped and rebuilt, so entries removed from a set do not linger
		// in the tree.
		getDatatree().removePermanently("teams");
		DataTree teams = getDatatree().putDataTree("teams");
		for (LabelSet.Label label : teamSet) {
			DataTree d = teams.putDataTree(label.getUUID());
			d.put("text", label.getText());
			d.put("order", label.getOrder());
			d.put("lastModified", label.getLastModified());
		}

		getDatatree().removePermanently("series");
		DataTree series = getDatatree().putDataTree("series");
		for (LabelSet.Label label : seriesSet) {
			DataTree d = series.putDataTree(label.getUUID());
			d.put("text", label.getText());
			d.put("order", label.getOrder());
			d.put("lastModified", label.getLastModified());
		}

		getDatatree().removePermanently("categories");
		DataTree categories = getDatatree().putDataTree("categories");
		for (LabelSet.Label label : categorySet) {
			DataTree d = categories.putDataTree(label.getUUID());
			d.put("text", label.getText());
			d.put("order", label.getOrder());
			d.put("lastModified", label.getLastModified());
		}

		getDatatree().removePermanently("flexfields");
		DataTree ff = getDatatree().putDataTree("flexfields");
		for (FlexField f : flexfields) {
			// Flex fields are keyed by slot, so two fields sharing a slot collapse into one node.
			DataTree d = ff.putDataTree(String.valueOf(f.slot));
			d.put("label", f.label);
			d.put("width", f.width);
			d.put("slot", f.slot);
			d.put("order", f.order);
			d.put("visible", f.visible);
		}
	}

	public void setAllPlaysChecked(boolean b) {
		for (Play p : plays) {
			p.checked = b;
		}
	}

	public int getCheckedPlayCount() {
		int count = 0;
		for (Play p : plays)
			if (p.checked)
				count++;
		return count;
	}

	public boolean arePlaysChecked() {
		for (Play p : plays) {
			if (p.checked)
				return true;
		}
		return false;
	}

	public List<Playbook> getPlaybooks() {
		return Collections.unmodifiableList(playbooks);
	}

	public List<Play> getPlays() {
		return plays;
	}

	public ArrayList<String> getDeletions() {
		return deletions;
	}

	public List<Play> getCheckedPlays() {
		ArrayList<Play> checked = new ArrayList<Play>();
		for (Play p : plays)
			if (p.checked)
				checked.add(p);
		return checked;
	}

	/**
	 * Delegates to the current play library.
	 */
	public boolean isBuildingBlock() {
		if (FastDrawController.currentPlayLibrary() != null) {
			return FastDrawController.currentPlayLibrary().isBuildingBlock();
		}
		return false;
	}

	public void backupFastLocker() {
		/*
		 *  Get the local copy of the fastLocker backup info for this project
		 */
		FastLockerFileInfo fastLockerFileInfo = FastLockerDialog
		.getCurrentFastLockerFileInfo(getUUID());
		if (fastLockerFileInfo == null) {
			// No backup information found, so this project must never have been backed up
			return;
		}

		/*
		 *  Has the backup period passed since the last backup?
		 *  one day is the default
		 */
		int backupDays = ProgramSettings.getPreferences().getInt(
				"backup.fastlocker.period", 1);
		// A period of zero is treated as one day.
		if (backupDays == 0) {
			backupDays = 1;
		}

		int daysPast = getDaysPastFromToday(fastLockerFileInfo.getLastUpdate());

		if (daysPast >= backupDays) {
			/*
			 *  get user confirmation to back up the file now
			 */

			String message = String.format(resourceBundle
					.getString("fastlocker.reminder"), daysPast);

			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI()
					.getFrame(), message, resourceBundle.getString("fastlocker"),
					JOptionPane.YES_NO_OPTION)) {
				doFastLockerSave();
			}

		}

	}

	/**
	 * Get the number of days past from today (whole numbers only). No time, just days.
	 * 
	 * @param thePast
	 * @return
	 */
	private int getDaysPastFromToday(Date thePast) {
		Calendar thePastDay = Calendar.getInstance();
		thePastDay.setTime(thePast);

		Calendar today = Calendar.getInstance();

		int daysPast = 0;

		// Within the same year, the count is the difference in calendar days, so 23:59 to 00:01 is
		// one day. Across years it uses whole 24-hour spans.
		if (thePastDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			// same year: difference of the day numbers
			daysPast = today.get(Calendar.DAY_OF_YEAR) - thePastDay.get(Calendar.DAY_OF_YEAR);
		} else {
			// crossing years: time difference in millis per day
			daysPast = (int) ((today.getTimeInMillis() - thePastDay
					.getTimeInMillis()) / (24 * 60 * 60 * 1000));

		}

		return daysPast;
	}

	/*
	 * Return a byte array representing the current project.
	 */
	public byte[] makeProjectCopyByteArray() throws IOException {
		final int CHUNKLENTH = 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(CHUNKLENTH * 1000);
		DataOutputStream dos = new DataOutputStream(baos);
		write(dos, true);
		byte[] copyByteArray = baos.toByteArray();
		return copyByteArray;
	}

	/**
	 * Make reloadProject the current project and refresh the UI, keeping the
	 * session state.
	 * 
	 * @param reloadProject
	 *            project to make current
	 */
	public void reloadProject(Project reloadProject) {
		// keep the session state of the old project
		if (current != null) {
			FastDrawGUI.getInstance().flushSessionState();
		}
		// The reloaded project is marked dirty and its deletions are discarded. Setting null first
		// makes the libraries drop their old selection.
		reloadProject.dirty = true;
		reloadProject.deletions.clear();
		setCurrent(null);
		setCurrent(reloadProject);
		getCurrent().loadPlaybooks(true);
		try {
			FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(
					false);
			FastDrawController.currentPlayLibrary().updateStructure();
			FastDrawController.currentPlayLibrary().selectFirstVisiblePlay();
			FastDrawController.getUI().updateTitleBar();
			FastDrawController.currentPrintOptions().notifyProjectChange();
			FastDrawGUI.getInstance().restoreSessionState();
		} finally {
			// The empty-filter prompt is always switched back on, even if the refresh fails.
			FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(
					true);
		}
	}

	/**
	 * Open the FastLocker save dialog, showing errors if necessary.
	 * 
	 * @return true if it was saved to FastLocker
	 */
	public static boolean doFastLockerSave() {
		return new FastDrawLockerDialog(Project.getCurrent()).showSaveDialog();
	}

	/**
	 * Open the FastLocker load dialog, showing errors if necessary.
	 * 
	 * @return true if the local model was changed and should be saved
	 */
	public static boolean doFastLockerLoad() {
		return new FastDrawLockerDialog(Project.getCurrent()).showLoadDialog();
	}

	/**
	 * This will collect the leaf nodes in tree rooted in dataTree name.
	 * 
	 * @param treeName to get the nodes for
	 */
	public Collection<Object> getDataTreeNodes(String treeName) {
		DataTree dataTree = getDatatree().getDataTree(treeName);
		Collection<Object> nodes = null;
		if (dataTree != null) {
			nodes = dataTree.allValues();
		}
		// This returns null when the named subtree does not exist.
		return nodes;
	}

}
