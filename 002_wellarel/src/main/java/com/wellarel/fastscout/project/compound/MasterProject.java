package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.SubTreeType;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.fastshare.CompoundFastShareStrategy;
import com.wellarel.fastscout.fastshare.FastShareStrategy;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.project.AbstractProject;
import com.wellarel.fastscout.project.EventProjectDirty;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.compound.constants.MasterProjectNodes;
import com.wellarel.fastscout.project.simple.SimpleProject;
import com.wellarel.fastscout.projectconverter.compoundProject.CompoundProjectHelper;
import com.wellarel.fastscout.projectconverter.compoundProject.MasterFileProject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * CompoundProject Master file
 *
 */
public class MasterProject extends AbstractProject
{
	private CompoundProjectManager compoundProjectManager;
	private MasterDocumentManager masterDocumentManager;

	private Set<SubProject> dirtySubProjects = new HashSet<SubProject>();

	// season name mapped to ProjectWraper, sorted in descending order ("2012",
	// "2011" instead of "2011", "2012")
	private TreeMap<String, ProjectWrapper> mapSeasonToProjectWrapper = new TreeMap<String, ProjectWrapper>(new CompoundProjectHelper.SeasonComparator(true));

	public MasterProject(CompoundProjectManager compoundProjectManager)
	{
		this(new DataTree(), compoundProjectManager);
	}

	/**
	 * Create a CompoundProject wrapper for the specified DataTree
	 *
	 * @param masterData The data tree to be wrapped
	 */
	public MasterProject(DataTree masterData, CompoundProjectManager compoundProjectManager)
	{
		super(masterData, MasterProjectNodes.Node.MASTER_FILE.getNodeName());
		this.compoundProjectManager = compoundProjectManager;
		setListDataListener();
		initSeasonsMap();
	}

	private void initSeasonsMap()
	{
		mapSeasonToProjectWrapper.clear();

		MasterFileProject masterFileProject = new MasterFileProject(data);
		MasterFileProject.SeasonFiles seasonFiles = masterFileProject.getSeasonFiles();
		List<String> seasons = seasonFiles.getSortedSeasons();
		for (String season : seasons)
		{
			MasterFileProject.SeasonFile seasonFile = seasonFiles.getSeason(season);
			ProjectWrapper projectWrapper = new ProjectWrapper(seasonFile.getData(), this);
			mapSeasonToProjectWrapper.put(seasonFile.getSeason(), projectWrapper);
		}
	}

	@Override
	protected ReportsManager createReportsManager()
	{
		return getCurrentSeasonWrapper().getReportManager();
	}

	@Override
	protected IDocumentManager createDocumentManager()
	{
		return new MasterDocumentManager(data, this);
	}

	/**
	 * Create and return the QueryManager for this project.
	 *
	 * @return QueryManager The QueryManager
	 */
	@Override
	protected QueryManager createQueryManager()
	{
		return getCurrentSeasonWrapper().getQueryManager();
	}

	/**
	 * Create and return the TopicManager for this project.
	 *
	 * @return TopicManager The TopicManager
	 */
	@Override
	protected TopicsManager createTopicManager()
	{
		return getCurrentSeasonWrapper().getTopicsManager();
	}

	@Override
	protected MyTeamManager createMyTeamManager()
	{
		return new MasterMyTeamManager(this, putSubTree(SubTreeType.MYTEAM));
	}

	@Override
	public boolean isDirty()
	{
		return super.isDirty() || isSubProjectsDirty();
	}

