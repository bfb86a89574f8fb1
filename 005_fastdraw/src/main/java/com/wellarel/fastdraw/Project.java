/*
 * Keeps one FastDraw project in memory (plays, playbooks, team/series/category label sets, flex
 * fields, recorded deletions and a DataTree of further data) and reads and writes it as a tagged
 * binary stream through DataInputStream and DataOutputStream. Loading runs read and then
 * resolvePlayRefs, which swaps PlayRef placeholders in playbooks for the real plays. Before each
 * write, flushData copies playbooks and label/flex-field metadata into the DataTree. After a read,
 * loadMetaData rebuilds the label sets from that tree, while playbooks come back only through
 * loadPlaybooks. Saving writes to a temp file, moves it over the target, then makes a timestamped
 * backup and prunes old ones. A static current project is published on the EventBus and drives UI
 * refreshes through FastDrawController.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeChangedEvent;
import com.wellarel.commons.datatree.DataTreeChangedListener;
import com.wellarel.commons.dictionary.ProductLevel;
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
import com.wellarel.fastdraw.position.VolleyballPositions;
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
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.bushe.swing.event.EventBus;

public class Project implements DataTreeNodes {

	/**
	 * Localized strings; the static label constants below read from it during class
	 * initialization, so a missing bundle or key makes the class fail to load.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	
	/**
	 * Supplies owner data for new projects and for legacy files, and gates loading: readOwner
	 * throws IOException when canLoad returns false. projectLoaded runs last in the stream load,
	 * after play references are resolved; by default it does nothing.
	 */
	public interface LicenseAdaptor {
		ProductLevel getProductLevel();
		String getSalesforceId();
		boolean canLoad(ProductLevel pl, String sfid);
		default void projectLoaded(Project p){}
	}

	/**
	 * Every write stamps CURRENT_VERSION; read accepts any version up to it plus
	 * CONVERSION_VERSION (7), which is read with the legacy owner fields like pre-6 files. For
	 * example, 5 and 7 load and 8 is rejected.
	 */
	public static final int CURRENT_VERSION = 6;
	public static final int CONVERSION_VERSION = 7;

	/**
	 * Values for sortBy; the play comparator throws IllegalStateException for any other value.
	 */
	public static final int SORT_BY_NAME = 1;
	public static final int SORT_BY_CREATED = 2;
	public static final int SORT_BY_MODIFIED = 3;
	public static final int SORT_PLAYBOOK_MODE = 4;

	// Serialized data
	public static final byte DATATYPE_PLAY = 1;
	/**
	 * Each element after the header starts with one of these tag bytes followed by a boolean
	 * archive flag. write emits only DATATREE, PLAY and DELETIONS; the rest are read for older
	 * files. A tag matching no case in read has its payload left unconsumed.
	 */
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
	public static final byte DATATYPE_OWNER = 14;
	
	/**
	 * Seeded into categorySet for new football projects.
	 */
	public static final String OFFENSE = resourceBundle.getString("offense");
	public static final String DEFENSE = resourceBundle.getString("defense");
	public static final String SPECIALTEAMS = resourceBundle.getString("special.teams");
	public static final String DEFAULT_DB = resourceBundle.getString("master.fdb");
	
	/**
	 * Seeded into categorySet for new soccer projects (PLAYS, DRILLS).
	 */
	public static final String PLAYS = resourceBundle.getString("plays");
	public static final String DRILLS = resourceBundle.getString("drills");
	public static final String BUILDINGBLOCKS = resourceBundle.getString("building.blocks");

	/**
	 * Preference key prefix; the project UUID is appended, and the value holds the playbook
	 * library's collapsed-node state saved by savePlaybooks and restored by loadPlaybooks(true).
	 */
	public static final String PLAYBOOK_COLLAPSED_NODES = "playbook.collapsedNodes.";

	public static final String LAST_PLAY = "last.play.";
	public static final String LAST_PLAYBOOK = "last.playbook.";
	public static final String LAST_TEAM = "last.team.";
	public static final String LAST_SERIES = "last.series.";

	/**
	 * EventBus topic names; both are published with the static current project as payload.
	 */
	public static final String PROJECT_CHANGED = "ProjectChanged";
	public static final String RELOAD_STENCILS= "ReloadStencils";
	
	private Sport sport;

	/**
	 * Cleared after save and load; setDirty refreshes the title bar only when it changes. archive
	 * turns true whenever dirty goes from false to true and is written as byte 1 or -1.
	 */
	boolean dirty = false;
	boolean archive = false;

	File datafile = null;
	long datafileLastModified; // allows us to detect changes on disk
	/**
	 * Sync timestamps start at epoch 0 and are written and read as longs in the header.
	 */
	private Date lastSyncUpload = new Date(0);
	private Date lastSyncDownload = new Date(0);

	/**
	 * Used as a multiplier in the play comparator, so it holds +1 or -1; its initial value is the
	 * constant SORT_BY_NAME, which equals 1.
	 */
	int sortAscending = SORT_BY_NAME;
	int sortBy = SORT_BY_NAME;

	/**
	 * read sorts teamSet and seriesSet and renumbers their order from 0; saveMetaData stores all
	 * three sets in the DataTree keyed by label UUID.
	 */
	LabelSet teamSet = new LabelSet();
	LabelSet seriesSet = new LabelSet();
	LabelSet categorySet = new LabelSet();

	// This arrangement will all for custom sorting of the plays
	// by uuid, which will be needed if we ever have to support a 
	// playbook view of the team library
	ArrayList<Play> plays = new ArrayList<>();
	
	/**
	 * Exposed only as an unmodifiable view; loadPlaybooks rebuilds it from the "playbooks" tree
	 * node.
	 */
	private ArrayList<Playbook> playbooks = new ArrayList<>();
	
	/**
	 * UUIDs of deleted plays and playbooks, written in both full and partial writes; re-adding an
	 * item with the same UUID removes it here, and reloadProject clears the set.
	 */
	private Set<String> deletions = new HashSet<>();
	// private index of plays by uuid
	HashMap<String, Play> playmap = new HashMap<>();

	/**
	 * Set from the header by read, then overwritten on every write with CURRENT_VERSION and the
	 * current time.
	 */
	private int fileVersion;

	private long fileWriteTime;
	private Date created = new Date();
	private Date modified = new Date();
	/**
	 * Random for each new Project and replaced by read; it keys the collapsed-node preference and
	 * the FastLocker lookup.
	 */
	private String uuid = UUID.randomUUID().toString();
	/**
	 * Stays TRIAL until taken from the LicenseAdaptor or from an owner record in the stream.
	 */
	private ProductLevel productLevel = ProductLevel.TRIAL;
	private String salesforceId = null;

	/**
	 * When true, addPlay skips sorting, savePlaybooks skips UI preference storage, and read
	 * rewrites old-format metadata and playbooks into the tree instead of loading positions.
	 */
	private boolean runningOnServer = false;
	
	/**
	 * Derived in setSport, so sport should be assigned only through setSport to keep the two in
	 * step.
	 */
	private SportModule sportModule = null;

	/**
	 * Saved under "flexfields" with one child node per slot, so two fields with the same slot
	 * share one node and the later one's values win.
	 */
	public ArrayList<FlexField> flexfields = new ArrayList<FlexField>();
	public Date flexfieldsModified = new Date(0);

	/**
	 * The constructor and read attach dirtyDataListener, so any change to the tree marks the
	 * project dirty.
	 */
	private DataTree datatree = new DataTree();
	
	private DataTreeChangedListener dirtyDataListener = new DataTreeChangedListener(){
		@Override
		public void dataTreeChanged(DataTreeChangedEvent evt) {
			setDirty(true);
		}
		
	};
	/**
	 * Stays null for basketball and Sport.ZERO, which getDefaultPositions and loadPositions do not
	 * cover.
	 */
	public Positions positions = null;

	private SavedStencilManager savedStencilManager = null;
	
	/**
	 * Attaches the dirty listener to the initial tree; read replaces the tree and attaches the
	 * listener again.
	 */
	public Project() {
		datatree.addListDataListener(dirtyDataListener);
	}

	/**
	 * Sport.ZERO matches no seeding case, so the project gets no labels or positions, only the
	 * "plays" tree node.
	 */
	public static Project createEmptyProject(LicenseAdaptor licenseAdaptor) {
		return createEmptyProjectForSport(Sport.ZERO, licenseAdaptor);
	}

	/**
	 * Football falls through into the hockey/lacrosse/volleyball branch, so a football project
	 * gets Offense, Defense and Special teams categories plus the "self" team, the "base" series
	 * and FootballPositions. Basketball gets no labels.
	 */
	public static Project createEmptyProjectForSport(Sport sport, LicenseAdaptor licenseAdaptor) {
		Project p = new Project();
		p.setSport(sport);
		p.productLevel = licenseAdaptor.getProductLevel();
		p.salesforceId = licenseAdaptor.getSalesforceId();

		switch (sport) {
		case BASKETBALL:
			break;
		case FOOTBALL:
			p.categorySet.add(OFFENSE);
			p.categorySet.add(DEFENSE);
			p.categorySet.add(SPECIALTEAMS);
			//no break by design
		case HOCKEY:
		case LACROSSE:
		case VOLLEYBALL:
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
		case ZERO:
			break;
		default:
			break;
		}
		// Makes sure the "plays" node exists; deletePlay later removes per-play entries from it by
		// UUID.
		p.datatree.putDataTree("plays");
		return p;
	}

	/**
	 * Throws IllegalArgumentException for basketball and ZERO, which is why project creation calls
	 * it only for the listed sports.
	 */
	public Positions getDefaultPositions(){
		Positions positions = null;
		switch (sport){
		case FOOTBALL:
			positions = new FootballPositions();
			break;
		case HOCKEY:
		case LACROSSE:
			positions = new GenericPositions();
			break;
		case SOCCER:
			positions = new SoccerPositions();
			break;
		case VOLLEYBALL:
			positions = new VolleyballPositions();
			break;
		default:
			throw new IllegalArgumentException(MessageFormat.format(resourceBundle.getString("positions.not.supported.for.sport.0"), sport));
		}

		// Skips nulls, then sorts by name and then by unit. Collections.sort is stable, so
		// positions sharing a unit keep name order; for example, C and QB in one unit stay C
		// before QB and get consecutive sort values from the index loop.
		if (!positions.isOrderPreSet()) {
			ArrayList<Position> positionList = new ArrayList<>();
			for (Position fp : positions) {
				if (fp != null) {
					positionList.add(fp);
				}
			}
			Collections.sort(positionList, new PositionsComparator(PositionsComparator.Sort.Name, true));
			Collections.sort(positionList, new PositionsComparator(PositionsComparator.Sort.Unit, true));
			for (short i = 0; i < positionList.size(); i++) {
				positionList.get(i).setSort(i);
			}
		}
		return positions;
	}

	/**
	 * Writing into a temp file first means a failed write leaves the existing file untouched.
	 * Files.move without options fails when the target exists, hence the delete before it. The
	 * backup copies the just-saved file. datafile is not changed here.
	 */
	public void save(File file, boolean doFastLocker) throws Exception  {
		File savefile = File.createTempFile("fdtemp", ".save");
		FileOutputStream fos = new FileOutputStream(savefile);
		// 1,024,000-byte buffer; both streams are closed before the move so all bytes reach the
		// temp file.
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos, 1024000));
		write(dos);
		dos.close();
		fos.close();
		file.delete();
		Files.move(savefile.toPath(), file.toPath());
		backup(file);
		setDirty(false);
		if (doFastLocker) {
			backupFastLocker();
		}
	}

	/**
	 * With no file, datafile stays null and getName reports "untitled".
	 */
	public static Project load(byte[] data, LicenseAdaptor licenseAdaptor) throws IOException {
		return load(new ByteArrayInputStream(data), null, licenseAdaptor);
	}

	public static Project load(File file, LicenseAdaptor licenseAdaptor) throws IOException {
		return load(new FileInputStream(file), file, licenseAdaptor);
	}

	/**
	 * Order matters: refs are resolved only after every play has been read, and dirty is assigned
	 * directly rather than through setDirty, which would overwrite the modified date just read
	 * from the stream. read may itself dirty the tree on the server path.
	 */
	private static Project load(InputStream is, File file, LicenseAdaptor licenseAdaptor) throws IOException {
		Project project = new Project();
		try (BufferedInputStream bis = new BufferedInputStream(is, 1024000)) {
			try (DataInputStream dis = new DataInputStream(bis)) {
				project.read(dis, licenseAdaptor);
				project.resolvePlayRefs();
				project.datafile = file;
				if (file != null) {
					project.datafileLastModified = file.lastModified();
				}
				project.dirty = false;
				licenseAdaptor.projectLoaded(project);
			}
		}
		finally {
			is.close();
		}

		return project;
	}

	/**
	 * Remembers the last backup directory that failed, so the warning dialog appears once per
	 * location while the program runs.
	 */
	private static String badBackupLocation = null;

	/**
	 * The backup name is the file name, a dot, Date.toString() and ".bak". Colons are replaced
	 * because Date.toString() has an hh:mm:ss time, which becomes hh.mm.ss.
	 */
	public void backup(File file) {
		File backupDir = getBackupLocationFile();
		String backupLocation = backupDir.getAbsolutePath();

		String backupName = file.getName() + "." + new Date().toString() + ".bak";
		backupName = backupName.replace(':', '.');
		File backupFile = new File(backupLocation, backupName);

		try {
			FileUtil.copy(file, backupFile);
		} catch (Exception e) {
			if (!backupLocation.equals(badBackupLocation)) {
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("the.backup.file.could.not.be.written.to.br.0.br.br.this.warning.will.only.be.displayed.once.for.this.backup.location"), backupLocation),
						Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			}
			badBackupLocation = backupLocation;
			return;
		}

		// Limit backup to discardQty Files
		final String filePrefix = file.getName().replace(':', '.');

		Preferences prefs = ProgramSettings.getPreferences();

		// Picks this file's backups by name prefix and the ".bak" suffix.
		File[] files = backupDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(filePrefix) && name.endsWith(".bak");
			}
		});

		// Don't clean out files if we're below the max quantity
		if (files.length < prefs.getInt("backup.discardQty", 30)) {
			return;
		}
		// Newest first: o2 minus o1 yields a positive result when o2 is newer.
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File o1, File o2) {
				long diff = o2.lastModified() - o1.lastModified();
				if (diff < 0) {
					return -1;
				} else if (diff > 0) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		// Cutoff is now minus backup.discardDays days (default 30).
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1 * prefs.getInt("backup.discardDays", 30));
		long thirtyDaysAgo = cal.getTimeInMillis();
		// The newest discardQty backups are always kept; beyond them, only files older than the
		// cutoff are deleted. For example, with 30 kept and 35 found, the 5 oldest go only if each
		// is older than the cutoff.
		for (int i = prefs.getInt("backup.discardQty", 30); i < files.length; i++) {
			try {
				if (files[i].lastModified() < thirtyDaysAgo) {
					files[i].delete();
				}
			} catch (Exception e) {
				// Try the next file
			}
		}
	}

	/**
	 * Creates the directory when it is missing; the result of mkdirs is not checked.
	 */
	public static File getBackupLocationFile() {
		File backupDir = new File(Project.getBackupLocationStr());
		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}
		return backupDir;
	}

	/**
	 * A missing or blank "backup.location" preference falls back to a localized subfolder of the
	 * default data folder, and that path is stored back, so later calls reuse it.
	 */
	public static String getBackupLocationStr() {
		Preferences prefs = ProgramSettings.getPreferences();
		String backupLocation = prefs.get("backup.location", null);
		if (backupLocation == null || backupLocation.trim().length() == 0) {
			File backupDir = new File(Project.getDefaultDataFolder(), resourceBundle.getString("local.backup"));
			backupLocation = backupDir.getAbsolutePath();
			prefs.put("backup.location", backupLocation);
		}
		return backupLocation;
	}

	public Sport getSport() {
		return sport;
	}

	/**
	 * Keeps sportModule in step with sport via SportFeatureSelector.
	 */
	public void setSport(Sport sport) {
		this.sport = sport;
		this.sportModule = SportFeatureSelector.getModuleForSport(this.sport);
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
	 * Turns the boolean into the +1/-1 multiplier, re-sorts and marks the project dirty.
	 */
	public void sortPlays(int sortBy, boolean sortAscending) {
		this.sortBy = sortBy;
		this.sortAscending = sortAscending ? 1 : -1;
		sortPlays();
		setDirty(true);
	}

	/**
	 * Each result is multiplied by sortAscending, so -1 reverses the order. In playbook mode,
	 * plays compare by upper-cased team, then series, then name. For example, teams "A" and "a"
	 * with series "X" and "Y" compare by series, X before Y when ascending.
	 */
	public void sortPlays() {
		Collections.sort(plays, new Comparator<Play>() {

			@Override
			public int compare(Play p1, Play p2) {
				switch (sortBy) {
				case SORT_BY_NAME:
					return sortAscending * p1.getName().compareToIgnoreCase(p2.getName());
				case SORT_BY_CREATED:
					return sortAscending * p1.getCreated().compareTo(p2.getCreated());
				case SORT_BY_MODIFIED:
					return sortAscending * p1.getModified().compareTo(p2.getModified());
				case SORT_PLAYBOOK_MODE:
					String team1 = p1.getTeam().toString().toUpperCase();
					String team2 = p2.getTeam().toString().toUpperCase();
					String series1 = p1.getSeries().toString().toUpperCase();
					String series2 = p2.getSeries().toString().toUpperCase();
					if (team1.equals(team2) && series1.equals(series2)) {
						return sortAscending * p1.getName().compareToIgnoreCase(p2.getName());
					}
					if (team1.equals(team2)) {
						return sortAscending * series1.compareTo(series2);
					}
					return sortAscending * team1.compareTo(team2);
				default:
					throw new IllegalStateException();
				}
			}

		});
	}

	/**
	 * The court editor dialog comes from the injected factory; a null play means nothing was
	 * created. After adding, the library filters to the play's team and series so the new play is
	 * visible before it is selected.
	 */
	public void newPlay() {
		Play play = Commons.getInstance(CourtEditorFactory.class).create(FastDrawController.getUI().getFrame(), null, null, true).getPlay();
		if (play != null) {
			addPlay(play);
			FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());
			FastDrawController.currentPlayLibrary().selectSeries(play.getSeries());
			FastDrawController.currentPlayLibrary().updateView();
			FastDrawController.currentPlayLibrary().setSelectedPlay(play);
		}
	}

	/**
	 * Ignores a play already in the list. Re-adding clears any recorded deletion of its UUID.
	 * Every add re-sorts the whole list on the desktop.
	 */
	public void addPlay(Play play) {
		if (!plays.contains(play)) {
			plays.add(play);
			playmap.put(play.getUUID(), play);

			while (deletions.contains(play.getUUID())) {
				deletions.remove(play.getUUID());
			}

			// Don't sort plays when running on server
			if (!runningOnServer) {
				sortPlays();
			}
		}
	}

	public void deletePlay(Play play) {
		deletePlay(play, true);
	}
	
	/**
	 * Removes the play from the list, the UUID map and the "plays" tree node. With recordDeletion
	 * its UUID joins deletions, which every write includes.
	 */
	public void deletePlay(Play play, boolean recordDeletion) {
		plays.remove(play);
		playmap.remove(play.getUUID());
		datatree.putDataTree("plays").removePermanently(play.getUUID());
		
		if (recordDeletion) {
			deletions.add(play.getUUID());
		}
		setDirty(true);
	}

	/**
	 * Duplicates are ignored. Adding stamps the playbook's modified time and clears any recorded
	 * deletion, but does not mark the project dirty.
	 */
	public void addPlaybook(Playbook playbook, boolean addToBeginning) {
		if (!playbooks.contains(playbook)) {
			if (addToBeginning) {
				playbooks.add(0, playbook);
			} else {
				playbooks.add(playbook);
			}
			playbook.setModified();
			while (deletions.contains(playbook.getUUID())) {
				deletions.remove(playbook.getUUID());
			}
		}
	}

	public void deletePlaybook(Playbook playbook) {
		deletePlaybook(playbook, true);
	}
	
	/**
	 * Removes the playbook and its tree node, records the deletion when asked, and marks the
	 * project dirty.
	 */
	public void deletePlaybook(Playbook playbook, boolean recordDeletion) {
		playbooks.remove(playbook);
		// putDataTree creates the "playbooks" node when it is missing, so removal cannot hit a null
		// node.
		datatree.putDataTree("playbooks").removePermanently(playbook.getUUID());
		if (recordDeletion) {
			deletions.add(playbook.getUUID());
		}
		
		setDirty(true);
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to getPlayCount() - 1.
	 */
	public Play getPlay(int index) {
		return plays.get(index);
	}

	public int getPlayCount() {
		return plays.size();
	}

	/**
	 * Goes through the injector in Commons, while the static field current is what the provider
	 * and publish methods read.
	 */
	public static Project getCurrent() {
		return Commons.getInstance(Project.class);
	}
	
	/**
	 * The provider reads the static field on each get(), so it sees later setCurrent or
	 * forceCurrent calls.
	 */
	public static  Provider<Project> getStaticProjectProvider(){
		return new Provider<Project>(){
			@Override
			public Project get() {
				return current;
			}
		};
	}
	
	private static Project current;
	
	/**
	 * Sets and publishes like setCurrent, but the UI refresh is best-effort: any exception is
	 * swallowed, and no library, editor selection or view switch is touched.
	 */
	public static void forceCurrent(Project current) {
		Project.current = current;
		EventBus.publish(PROJECT_CHANGED, current);
		try {
			PrintStyle.projectChanged();
			FastDrawUI fastDraw = Commons.getInstance(FastDrawController.class).getCurrentUI();
			if (fastDraw != null && fastDraw.getPlayEditor() != null){
				fastDraw.getPlayEditor().fillFlexPanel();
			}
		}
		catch (Exception e) {
			// ignore
		}
	}
	
	public static void publishProjectChangedEvent(){
		EventBus.publish(PROJECT_CHANGED, current);
	}
	
	public static void publishReloadStencilsEvent(){
		EventBus.publish(RELOAD_STENCILS, current);
	}

	/**
	 * The toolbar tab is read before views are refreshed so the same view can be shown again
	 * afterwards. null is accepted and selects no playbook and no play. Tab 0 shows the play
	 * editor, 1 the playbook editor and 2 the preview; other values switch nothing.
	 */
	public static void setCurrent(Project current) {
		Project.current = current;
		publishProjectChangedEvent();

		int mode = FastDrawController.currentToolbar().modeSelector.getSelectedTab();

		PrintStyle.projectChanged();
		FastDrawController.currentPlayEditor().fillFlexPanel();
		FastDrawController.currentPlayLibrary().updateStructure();
		FastDrawController.currentPlaybookLibrary().rebuild();

		FastDrawController.currentPrintOptions().notifyProjectChange();
		if (current == null || current.playbooks.size() == 0) {
			FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
		}
		else {
			FastDrawController.currentPlaybookEditor().setCurrentPlaybook(current.playbooks.get(0));
		}
		if (current == null || current.plays.size() == 0) {
			FastDrawController.currentPlayEditor().setCurrentPlay(null);
		}
		else {
			FastDrawController.currentPlayEditor().setCurrentPlay(current.plays.get(0));
		}

		switch (mode){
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
	 * These actions each construct a dialog over the application frame and keep no reference to
	 * it.
	 */
	public void copyPlaybook(){
		new PlaybookCopyDialog(Commons.getAppFrame(), FastDrawController.currentPlaybookEditor().getCurrentPlaybook());
	}
	
	public void newPlaybook() {
		new PlaybookDialog(Commons.getAppFrame());
	}
	
	public void newPlaybookWizard(){
		new NewPlaybookWizard(Commons.getAppFrame());
	}

	public void newFastChapter() {
		new FastChapterDialog(Commons.getAppFrame(), FastDrawController.currentPlaybookEditor().getCurrentPlaybook(), null);
	}
	
	/**
	 * Linear search; returns null when no playbook has that UUID.
	 */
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

	/**
	 * modified is refreshed on every call, even when the flag does not change, including the
	 * setDirty(false) after save. archive is raised only on the change to dirty and is never
	 * lowered here.
	 */
	public void setDirty(boolean dirty) {
		modified = new Date();
		if (this.dirty != dirty) {
			this.dirty = dirty;
			FastDrawController fdController = Commons.getInstance(FastDrawController.class);
			if (fdController != null){
				FastDrawUI ui = fdController.getCurrentUI();
				if (ui != null) {
					ui.updateTitleBar();
				}
			}
			if (dirty) {
				archive = true;
			}
		}
	}

	public boolean hasArchive() {
		return archive;
	}

	/**
	 * setDirty(true) can set archive again, so the final assignment runs after it to leave archive
	 * false in every case.
	 */
	public void clearArchive() {
		if (archive) {
			markAllToArchive(false);
			setDirty(true);
		}
		archive = false;
	}

	/**
	 * True when there are no playbooks and either no plays, or one empty play with exactly one
	 * team and one series label. For example, a new soccer project holding one blank play counts
	 * as empty.
	 */
	public boolean isEmpty() {
		return (plays.isEmpty() || 
				((plays.size() == 1) && plays.get(0).isEmpty() && (seriesSet.size() == 1) && (teamSet.size() == 1))) &&
				playbooks.isEmpty();
	}
	
	
	/**
	 * The label-set getters return the live sets, not copies.
	 */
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

	/**
	 * Backed by playmap, which holds only plays added through addPlay, read or resolvePlayRefs.
	 */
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
	 * write calls this first, so the tree carries the current playbooks and metadata before it is
	 * serialized.
	 */
	public void flushData(boolean runningOnServer) {
		savePlaybooks(runningOnServer);
		saveMetaData(runningOnServer);
	}

	/**
	 * Serializes into memory; the 1,024,000-byte starting capacity grows as needed.
	 */
	public byte[] write(boolean full) throws IOException {
		byte[] data = null;
		DataOutputStream dos = null;
		try {
			int CHUNKLENTH = 1024;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(CHUNKLENTH * 1000);
			dos = new DataOutputStream(baos);
			write(dos, full);
			data = baos.toByteArray();
		}
		finally {
			dos.close();
		}
		return data;
	}

	public void write(DataOutputStream dos) throws IOException {
		write(dos, true);
	}

	/**
	 * Header order: 10-byte magic, version, UUID, six timestamps (write time, created, modified,
	 * sync download, sync upload, flex fields), one zero long, six zero bytes, archive byte, sport
	 * ordinal, two sort ints, product ordinal, owner id. read consumes the same order.
	 */
	public boolean write(DataOutputStream dos, boolean full) throws IOException {
		boolean changed = false;
		fileWriteTime = System.currentTimeMillis();
		fileVersion = CURRENT_VERSION;
		dos.write("FastDraw\n\0".getBytes());
		dos.writeInt(fileVersion);
		dos.writeUTF(uuid);
		dos.writeLong(fileWriteTime);
		dos.writeLong(created.getTime());
		dos.writeLong(modified.getTime());
		dos.writeLong(lastSyncDownload.getTime());
		dos.writeLong(lastSyncUpload.getTime());
		dos.writeLong(flexfieldsModified.getTime());
		dos.writeLong(0);
		dos.writeByte(0);
		dos.writeByte(0);
		dos.writeByte(0);
		dos.writeByte(0);
		dos.writeByte(0);
		dos.writeByte(0);
		dos.writeByte(archive ? 1 : -1);
		dos.writeByte(sport.ordinal());
		dos.writeInt(sortAscending);
		dos.writeInt(sortBy);
		dos.writeByte(productLevel.ordinal());
		dos.writeUTF(salesforceId);
		
		int count = 0;

		// Copies playbooks and metadata into the tree before it is written.
		flushData(this.runningOnServer);
		// A full write stores the whole tree and counts 1. A partial write stores a tree built
		// only from the archived entries and counts its size.
		dos.writeByte(DATATYPE_DATATREE);
		dos.writeBoolean(true);
		if (full) {
			datatree.write(dos);
			count++;
		}
		else {
			DataTree changeTree = new DataTree();
			changeTree.copyFromArchive(datatree);
			changeTree.write(dos);
			count += changeTree.size();
		}
		// Full writes include every play with its real archive flag. Partial writes include only
		// archived plays, each with the flag false.
		for (Play p : plays) {
			if (full || p.isArchive()) {
				dos.writeByte(DATATYPE_PLAY);
				dos.writeBoolean(full ? p.isArchive() : false);
				p.write(dos, this);
				count++;
			}
		}
		// Deletions are written in both modes, so removals are not lost in partial output.
		dos.writeByte(DATATYPE_DELETIONS);
		dos.writeBoolean(true);
		dos.writeInt(deletions.size());
		for (String uuid : deletions) {
			dos.writeUTF(uuid);
		}
		count += deletions.size();

		// A full write always counts at least the tree, so it returns true. A partial write with
		// an empty change tree, no archived plays and no deletions returns false.
		changed = count > 0;
		return changed;
	}
	
	/**
	 * Closes the stream quietly even when read throws.
	 */
	public void read(byte[] data, LicenseAdaptor licenseAdaptor) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			read(dis, licenseAdaptor);
		}
		finally {
			IOUtils.closeQuietly(dis);
		}
	}
	
	/**
	 * The two default courts are handed to Play.read for old basketball plays, and may be replaced
	 * below from court names in pre-4 files.
	 */
	public void read(DataInputStream dis, LicenseAdaptor licenseAdaptor) throws IOException {
		boolean loadedOldPlaybooks;

		BasketballCourt oldHalf = new NBACourt().configure(true, false, false, false, true, false, false, false);		
		BasketballCourt oldFull = new NBACourt().configure(false, false, true, false, true, false, false, false);

		byte[] header = new byte[10];
		dis.read(header);
		// A '<' first byte marks a text file that this binary reader rejects.
		if (header[0] == '<') {
			throw new IOException("This file cannot be read with the current version of FastDraw.");
		}
		fileVersion = dis.readInt();
		if (fileVersion > CURRENT_VERSION && fileVersion != CONVERSION_VERSION) {
			throw new IOException("This file cannot be read with the current version of FastDraw.");
		}
		uuid = dis.readUTF();
		fileWriteTime = dis.readLong();
		created = new Date(dis.readLong());
		modified = new Date(dis.readLong());
		lastSyncDownload = new Date(dis.readLong());
		lastSyncUpload = new Date(dis.readLong());
		flexfieldsModified = new Date(dis.readLong());
		dis.readLong();
		dis.readByte();
		dis.readByte();
		dis.readByte();
		dis.readByte();
		dis.readByte();
		dis.readByte();
		// Any byte other than -1 counts as archived, matching write's 1 / -1 encoding.
		archive = (dis.readByte() != -1);
		setSport(Sport.getByIndex(dis.readByte()));
		// Projects stored with Sport.ZERO load as basketball.
		if (sport == Sport.ZERO) {
			//default to BASKETBALL
			setSport(Sport.BASKETBALL);
		}
		sortAscending = dis.readInt();
		sortBy = dis.readInt();
		// Pre-4 basketball files hold two court class names, one for the half court and one for
		// the full court. The text after the last '.' is prefix-matched. "NCAAMen" is tested
		// before "NCAA" so men's courts aren't taken as women's. An unmatched name keeps the NBA
		// default.
		if (fileVersion < 4 && sport == Sport.BASKETBALL) {
			try {
				String courtName = dis.readUTF();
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
				oldHalf.configure(true, false, false, false, true, false, false, false);
			} 
			catch (CancelledException e) {
				throw e;
			} 
			catch (Exception e) {
				new UnhandledExceptionHandler().uncaughtException(e);
			}
			try {
				String courtName = dis.readUTF();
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
				oldFull.configure(false, false, true, false, true, false, false, false);
			} 
			catch (CancelledException e) {
				throw e;
			} 
			catch (Exception e) {
				new UnhandledExceptionHandler().uncaughtException(e);
			}
		}
		
		//Read legacy license information for files before CURRENT_VERSION or at CONVERSION_VERSION
		if (fileVersion < CURRENT_VERSION || fileVersion == CONVERSION_VERSION) {
			// Two legacy owner strings are discarded, and ownership comes from the adaptor with no
			// canLoad check.
			dis.readUTF();
			dis.readUTF();

			productLevel = licenseAdaptor.getProductLevel();
			salesforceId = licenseAdaptor.getSalesforceId();
		}
		else {
			readOwner(dis, licenseAdaptor);
		}

		loadedOldPlaybooks = false;
		// False indicates that we have not yet loaded old metadata 
		boolean loadedOldMetaData = false; 
		// Reads elements until the stream reports no bytes left; each one is a tag byte and an
		// archive boolean, and this local archive shadows the field.
		while (dis.available() > 0) {
			byte elementType = dis.readByte();
			boolean archive = dis.readBoolean();
			switch (elementType) {
			case DATATYPE_PLAY:
				// Plays are indexed by UUID here; playbook refs to them are resolved after loading
				// by resolvePlayRefs.
				Play play = Play.read(dis, this, sportModule, oldHalf, oldFull);
				play.setArchive(archive);
				plays.add(play);
				playmap.put(play.getUUID(), play);
				break;
			case DATATYPE_OWNER:
				readOwner(dis, licenseAdaptor);
				break;
			// Each old chapter becomes one section of PlayRef placeholders. Playbooks created
			// before Play.cutoff get a fixed season; later ones get the current season.
			case DATATYPE_PLAYBOOK:
				/* Load of old data file with playbook separate from datatree */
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
				if (playbook.getCreated().before(Play.cutoff)) {
					playbook.setSeason(2008);
				} else {
					playbook.setSeason(SeasonComboBox.getCurrentSeason());
				}
				playbooks.add(playbook);
				break;
			case DATATYPE_TEAM:
				// old team metadata
				loadedOldMetaData = true;
				// Arguments are evaluated left to right, so the first string is the label UUID and
				// the second its text.
				teamSet.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0, 0));
				// discard the two stored dates
				dis.readLong();
				dis.readLong();
				break;
			case DATATYPE_CATEGORY:
				loadedOldMetaData = true;
				categorySet.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0, 0));
				// discard the two stored dates
				dis.readLong();
				dis.readLong();
				break;
			case DATATYPE_SERIES:
				loadedOldMetaData = true;
				seriesSet.add(new LabelSet.Label(dis.readUTF(), dis.readUTF(), 0, 0));
				// discard the two stored dates
				dis.readLong();
				dis.readLong();
				break;
			case DATATYPE_FLEXFIELD:
				loadedOldMetaData = true;
				// The order value is the list size at that moment, so fields are numbered 0, 1, 2
				// in stream order.
				flexfields.add(new FlexField(dis.readUTF(), dis.readInt(), dis.readInt(), flexfields.size(), dis.readBoolean()));
				break;
			case DATATYPE_DELETIONS:
				int num = dis.readInt();
				for (int i = 0; i < num; i++) {
					deletions.add(dis.readUTF());
				}
				break;
			case DATATYPE_PLAYBOOK2:
				loadedOldPlaybooks = true;
				Playbook playbook2 = new Playbook(this);
				playbook2.setUUID(dis.readUTF());
				playbook2.setTitle(dis.readUTF());
				playbook2.setCreated(new Date(dis.readLong()));
				playbook2.setModified(new Date(dis.readLong()));
				playbook2.setSeason(dis.readInt());
				// A stored season below 2002 is replaced with the same fixed season used for old
				// playbooks.
				if (playbook2.getSeason() < 2002) {
					playbook2.setSeason(2008);
				}
				playbook2.setArchive(archive);
				int nchapters2 = dis.readInt();
				for (int i = 0; i < nchapters2; i++) {
					String title = dis.readUTF();
					PlaybookChapter ch = new PlaybookChapter(title, playbook2);
					byte chapterType = dis.readByte();
					// Fast and auto chapters look up their team and series by UUID in the label
					// sets, so those labels must already be loaded; an auto chapter reads one int
					// and passes 0 for the other. A chapter type matching none of the three reads
					// no more bytes and is added as an empty plain chapter.
					if (chapterType == DATATYPE_FASTCHAPTER) {
						ch = new FastChapter(playbook2, title, teamSet.getByUUID(dis.readUTF()), seriesSet.getByUUID(dis.readUTF()), dis.readInt(), dis.readInt());
					} else if (chapterType == DATATYPE_AUTOCHAPTER) {
						ch = new FastChapter(playbook2, title, teamSet.getByUUID(dis.readUTF()), seriesSet.getByUUID(dis.readUTF()), dis.readInt(), 0);
					} else if (chapterType == DATATYPE_CHAPTER) {
						ch.setOpened(dis.readByte() == 1);
						PlaybookSection sec = new PlaybookSection(ch);
						ch.add(sec);
						int nplays = dis.readInt();
						for (int j = 0; j < nplays; j++) {
							String uuid = dis.readUTF();
							Play p = new PlayRef(this, uuid);
							sec.add(p);
						}
					}
					playbook2.add(ch);
				}
				playbooks.add(playbook2);
				break;
			case DATATYPE_DATATREE:
				// The new tree replaces the constructor's tree, so the dirty listener must be
				// attached again. loadMetaData adds to the label sets rather than replacing them;
				// playbooks stay in the tree until loadPlaybooks runs.
				datatree = DataTree.read(dis);
				datatree.addListDataListener(dirtyDataListener);
				// new format, load it
				loadMetaData();
				break;
			}
		}
		// After sorting, teams and then series get order values 0, 1, 2 and so on; categories are
		// not renumbered.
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

		// Convert building blocks
		if (sport == Sport.BASKETBALL && fileVersion < 4) {
			for (Play p : plays) {
				p.setBuildingBlock("Templates".equals(p.getTeam().toString()));
			}
			try {
				getTeamSet().getByText("Templates").setText(resourceBundle.getString("building.blocks"));
				getTeamSet().sort();
			} catch (Exception e) {
				// ignore it
			}
		}

		// On the server, old-format metadata and playbooks are written into the tree so later
		// writes carry them in the new form; the desktop loads positions instead.
		if (runningOnServer) {
			if (loadedOldMetaData){
				saveMetaData(this.runningOnServer);
			}
			if (loadedOldPlaybooks){
				savePlaybooks(this.runningOnServer);
			}
		}
		else {
			loadPositions();
		}
	}

	/**
	 * Reads the owner's product level and id, then rejects the file with IOException when the
	 * adaptor refuses that pair.
	 */
	private void readOwner(DataInputStream dis, LicenseAdaptor licenseAdaptor) throws IOException {
		productLevel = ProductLevel.getByIndex(dis.readByte());
		salesforceId = dis.readUTF();

		if (!licenseAdaptor.canLoad(productLevel, salesforceId)) {
			throw new IOException("Cannot open this FastDraw Project with current license");
		}
	}

	public void setSalesforceId(String salesforceId) {
		this.salesforceId = salesforceId;
	}

	/**
	 * Decodes positions from the "positions.list" byte array for each sport; basketball keeps
	 * whatever positions already holds.
	 */
	public void loadPositions() {
		if (sport == Sport.FOOTBALL) {
			positions = new FootballPositions(datatree.getByteArray("positions.list"));
		}
		else if (sport == Sport.SOCCER) {
			positions = new SoccerPositions(datatree.getByteArray("positions.list"));
		}
		else if (sport == Sport.VOLLEYBALL){
			positions = new VolleyballPositions(datatree.getByteArray("positions.list"));
		}
		else if (sport != Sport.BASKETBALL){ 
			positions = new GenericPositions(datatree.getByteArray("positions.list"));
		}
	}

	/**
	 * First adds any play missing from playmap. Then each PlayRef in non-fast chapters is swapped
	 * for the real play with its UUID, or removed when none exists. Walking each section backwards
	 * keeps removals from shifting entries not yet visited.
	 */
	public void resolvePlayRefs() {
		for (Play play : plays) {
			if (playmap.get(play.getUUID()) == null) {
				playmap.put(play.getUUID(), play);
			}
		}
		for (Playbook book : playbooks) {
			for (PlaybookChapter chapter : book) {
				if (chapter instanceof FastChapter) {
					continue;
				}
				for (PlaybookSection section : chapter.getSections()) {
					for (int i = section.size() - 1; i >= 0; i--) {
						Play play = section.get(i);
						if (play instanceof PlayRef) {
							Play p = playmap.get(play.getUUID());
							if (p != null) {
								section.set(i, p);
							} else {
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

	/**
	 * Sets the archive flag on every play, on the tree and on the project together.
	 */
	public void markAllToArchive(boolean b) {
		for (Play p : plays) {
			p.setArchive(b);
		}
		datatree.markAllToArchive(b);
		archive = b;
	}

	/**
	 * Cached for the process once computed.
	 */
	private static File defaultDataFolder = null;
	private static File oldDefaultDataFolder = null;

	/**
	 * The root comes from a localized pattern filled with the user home (install4j's on Mac) and
	 * gets a subfolder per current sport. On first creation, recent files that exist, load and
	 * match the sport are kept in the recent list. Those sitting directly in the old root move
	 * into the new folder. Missing files, other sports and unloadable files drop out of the list.
	 */
	public static File getDefaultDataFolder() {
		if (defaultDataFolder == null) {
			// On Macs use the install4j user home
			oldDefaultDataFolder = new File(MessageFormat.format(resourceBundle.getString("0.fastdraw.files"), 
					System.getProperty("os.name").startsWith("Mac") ? Util.getUserHome() : System.getProperty("user.home")));
			defaultDataFolder = new File(oldDefaultDataFolder, SportModule.getCurrent().getSport().getDescription());
		}
		if (!defaultDataFolder.exists()) {
			// Need to create data file folder and migrate recent files into it
			Preferences prefs = ProgramSettings.getPreferences();
			defaultDataFolder.mkdirs();
			if (defaultDataFolder.exists()) {
				try {
					// Migrate current sports archives
					StringBuffer newRecentFiles = new StringBuffer();
					String[] files = RecentFiles.getRecentFiles(prefs);
					for (String filename : files) {
						if (filename.length() != 0) {
							File orig = new File(filename);
							if (orig.exists()) {
								try {
									Project check = Project.load(orig, new DesktopLicenseAdaptor());
									if (check.getSport() != SportModule.getCurrent().getSport()) {
										continue;
									} 
								} catch (Exception ex) {
									// ignore and try to process another file
									continue;
								}
								String baseName = orig.getName();
								File move = new File(defaultDataFolder, baseName);
								int suffix = 1;
								String stem = baseName.lastIndexOf('.') >= 0 ? baseName.substring(0, baseName.lastIndexOf('.')) : baseName;
								// Finds a free name: if plays.fdb exists, tries plays_1.fdb, then
								// plays_2.fdb and so on.
								while (move.exists()) {
									move = new File(defaultDataFolder, stem + "_" + suffix++ + ".fdb");
								}
								if (orig.getParentFile().equals(oldDefaultDataFolder)) {
									if (com.wellarel.commons.updater.FileUtil.move(orig, move)) {
										newRecentFiles.append(move.getCanonicalPath()).append("\n");
									} else { // keep original location
										newRecentFiles.append(filename).append("\n");
									}
								} else {
									// Only move files from deprecated fastdraw folder
									newRecentFiles.append(filename).append("\n");
								}
							}
						}
					}
					prefs.put(RecentFiles.getRecentFilesKey(), newRecentFiles.toString()); 
				} catch (Exception e) {
					new UnhandledExceptionHandler().uncaughtException(e);
				}
				try {
					prefs.flush();
				} catch (Exception e){
					
				}
			}
		}
		return defaultDataFolder;
	}

	/**
	 * The collapsed-node key uses the current project's UUID, not this instance's.
	 */
	public void loadPlaybooks(boolean buildTree){
		loadPlaybooks();
		if (buildTree){
			Preferences prefs = ProgramSettings.getPreferences();
			FastDrawController.currentPlaybookLibrary().rebuild(prefs.get(Project.PLAYBOOK_COLLAPSED_NODES + Project.getCurrent().getUUID(), ""));
		}
	}
	
	/**
	 * Appends one Playbook per child tree of "playbooks", creating the node if needed, to whatever
	 * the list already holds.
	 */
	public void loadPlaybooks(){
		DataTree playbooksTree = this.getDatatree().putDataTree("playbooks");
		Iterator<Object> i = playbooksTree.iterator();
		while (i.hasNext()){
			Object o = i.next();
			if (o instanceof DataTree){
				DataTree pbDataTree = (DataTree)o;
				playbooks.add(new Playbook(this, pbDataTree));
			}
		}
	}
	
	public void sortPlaybooks(){
		Collections.sort(playbooks);
	}
	
	/**
	 * On the desktop, stores the library's collapsed-node state under the current project's UUID.
	 * Each playbook saves into a child node named by its UUID, walking the list from the end.
	 */
	public void savePlaybooks(boolean runningOnServer){
		if (!runningOnServer){
			String collapsedNodes = FastDrawController.currentPlaybookLibrary().storeTree();
			Preferences prefs = ProgramSettings.getPreferences();
			prefs.put(Project.PLAYBOOK_COLLAPSED_NODES + Project.getCurrent().getUUID(), collapsedNodes);
			try {
				prefs.flush();
			} catch (Exception e2) {
			}
		}
		
		DataTree playbooksTree = this.getDatatree().putDataTree("playbooks");
		for (int i = playbooks.size()-1; i >= 0; i--) {
			Playbook playbook = playbooks.get(i);
			playbook.save(playbooksTree.putDataTree(playbook.getUUID()));
		}
		
	}
	
	/**
	 * Missing values fall back to defaults: text "team", "series" or "category", order 0 and
	 * lastModified 0; flex fields use width 25, slot 0, order 0 and visible true.
	 */
	private void loadMetaData() {
		Iterator<Object> i;
		for (i = getDatatree().putDataTree("teams").iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof DataTree) {
				DataTree data = (DataTree) o;
				teamSet.add(new LabelSet.Label(data.getName(), data.getString("text", "team"), data.getInteger("order", 0), data.getLong("lastModified", 0L)));
			}
		}
		for (i = getDatatree().putDataTree("series").iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof DataTree) {
				DataTree data = (DataTree) o;
				seriesSet.add(new LabelSet.Label(data.getName(), data.getString("text", "series"), data.getInteger("order", 0), data.getLong("lastModified", 0L)));
			}
		}
		for (i = getDatatree().putDataTree("categories").iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof DataTree) {
				DataTree data = (DataTree) o;
				categorySet.add(new LabelSet.Label(data.getName(), data.getString("text", "category"), data.getInteger("order", 0), data.getLong("lastModified", 0L)));
			}
		}
		for (i = getDatatree().putDataTree("flexfields").iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof DataTree) {
				DataTree data = (DataTree) o;
				flexfields.add(new FlexField(data.getString("label", "field"), data.getInteger("width", 25), data.getInteger("slot", 0), data.getInteger("order", 0), data.getBoolean("visible", true)));
			}
		}

		teamSet.sort();
		seriesSet.sort();
		categorySet.sort();
		Collections.sort(flexfields);
	}

	/**
	 * Each node is removed and rebuilt, so labels or fields removed in memory vanish from the tree
	 * too.
	 */
	private void saveMetaData(boolean runningOnServer) {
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
			DataTree d = ff.putDataTree(String.valueOf(f.slot));
			d.put("label", f.label);
			d.put("width", f.width);
			d.put("slot", f.slot);
			d.put("order", f.order);
			d.put("visible", f.visible);
		}
	}

	/**
	 * Sets the transient checked flag on every play; the count, test and list methods below read
	 * the same flag.
	 */
	public void setAllPlaysChecked(boolean b) {
		for (Play p : plays) {
			p.checked = b;
		}
	}

	public int getCheckedPlayCount() {
		int count = 0;
		for (Play p : plays) {
			if (p.checked) {
				count++;
			}
		}
		return count;
	}

	public boolean arePlaysChecked() {
		for (Play p : plays) {
			if (p.checked) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Playbooks come back read-only, while plays come back as the live list; changing it directly
	 * skips playmap and deletions.
	 */
	public List<Playbook> getPlaybooks() {
		return Collections.unmodifiableList(playbooks);
	}

	public List<Play> getPlays() {
		return plays;
	}

	public Set<String> getDeletions() {
		return deletions;
	}

	public List<Play> getCheckedPlays() {
		ArrayList<Play> checked = new ArrayList<>();
		for (Play p : plays) {
			if (p.checked) {
				checked.add(p);
			}
		}
		return checked;
	}

	/**
	 * Answers from the play library UI and returns false when there is no library.
	 */
	public boolean isBuildingBlock() {
		if (FastDrawController.currentPlayLibrary() != null) {
			return FastDrawController.currentPlayLibrary().isBuildingBlock();
		} else {
			return false;
		}
	}
	
	/**
	 * Acts only when the server has an archive for this UUID. A period of 0 is treated as 1 day.
	 * The sync prompt appears once the last server update is at least that many days old.
	 */
	public void backupFastLocker() {
		FastLockerFileInfo fastLockerFileInfo = FastLockerDialog.getCurrentFastLockerFileInfo(this.getUUID());
		if (fastLockerFileInfo == null) {
			return;
		} // do not proceed if there is no archive on the server
		int backupDays = ProgramSettings.getPreferences().getInt("backup.fastlocker.period", 1);
		if (backupDays == 0) {
			backupDays = 1; // default to one day
		} 
		int daysPast = this.getDaysPastFromToday(fastLockerFileInfo.getLastUpdate());
		if (daysPast >= backupDays) {
			String message = String.format(resourceBundle.getString("fastlocker.reminder"), daysPast);
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), message, resourceBundle.getString("fastlocker"), JOptionPane.YES_NO_OPTION)) {
				Project.doFastLockerSync(true);
			}
		}
	}

	/**
	 * Get the number of days between the day parameter and today.
	 * This method is used to check how up-to-date the archive of the current workbook on the server
	 */
	private int getDaysPastFromToday(Date thePast) {
		// Within one year, counts calendar days via day-of-year. Across years, divides elapsed
		// milliseconds by 86,400,000 and truncates. For example, 10:00 one day to 09:00 the next
		// gives 1 within a year, but late on the last day of a year to early the next day gives 0.
		Calendar thePastDay = Calendar.getInstance();
		thePastDay.setTime(thePast);
		Calendar today = Calendar.getInstance();
		int daysPast = 0;
		if (thePastDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			daysPast = today.get(Calendar.DAY_OF_YEAR) - thePastDay.get(Calendar.DAY_OF_YEAR);
		} else {
			daysPast = (int) ((today.getTimeInMillis() - thePastDay.getTimeInMillis()) / (24 * 60 * 60 * 1000));
		}
		return daysPast;
	}

	/**
	 * A full in-memory write; like every write it also flushes data into the tree and updates
	 * fileVersion and fileWriteTime.
	 */
	public byte[] makeProjectCopyByteArray() throws IOException {
		byte[] copyByteArray = null;
		int CHUNKLENTH = 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(CHUNKLENTH * 1000);
		DataOutputStream dos = new DataOutputStream(baos);
		write(dos, true);
		copyByteArray = baos.toByteArray();
		return copyByteArray;
	}

	/**
	 * Session state is taken from the old project before the switch. setCurrent(null) then
	 * setCurrent(project) clears and then fills every view. Playbooks load from the tree only
	 * afterwards, so setCurrent sees just those already in the list. The empty-filter prompt stays
	 * off during the refresh and is restored even if a step throws.
	 */
	public static void reloadProject(Project reloadProject) {
		if (current != null) {
			FastDrawGUI.getInstance().flushSessionState();
		} // copy current state to session state
		reloadProject.dirty = true;
		reloadProject.deletions.clear();
		Project.setCurrent(null);
		Project.setCurrent(reloadProject);
		Project.getCurrent().loadPlaybooks(true);
		try {
			FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(false);		
			FastDrawController.currentPlayLibrary().updateStructure();
			FastDrawController.currentPlayLibrary().selectFirstVisiblePlay();
			FastDrawController.getUI().updateTitleBar();
			FastDrawController.currentPrintOptions().notifyProjectChange();
			FastDrawGUI.getInstance().restoreSessionState(); // restore session state to current project
		}
		finally {
			FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(true);
		}
	}
	
	/**
	 * These helpers build a FastLocker dialog around the current project and return its result.
	 */
	public static boolean doFastLockerSave(boolean explicit){
		return new FastDrawLockerDialog(getCurrent()).showSaveDialog(explicit);
	}
	
	public static boolean doFastLockerSync(boolean explicit){
		return new FastDrawLockerDialog(getCurrent()).showSyncDialog(explicit);
	}
	
	/**
	 * An empty current project is closed first, and the load dialog then gets null instead of it.
	 */
	public static boolean doFastLockerLoad(){
		Project project = getCurrent();
		if (project != null){
			if (project.isEmpty()){
				Menubar.closeAction(FastDrawGUI.getInstance().getFrame());
				project = null;
			}
		}
		return new FastDrawLockerDialog(project).showLoadDialog();
	}

	@Override
	public Collection<Object> getDataTreeNodes(String treeName) {
		DataTree dataTree = getDatatree().getDataTree(treeName);
		Collection<Object> nodes = null;
		if (dataTree != null){
			nodes = dataTree.allValues();
		}
		return nodes;
	}

	public SportModule getSportModule() {
		return sportModule;
	}

}
