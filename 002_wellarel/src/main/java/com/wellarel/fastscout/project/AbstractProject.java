/*
 * Keeps the shared part of a project whose whole state lives in one DataTree. Saving and byte
 * export go straight to that tree. File uuid, version, data version and flex fields are read and
 * written under keys prefixed by rootName. Each data manager is built on first request by a
 * subclass factory and then kept in a field. Dirty tracking works only after setListDataListener
 * hooks a listener that sets isDirty on any tree change, and close removes that listener again.
 * hasChanges compares the stamped version uuid with the FastShare one, and updateVersionStamps
 * refreshes that uuid.
 */
package com.wellarel.fastscout.project;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeChangedEvent;
import com.wellarel.commons.datatree.DataTreeChangedListener;
import com.wellarel.commons.event.IEventSocket;
import com.wellarel.commons.event.MultiEventService;
import com.wellarel.fastscout.datamanagers.AnalyticsManager;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.SubTreeType;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.fastshare.FastShareStrategy;
import com.wellarel.fastscout.flexfields.FlexField;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public abstract class AbstractProject implements Project {

	/*
	 * Standard constants
	 */

	public static final String FLEXFIELDS = "flexFields";

	/*
	 * key of the project file unique identifier
	 */
	public static final String UU_ID = "uuid";
	/**
	 * Keys are joined with the root name by getFullName, so with the default root the version is
	 * stored at "file.version".
	 */
	public static final String VERSION = "version";
	public static final String DATA_VERSION = "dataversion";

	/*
	 * Protected variables
	 */
	protected String rootName; // can be null
	/**
	 * Never null after construction (asserted); every accessor in this class reads or writes this
	 * tree directly.
	 */
	protected DataTree data;
	/** true when the data has changed form file */
	protected boolean isDirty = false;

	/**
	 * The manager fields start null and are filled lazily by the matching getters below.
	 */
	protected MyTeamManager myTeamManager;
	protected IDocumentManager documentsManager;
	protected TopicsManager topicsManager;
	protected QueryManager queryManager;
	protected ReportsManager reportManager;
	protected AnalyticsManager analyticsManager;

	/**
	 * Holds the sockets for project events; onProjectDirty hands out the one for
	 * EventProjectDirty.
	 */
	protected MultiEventService<ProjectEvent> eventService = new MultiEventService<ProjectEvent>(ProjectEvent.class);

	/*
	 * abstract methods are project specific
	 */
	protected abstract ReportsManager createReportsManager();

	protected abstract IDocumentManager createDocumentManager();

	protected abstract QueryManager createQueryManager();

	protected abstract TopicsManager createTopicManager();

	protected abstract MyTeamManager createMyTeamManager();

	protected AbstractProject(DataTree data) {
		// Sets the key prefix to "file", so the uuid, for example, lives at "file.uuid".
		this(data, "file");
	}

	/**
	 * An abstract base DataTree based implementation of Project.
	 * 
	 * @param data
	 *            the underlying data for this project
	 * @param rootName
	 *            the full name desired for properties such as uuid, version and
	 *            dataversion
	 */
	protected AbstractProject(DataTree data, String rootName) {
		// Checked only when assertions are enabled; with them off, a null tree fails at the first
		// accessor call instead.
		assert (data != null);
		this.data = data;
		this.rootName = rootName;
	}

	@Override
	public boolean isDirty() {
		return isDirty;
	}

	@Override
	public Project setDirty(boolean dirty) {
		isDirty = dirty;
		return this;
	}

	@Override
	public void close() {
		// Stops dirty tracking only; the tree keeps its content and can still be saved.
		removeListDataListener();
	}

	/**
	 * Mark this project dirty on any data tree modifications. Note: these
	 * listeners are removed when a project is closed.
	 * 
	 * @see #close()
	 */
	protected DataTreeChangedListener dataSetDirtyListener = new DataTreeChangedListener() {
		@Override
		public void dataTreeChanged(DataTreeChangedEvent evt) {
			// While attached, any tree change marks the project dirty, including the writes made
			// by updateVersionStamps.
			AbstractProject.this.setDirty(true);
		}
	};

	@Override
	public Project setListDataListener() {
		// Must be called after construction for dirty tracking to work; until then edits to the
		// tree leave isDirty unchanged.
		data.addListDataListener(dataSetDirtyListener);
		return this;
	}

	@Override
	public void removeListDataListener() {
		data.removeListDataListener(dataSetDirtyListener);
	}

	@Override
	public void save(File file) throws IOException {
		data.write(file);
	}

	@Override
	public byte[] toBytes() {
		return data.toBytes();
	}

	@Override
	public DataTree getRootTree() {
		return data;
	}

	@Override
	public String getFileUUID() {
		return data.getString(getFullName(UU_ID));
	}

	@Override
	public String getFileUUID(String defName) {
		// defName is returned when the uuid key is absent.
		return data.getString(getFullName(UU_ID), defName);
	}

	@Override
	public void setFileUUID(String fileUUID) {
		data.put(getFullName(UU_ID), fileUUID);
	}

	@Override
	public String getVersion(String defaultVersion) {
		return data.getString(getFullName(VERSION), defaultVersion);
	}

	@Override
	public String getVersion() {
		return data.getString(getFullName(VERSION));
	}

	@Override
	public void setVersion(String version) {
		data.put(getFullName(VERSION), version);
	}

	@Override
	public int getDataVersion(int defaultVersion) {
		return data.getInteger(getFullName(DATA_VERSION), defaultVersion);
	}

	@Override
	public int getDataVersion() {
		return data.getInteger(getFullName(DATA_VERSION));
	}

	@Override
	public void setDataVersion(int version) {
		data.put(getFullName(DATA_VERSION), version);
	}

	/**
	 * Stores the flex fields in the project data.
	 * 
	 * @param flexFields
	 */
	@Override
	public Project setFlexFields(ArrayList<FlexField> flexFields) {
		// The whole list is encoded into a single string value, which getFlexFields decodes back.
		data.put(getFullName(FLEXFIELDS), FlexField.encodeFlexFields(flexFields));
		return this;
	}

	/** Return array of flex-fields */
	@Override
	public ArrayList<FlexField> getFlexFields() {
		// A missing key is decoded from the empty string rather than from null.
		return FlexField.decodeFlexFields(data.getString(getFullName(FLEXFIELDS), ""));
	}

	/**
	 * Mark all data as belonging to previous archive
	 * 
	 * @param mark
	 */
	@Override
	public Project setAllToArchive(boolean mark) {
		data.markAllToArchive(mark);
		return this;
	}

	@Override
	public Project setAllToTimestamp(long milliseconds) {
		data.markAllToTimestamp(milliseconds);
		return this;
	}

	/**
	 * Copy the previously archived data items of the current {@link DataTree}
	 * in to a new tree.
	 */
	@Override
	public DataTree copyFromArchive() {
		// The result is a separate tree; the project's own data is only read from.
		DataTree changeTree = new DataTree();
		changeTree.copyFromArchive(data);
		return changeTree;
	}

	/**
	 * Returns just <code>this</code>.
	 */
	@Override
	public Project getRootProject() {
		return this;
	}

	/** Put the DataTree type */
	protected DataTree putSubTree(SubTreeType type) {
		// The enum constant's toString is used as the key, so each SubTreeType maps to one named
		// subtree of data.
		return data.putDataTree(type.toString());
	}

	@Override
	public ReportsManager getReportManager() {
		if (this.reportManager == null) {
			this.reportManager = createReportsManager();
		}
		return this.reportManager;
	}

	@Override
	public IDocumentManager getDocumentsManager() {
		if (this.documentsManager == null) {
			this.documentsManager = createDocumentManager();
		}
		return this.documentsManager;
	}

	@Override
	public QueryManager getQueryManager() {
		if (this.queryManager == null) {
			this.queryManager = createQueryManager();
		}
		return this.queryManager;
	}

	@Override
	public TopicsManager getTopicsManager() {
		if (this.topicsManager == null) {
			this.topicsManager = createTopicManager();
		}
		return this.topicsManager;
	}

	@Override
	public MyTeamManager getMyTeamManager() {
		if (this.myTeamManager == null) {
			this.myTeamManager = createMyTeamManager();
		}
		return this.myTeamManager;
	}

	@Override
	public AnalyticsManager getAnalyticsManager() {

		if (this.analyticsManager == null) {
			this.analyticsManager = createAnalyticsManager();
		}
		return this.analyticsManager;
	}

	private AnalyticsManager createAnalyticsManager() {
		// Unlike the other managers, analytics is built here rather than through a subclass
		// factory, on the ANALYTICS subtree.
		return new AnalyticsManager(putSubTree(SubTreeType.ANALYTICS));
	}

	@Override
	public int getCustomTemplateSize() {
		// The customTemplates subtree is optional; when it is absent the count is 0 rather than an
		// error.
		DataTree customTemplates = data.getDataTree("customTemplates");
		return customTemplates == null ? 0 : customTemplates.size();
	}

	protected String getFullName(String name) {
		// Example: rootName "file" and name "version" give "file.version"; a null rootName leaves
		// "version" unprefixed.
		if (rootName != null) {
			return rootName + "." + name;
		} else {
			return name;
		}
	}

	@Override
	public IEventSocket<EventProjectDirty> onProjectDirty() {
		return eventService.getSocket(EventProjectDirty.class);
	}

	@Override
	public void initializeFrom(Project project) throws Exception {
		assert (false);
	}

	@Override
	public FastShareStrategy getFastShareStrategy() {
		// has none
		return null;
	}

	@Override
	public boolean hasChanges() {
		// True when no version uuid has been stamped yet, or when it differs from the FastShare
		// version uuid, for example right after updateVersionStamps assigns a new random one.
		return getVersionUuid() == null || !getVersionUuid().equals(getFastShareVersionUuid());
	}

	@Override
	public void updateVersionStamps() {
		// Each of these three writes changes the tree, so with the dirty listener attached the
		// project becomes dirty.
		setVersion("8.0.0");
		setVersionUuid(UUID.randomUUID().toString());
		// This key is absolute and not passed through getFullName, so it does not depend on
		// rootName.
		data.put("documents.lastEdited", System.currentTimeMillis());
	}
}