	/**
	 * We do not allow entering "clean" states if any of the subprojects are still dirty
	 */
	@Override
	public Project setDirty(boolean dirty)
	{
		// Both flags are captured before super.setDirty runs, so the change test below compares
		// against the state prior to this call.
		boolean wasDirty = super.isDirty();
		boolean wasDirtySubs = isSubProjectsDirty();
		super.setDirty(dirty);
		// The flag is already stored by super.setDirty when this throws, so a rejected clean
		// request still leaves the master's own flag false while isDirty() keeps reporting true
		// through the sub-projects.
		if (!dirty && isSubProjectsDirty())
		{
			throw new IllegalStateException("Cannot set Master file's dirty to false if SubProjects are still dirty.");
		}
		// An event fires when the requested state differs from either previous flag; setting dirty
		// while only a sub-project was dirty still fires, because the master's own flag changes.
		if (dirty != wasDirty || dirty != wasDirtySubs)
		{
			eventService.fire(new EventProjectDirty(this, dirty));
		}
		return this;
	}

	private boolean isSubProjectsDirty()
	{
		return !getDirtySubProjects().isEmpty();
	}

	@Override
	public void close()
	{
		super.close();
		for (ProjectWrapper season : mapSeasonToProjectWrapper.values())
		{
			season.close();
		}
		mapSeasonToProjectWrapper.clear();
	}

	@Override
	public void save(File file) throws IOException
	{
		// Nothing is written, not even sub-projects, unless the master or some sub-project is
		// dirty.
		if (!isDirty())
		{
			return;
		}

		// ensure the in-memory model is consistent with metadata
		setVersionUuid(UUID.randomUUID().toString());

		// Only sub-projects already loaded by the manager are considered; seasons never opened are
		// skipped and their files are left untouched.
		for (String season : getSeasons())
		{
			SubProject subProject = compoundProjectManager.getSubProjectIfPresent(season);
			if (subProject != null)
			{
				// save the subproject if it is dirty
				// or the last save did not produce a backup file (for recovery).
				if (subProject.isDirty() || !compoundProjectManager.doesBackupFileExist(subProject.getFile()))
				{
					saveSubProject(file, subProject);
				}
			}
		}
		// Dirty sub-projects remaining at this point are recorded as an error, but the master file
		// is still saved.
		if (isSubProjectsDirty())
		{
			// sub projects still dirty (e.g. not written), only report it.
			ErrorCollectionUtil.captureError("Invariant Violation: Dirty Sub-Projects present after save completed");
		}
		// The master file is written last, after the season files, so its entries refer to season
		// files that have already been saved.
		super.save(file);
	}

	/**
	 * Saves a subproject. Make sure that master project is open if subproject is dirty.
	 */
	public void saveSubProject(File file, SubProject subProject) throws IOException
	{
		// make sure versionStamps are still consistent with current in memory
		// model
		synchronized (subProject)
		{
			subProject.updateVersionStamps();
			// The season file path comes from the master file path and the season name.
			File seasonFile = CompoundProjectHelper.createSubProjectFile(file, subProject.getSeason());
			subProject.save(seasonFile);
		}
	}

	/**
	 * @return the list of all the sub-CompoundProject wrappers
	 */
	public List<ProjectWrapper> getProjectWrappers()
	{
		return new ArrayList<ProjectWrapper>(mapSeasonToProjectWrapper.values());
	}

	public ProjectWrapper getProjectWrapper(String season)
	{
		return mapSeasonToProjectWrapper.get(season);
	}

	/**
	 * @return the current season or null if it doesn't exist
	 */
	public String getCurrentSeason()
	{
		// The map sorts seasons in descending order, so the first key is the latest season;
		// returns null when there are no seasons.
		return mapSeasonToProjectWrapper.size() > 0 ? mapSeasonToProjectWrapper.firstKey() : null;
	}

	/**
	 * @return all seasons
	 */
	public List<String> getSeasons()
	{
		return new ArrayList<String>(mapSeasonToProjectWrapper.keySet());
	}

	/**
	 * Puts the subtree for the 'current' season
	 *
	 * @param type The type of the subtree
	 * @return The newly instantiated DataTree
	 */
	private DataTree putFilesSubTree(SubTreeType type)
	{
		// Builds a path of the form files-node "." season "." type, for example
		// "<files>.2012.MYTEAM"; when there are no seasons the season part becomes "null".
		return data.putDataTree(MasterProjectNodes.Node.FILES.getNodeName() + "." + getCurrentSeason() + "." + type);
	}

