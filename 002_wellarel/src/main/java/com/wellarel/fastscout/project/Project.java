/*
 * Defines what the application needs from an open project. That covers dirty tracking and the
 * listener that drives it, saving to a file or bytes, reading and stamping the file uuid, version,
 * data version and version uuids, flex fields, archive and timestamp marks, and lazily obtained
 * data managers. Setters that return Project return the same object, so calls can be chained.
 */
package com.wellarel.fastscout.project;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.event.IEventSocket;
import com.wellarel.fastscout.datamanagers.AnalyticsManager;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.fastshare.FastShareStrategy;
import com.wellarel.fastscout.flexfields.FlexField;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public interface Project {

	// MISC

	void removeListDataListener();

	/**
	 * Starts dirty tracking; close or removeListDataListener stops it.
	 */
	Project setListDataListener();

	// INFO

	boolean isDirty();

	void close();

	byte[] toBytes();

	DataTree getRootTree();

	String getFileUUID();

	String getFileUUID(String defName);

	String getVersion(String defaultVersion);

	String getVersion();

	int getDataVersion(int defaultVersion);

	int getDataVersion();

	/**
	 * Compared with getVersionUuid by hasChanges in AbstractProject to decide whether there are
	 * changes.
	 */
	String getFastShareVersionUuid();

	ArrayList<FlexField> getFlexFields();

	DataTree copyFromArchive();

	/**
	 * A plain project returns itself here.
	 */
	Project getRootProject();

	// DATA MANAGERS

	ReportsManager getReportManager();

	IDocumentManager getDocumentsManager();

	QueryManager getQueryManager();

	TopicsManager getTopicsManager();

	MyTeamManager getMyTeamManager();

	int getCustomTemplateSize();

	AnalyticsManager getAnalyticsManager();

	// MISC SETTINGS

	Project setDirty(boolean dirty);

	void save(File file) throws IOException;

	void setFileUUID(String fileUUID);

	void setVersion(String version);

	void setFastShareVersionUuid(String fastShareVersionUuid);

	void setDataVersion(int version);

	Project setFlexFields(ArrayList<FlexField> flexFields);

	Project setAllToArchive(boolean mark);

	Project setAllToTimestamp(long milliseconds);

	IEventSocket<EventProjectDirty> onProjectDirty();

	/**
	 * Copies content from another project; CompoundProjectManager uses it to seed a new season
	 * from an existing one.
	 */
	void initializeFrom(Project project) throws Exception;

	FastShareStrategy getFastShareStrategy();

	boolean hasChanges();

	void setVersionUuid(String updateVersionUuid);

	String getVersionUuid();

	void updateVersionStamps();

	void setLastSyncDownload(Date date);

	Date getLastSyncDownload();
}
