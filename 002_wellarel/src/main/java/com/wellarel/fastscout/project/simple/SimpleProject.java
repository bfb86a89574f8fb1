/*
 * Stores a project's data in one DataTree. The default constructor seeds file metadata under the
 * "file." prefix: a random file UUID, version strings and empty version UUIDs. Both constructors
 * then attach the list data listener. The create*Manager methods build each data manager over its
 * own subtree, chosen by SubTreeType, so queries, topics, reports, team and documents all live in
 * that one tree. The sync accessors read and write their keys directly in the tree, and setDirty
 * announces dirty-state changes through the event service.
 */
package com.wellarel.fastscout.project.simple;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.datamanagers.DocumentManagerFactory;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.SubTreeType;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.fastshare.FastShareStrategy;
import com.wellarel.fastscout.fastshare.SimpleFastShareStrategy;
import com.wellarel.fastscout.project.AbstractProject;
import com.wellarel.fastscout.project.EventProjectDirty;
import com.wellarel.fastscout.project.Project;

import java.util.Date;
import java.util.UUID;

/**
 * This class is the simple implementation of Project. It manages a single data tree.
 */
public class SimpleProject extends AbstractProject {
    public static final String FILE = "file";
    public static final String VERSION_UUID = FILE + ".versionUUID";
    public static final String FASTSHARE_VERSION_UUID = FILE + ".fastShareVersionUuid";
    public static final String LAST_SYNC_DOWNLOAD = FILE + ".lastSyncDownload";

    /**
     * Default constructor.
     */
    public SimpleProject() {
        // Delegating first runs super and setListDataListener on the empty tree; the default keys
        // below are then added to that same tree.
        this(new DataTree());
        data.put("documents.lastEdited", "");
        // Each new project gets a fresh random UUID as its file identity, so two new projects get
        // distinct identities.
        data.put(FILE + ".uuid", UUID.randomUUID().toString());
        data.put(FILE + ".version", "8.0.0");
        data.put(FILE + ".dataversion", 7);
        // These two literal keys are the same strings as VERSION_UUID and FASTSHARE_VERSION_UUID,
        // so a new project starts with both version UUIDs empty.
        data.put(FILE + ".versionUUID", "");
        data.put(FILE + ".fastShareVersionUuid", "");
    }

    /**
     * Constructor.
     *
     * @param data
     */
    public SimpleProject(DataTree data) {
        super(data);
        setListDataListener();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Project setDirty(boolean d) {
        // The old state is compared before calling super so the event fires only on a real
        // transition; calling setDirty(true) twice fires one event, which carries the new value.
        boolean change = isDirty() != d;
        super.setDirty(d);
        if (change) {
            eventService.fire(new EventProjectDirty(this, d));
        }
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ReportsManager createReportsManager() {
        // The reports manager is given the topics manager as well as its own REPORTS subtree.
        return new ReportsManager(
                putSubTree(SubTreeType.REPORTS),
                getTopicsManager()
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IDocumentManager createDocumentManager() {
        return Commons.getInstance(DocumentManagerFactory.class).create(putSubTree(SubTreeType.DOCUMENTS), this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected QueryManager createQueryManager() {
        // The query manager is backed by two subtrees, QUERY and EXTERN.
        return new QueryManager(
                putSubTree(SubTreeType.QUERY),
                putSubTree(SubTreeType.EXTERN)
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TopicsManager createTopicManager() {
        return new TopicsManager(putSubTree(SubTreeType.TOPICS));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected MyTeamManager createMyTeamManager() {
        return new MyTeamManager(putSubTree(SubTreeType.MYTEAM));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeFrom(Project project) throws Exception {
        // Each manager copies from its counterpart in the source project. The topics tree is set
        // separately after the topic copy, and flex fields are copied last.
        getQueryManager().copyFrom(project.getQueryManager());
        getTopicsManager().copyFrom(project.getTopicsManager());
        getReportManager().copyFrom(project.getReportManager());
        getTopicsManager().setTopicsTree(project.getTopicsManager().getTopicsTree());
        getMyTeamManager().copyFrom(project.getMyTeamManager());
        setFlexFields(project.getFlexFields());
    }

    @Override
    public FastShareStrategy getFastShareStrategy() {
        // A new strategy object is built on every call, each one wrapping this project.
        return new SimpleFastShareStrategy(this);
    }

    @Override
    public void setVersionUuid(String uuid) {
        data.put(VERSION_UUID, uuid);
    }

    @Override
    public String getVersionUuid() {
        return data.getString(VERSION_UUID);
    }

    @Override
    public void setFastShareVersionUuid(String fastshareVersionUuid) {
        data.put(FASTSHARE_VERSION_UUID, fastshareVersionUuid);
    }

    @Override
    public String getFastShareVersionUuid() {
        return data.getString(FASTSHARE_VERSION_UUID);
    }

    @Override
    public void setLastSyncDownload(Date lastUpdate) {
        data.put(LAST_SYNC_DOWNLOAD, lastUpdate);
    }

    @Override
    public Date getLastSyncDownload() {
        // When the key holds no date, the epoch (new Date(0)) is returned instead.
        return data.getDate(LAST_SYNC_DOWNLOAD, new Date(0));
    }
}