	/**
	 * Set the version uuid to the given value
	 *
	 * @param uuid
	 */
	@Override
	public void setVersionUuid(String uuid)
	{
		data.put(MasterProjectNodes.MasterFile.Node.VERSION_UUID.getFullPath(), uuid);
	}

	/**
	 * @return the current versionUuid
	 */
	@Override
	public String getVersionUuid()
	{
		return data.getString(MasterProjectNodes.MasterFile.Node.VERSION_UUID.getFullPath());
	}

	@Override
	public String getFastShareVersionUuid()
	{
		return data.getString(MasterProjectNodes.MasterFile.Node.FASTSHARE_VERSION_UUID.getFullPath());
	}

	@Override
	public void setFastShareVersionUuid(String versionUid)
	{
		data.put(MasterProjectNodes.MasterFile.Node.FASTSHARE_VERSION_UUID.getFullPath(), versionUid);
	}

	/*
	 * Flex fields delegate to the current season wrapper
	 */
	@Override
	public ArrayList<FlexField> getFlexFields()
	{
		return getCurrentSeasonWrapper().getFlexFields();
	}

	@Override
	public Project setFlexFields(ArrayList<FlexField> flexFields)
	{
		return getCurrentSeasonWrapper().setFlexFields(flexFields);
	}

	public ProjectWrapper getCurrentSeasonWrapper()
	{
		// firstEntry() returns null on an empty map, so with no seasons this throws
		// NullPointerException; the report, query and topic managers and flex fields all depend on
		// it.
		return mapSeasonToProjectWrapper.firstEntry().getValue();
	}

	/**
	 * Returns all flexfields of all seasons
	 *
	 * @return A List of all the flexfields for all seasons
	 */
	public ArrayList<FlexField> getAllFlexFields()
	{
		ArrayList<FlexField> allFlexFields = new ArrayList<FlexField>();
		for (ProjectWrapper season : mapSeasonToProjectWrapper.values())
		{
			allFlexFields.addAll(season.getFlexFields());
		}
		return allFlexFields;
	}

	/*
	 * Interface with SubProjectManager
	 */
	public SubProject getSubProject(String season) throws ExecutionException
	{
		return compoundProjectManager.getSubProject(season);
	}

	public Set<SubProject> getDirtySubProjects()
	{
		return dirtySubProjects;
	}

	public void setSubProjectDirty(boolean dirty, SubProject project)
	{
		if (dirty)
		{
			dirtySubProjects.add(project);
			// Marking a sub-project dirty also makes the master dirty. Clearing it does not make
			// the master clean; a later setDirty(false) is needed for that.
			setDirty(true);
		}
		else
		{
			dirtySubProjects.remove(project);
		}
	}

	@Override
	public void initializeFrom(Project project) throws Exception
	{
		getSubProject(getCurrentSeason()).initializeFrom(project);
	}

	/*
	 * Season Management
	 */

	/**
	 * adds a new season
	 */
	private ProjectWrapper addNewSeason(String season, String seasonFileUUID, DataTree seasonData)
	{
		// add entry into master file
		MasterFileProject masterFileProject = new MasterFileProject(getRootTree());
		MasterFileProject.SeasonFiles seasonFiles = masterFileProject.getSeasonFiles();
		MasterFileProject.SeasonFile seasonFile = seasonFiles.createSeason(season, seasonFileUUID);

		// create a wrapper for the season
		ProjectWrapper projectWrapper = new ProjectWrapper(seasonFile.getData(), this);
		mapSeasonToProjectWrapper.put(seasonFile.getSeason(), projectWrapper);

		// create empty sub project
		SubProject subProject;
		// A null file UUID means a brand-new empty season. Otherwise the sub-project is loaded
		// from the given data, and its identifiers and sync date are copied into the wrapper
		// entry.
		if (seasonFileUUID == null)
		{
			subProject = compoundProjectManager.addNewSubProject(season, projectWrapper);
		}
		else
		{
			subProject = compoundProjectManager.loadSubProject(season, projectWrapper, seasonData);
			projectWrapper.setFileUUID(subProject.getFileUUID());
			projectWrapper.setVersionUuid(subProject.getVersionUuid());
			projectWrapper.setFastShareVersionUuid(subProject.getFastShareVersionUuid());
			projectWrapper.setLastSyncDownload(subProject.getLastSyncDownload());
		}

		// copy flex fields over
		projectWrapper.setWrapperFlexFields(subProject.getFlexFields());

		// The new entry changes the master file, so the wrapper is marked dirty.
		projectWrapper.setDirty(true);

		// When the added season becomes the current one, the cached managers that still point at
		// the previous current season are dropped so they are created again.
		if (season.equals(getCurrentSeason()))
		{
			clearSubprojectDataManagers();
		}

		return projectWrapper;
	}

	/**
	 * Destructs all datamanagers operation on my ProjectWrapper
	 */
	private void clearSubprojectDataManagers()
	{
		topicsManager = null;
		reportManager = null;
		queryManager = null;
		myTeamManager = null;
	}

	/**
	 * adds a new season
	 */
	public ProjectWrapper addSeason(String season)
	{
		return addNewSeason(season, null, null);
	}

	/**
	 * adds a season from a classic FS2.0 File
	 */
	public ProjectWrapper addSeason(File file)
	{
		String season = CompoundProjectHelper.getSeasonFromName(file.getName());
		ProjectWrapper projectWrapper = null;
		try
		{
			DataTree root = DataTree.read(file);
			SimpleProject simpleProject = new SimpleProject(root);
			projectWrapper = addSeason(season, simpleProject);
		}
		catch (IOException e)
		{
			// On a read failure the error goes to the handler and null is returned; rebuild then
			// reports that no rebuild took place.
			new UnhandledExceptionHandler().uncaughtException(e);
		}
		return projectWrapper;
	}

	/**
	 * Will move the document managed by simple project to the appropriate Project Wrapper for the season
	 *
	 * @param season
	 * @param simpleProject
	 * @return
	 */
	private ProjectWrapper addSeason(String season, SimpleProject simpleProject)
	{
		// if old CP file didn't have UUID, it needs one now.
		String seasonUUID = simpleProject.getFileUUID();
		// Season files without a UUID get a random one, so they go through the load branch of
		// addNewSeason instead of the empty-project branch.
		if (seasonUUID == null)
		{
			seasonUUID = UUID.randomUUID().toString();
		}
		ProjectWrapper projectWrapper = addNewSeason(season, seasonUUID, simpleProject.getRootTree());
		if (projectWrapper != null)
		{
			// transfer all documents from @param simpleProject to newly created
			// project wrapper
			List<Document> documents = simpleProject.getDocumentsManager().getDocuments();
			for (Document document : documents)
			{
				// Each document is first created under its own uid and then filled with its
				// content, so uids are kept across the transfer.
				projectWrapper.getDocumentsManager().newDocument(document.getUid());
				projectWrapper.getDocumentsManager().updateDocument(document);
			}
		}
		return projectWrapper;
	}

	/**
	 * Deletes a season and its corresponding wrapper
	 */
	public void deleteSeason(String season)
	{
		// Cached managers are dropped before the season is removed if it was the current one,
		// because they delegate to that season's wrapper.
		if (season.equals(getCurrentSeason()))
		{
			clearSubprojectDataManagers();
		}

		// remove entry from master file
		MasterFileProject masterFileProject = new MasterFileProject(getRootTree());
		MasterFileProject.SeasonFiles seasonFiles = masterFileProject.getSeasonFiles();
		seasonFiles.deleteSeason(season);

		// remove project wrapper
		mapSeasonToProjectWrapper.remove(season);

		// remove project from CompoundProjectManager
		compoundProjectManager.removeSeason(season);

		setDirty(true);
	}

	/**
	 * Rebuild will reimport a season file into the master project file that was missing and/or damaged.
	 *
	 * @param season
	 * @param seasonFile
	 * @param fileVersionUUID the versionUUID of the season file we expect or null if version doesn't matter.
	 * @return true if rebuild was necessary and performed.
	 */
	public boolean rebuild(String season, File seasonFile, String fileVersionUUID)
	{

		ProjectWrapper projectWrapper = null;

		try
		{
			// fetch the version UUID from the seasonFile.
			SimpleProject simpleProject = null;
			String fileVersion = null;
			// The season file is read only when an expected version is given. With a null version
			// the match test below always fails and the season is always rebuilt.
			if (fileVersionUUID != null)
			{
				DataTree root = DataTree.read(seasonFile);
				simpleProject = new SimpleProject(root);
				fileVersion = simpleProject.getVersionUuid();
			}
			// if the versionUUID matches, no need to rebuild the season.
			if (fileVersionUUID != null && fileVersionUUID.equals(fileVersion))
			{
				// mark as dirty so the master file save will indeed save
				getProjectWrapper(season).setTimestamp(new Date(seasonFile.lastModified()));
				setDirty(true);
			}
			else
			{
				// else rebuild sub project; the season file is read before the season is removed
				DataTree seasonRoot = (simpleProject == null) ? DataTree.read(seasonFile) : null;
				deleteSeason(season);
				// use the simple project created to determine if we should add
				// the season.
				projectWrapper = (simpleProject == null) ? addSeason(CompoundProjectHelper.getSeasonFromName(seasonFile.getName()), new SimpleProject(seasonRoot)) : addSeason(season, simpleProject);
				// My-team data lives in the master file, so it is copied from the rebuilt season
				// only when that season is the current one.
				if (projectWrapper == getCurrentSeasonWrapper())
				{
					// get the my team data from the season file
					getMyTeamManager().copyFrom(projectWrapper.getMyTeamManager());
				}
			}

		}
		catch (IOException e)
		{
			new UnhandledExceptionHandler().uncaughtException(e);
		}

		// return true if a season was rebuilt.
		return projectWrapper != null;
	}

	public String getOriginalUuid()
	{
		return data.getString(MasterProjectNodes.MasterFile.Node.ORIGINAL_UUID.getFullPath());
	}

	public void setOriginalUuid(String uuid)
	{
		data.put(MasterProjectNodes.MasterFile.Node.ORIGINAL_UUID.getFullPath(), uuid);
	}

	public String[] getRebuildSeasons()
	{
		return data.getStringArray(MasterProjectNodes.Files.BaseNode.REBUILD_SEASONS.getFullPath());
	}

	public void setRebuildSeasons(String[] seasons)
	{
		if (seasons == null)
		{
			data.remove(MasterProjectNodes.Files.BaseNode.REBUILD_SEASONS.getFullPath());
		}
		else
		{
			data.put(MasterProjectNodes.Files.BaseNode.REBUILD_SEASONS.getFullPath(), seasons);
		}
	}

	public void clearRebuildSeasons()
	{
		data.removePermanently(MasterProjectNodes.Files.BaseNode.REBUILD_SEASONS.getFullPath());
	}

	@Override
	public FastShareStrategy getFastShareStrategy()
	{
		return new CompoundFastShareStrategy(this);
	}

	/**
	 * The master project does not store a lastSyncDownload time; this is intentionally a no-op.
	 */
	@Override
	public void setLastSyncDownload(Date lastUpdate)
	{
	}

	@Override
	public Date getLastSyncDownload()
	{
		// This always returns the current time, since the master file stores no sync date.
		return new Date();
	}
}
