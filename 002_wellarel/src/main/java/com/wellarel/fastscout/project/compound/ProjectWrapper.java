package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.SubTreeType;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.fastshare.SubProjectFastShareStrategy;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.project.AbstractProject;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.compound.constants.MasterProjectNodes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;

public class ProjectWrapper extends AbstractProject
{
	private MasterProject masterProject;

	/*
	 * This manager wraps the sub-projects DocumentsManager
	 */
	private DocumentWrapperManager documentWrapperManager;

	/**
	 * Create a CompoundProject wrapper for the specified DataTree
	 *
	 * @param projectData The DataTree for this wrapper
	 * @param masterProject The MasterProject this wrapper belongs to.
	 */
	public ProjectWrapper(DataTree projectData, MasterProject masterProject)
	{
		// A null node name is passed, so the wrapper works directly on its season entry in the
		// master data tree.
		super(projectData, null);
		this.masterProject = masterProject;
	}

	/**
	 * Manager for handling all documentManager methods.
	 *
	 * Create and return the IDocumentManager for this project.
	 *
	 * @return IDocumentManager The IDocumentManager
	 */
	@Override
	protected IDocumentManager createDocumentManager()
	{
		return new DocumentWrapperManager(putSubTree(SubTreeType.DOCUMENTS), this);
	}

	/*
	 * Delegate to sub-project. This method allows you to return null if the SubProject is corrupted or does not exist.
	 */
	@Override
	public ReportsManager getReportManager()
	{
		// getSubProject may show a dialog and return null; each call can repeat that lookup.
		return getSubProject() != null ? getSubProject().getReportManager() : null;
	}

	/*
	 * Delegate to sub-project. This method allows you to return null if the SubProject is corrupted or does not exist.
	 */
	@Override
	public QueryManager getQueryManager()
	{
		return getSubProject() != null ? getSubProject().getQueryManager() : null;
	}

	/*
	 * Delegate to sub-project. This method allows you to return null if the SubProject is corrupted or does not exist.
	 */
	@Override
	public TopicsManager getTopicsManager()
	{
		return getSubProject() != null ? getSubProject().getTopicsManager() : null;
	}

	/*
	 * Delegate to sub-project. This method allows you to return null if the SubProject is corrupted or does not exist.
	 */
	@Override
	public MyTeamManager getMyTeamManager()
	{
		return getSubProject() != null ? getSubProject().getMyTeamManager() : null;
	}


	/*
	 * Default create methods
	 */

	/**
	 * Not supported; the ReportsManager is held by the sub-project.
	 */
	@Override
	protected ReportsManager createReportsManager()
	{
		// These managers belong to the sub-project and are reached through the overridden getters,
		// so the create path must never be used.
		throw new IllegalStateException("ProjectWrapper doesn't maintain its own ReportManager");
	}

	/**
	 * Not supported; the QueryManager is held by the sub-project.
	 */
	@Override
	protected QueryManager createQueryManager()
	{
		throw new IllegalStateException("ProjectWrapper doesn't maintain its own QueryManager");
	}

	/**
	 * Not supported; the TopicManager is held by the sub-project.
	 */
	@Override
	protected TopicsManager createTopicManager()
	{
		throw new IllegalStateException("ProjectWrapper doesn't maintain its own TopicManager");
	}

	@Override
	protected MyTeamManager createMyTeamManager()
	{
		throw new IllegalStateException("ProjectWrapper doesn't maintain its own MyTeamManager");
	}

	/**
	 * @return A fullDocument if the Document exists, otherwise null.
	 */
	public FullDocument getFullDocument(String uuid)
	{
		Document document = getSubProject() != null ? getSubProject().getDocumentsManager().getDocument(uuid) : null;
		return document != null ? document.getFullDocument() : null;
	}

	public SubProject getSubProject()
	{
		SubProject subProject = null;
		try
		{
			// An ExecutionException from the lookup is reported to the user in a dialog and null
			// is returned instead of throwing.
			subProject = masterProject.getSubProject(getSeason());
		}
		catch (ExecutionException e)
		{
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "The sub project could not be found.\n" + e.getMessage(), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
		return subProject;
	}

	public MasterProject getMasterProject()
	{
		return masterProject;
	}

	public String getSeason()
	{
		// The season is the name of this wrapper's node, so the node name must match the key used
		// in the master's season map.
		return data.getName();
	}

	@Override
	public void save(File file) throws IOException
	{
		// Only metadata is recorded here: the file's modification time and the sub-project's
		// current version UUID. No data is written to the file, and a missing sub-project causes a
		// NullPointerException.
		setTimestamp(new Date(file.lastModified()));
		setVersionUuid(getSubProject().getVersionUuid());
	}

	public Date getTimestamp()
	{
		// The timestamp is stored under the plain node name, while the other fields use
		// getFullName.
		return data.getDate(MasterProjectNodes.Files.Node.TIMESTAMP.getNodeName());
	}

	public void setTimestamp(Date timestamp)
	{
		data.put(MasterProjectNodes.Files.Node.TIMESTAMP.getNodeName(), timestamp);
	}

	@Override
	public String getFileUUID()
	{
		return data.getString(getFullName(MasterProjectNodes.Files.Node.FILE_UUID.getNodeName()));
	}

	@Override
	public String getFileUUID(String defUuid)
	{
		return data.getString(getFullName(MasterProjectNodes.Files.Node.FILE_UUID.getNodeName()), defUuid);
	}

	@Override
	public void setFileUUID(String fileUUID)
	{
		data.put(getFullName(MasterProjectNodes.Files.Node.FILE_UUID.getNodeName()), fileUUID);
	}

	@Override
	public String getVersionUuid()
	{
		return data.getString(getFullName(MasterProjectNodes.Files.Node.FILE_VERSION_UUID.getNodeName()));
	}

	@Override
	public void setVersionUuid(String uuid)
	{
		data.put(getFullName(MasterProjectNodes.Files.Node.FILE_VERSION_UUID.getNodeName()), uuid);
	}

	@Override
	public String getFastShareVersionUuid()
	{
		return data.getString(getFullName(MasterProjectNodes.Files.Node.LAST_FASTSHARE_VERSION_UUID.getNodeName()));
	}

	@Override
	public void setFastShareVersionUuid(String fastShareVersionUuid)
	{
		data.put(getFullName(MasterProjectNodes.Files.Node.LAST_FASTSHARE_VERSION_UUID.getNodeName()), fastShareVersionUuid);
	}

	@Override
	public void setLastSyncDownload(Date lastUpdate)
	{
		data.put(getFullName(MasterProjectNodes.Files.Node.LAST_SYNC_DATE.getNodeName()), lastUpdate);
	}

	@Override
	public Date getLastSyncDownload()
	{
		// When no sync has been recorded, the epoch (time 0) is returned instead of null.
		return data.getDate(getFullName(MasterProjectNodes.Files.Node.LAST_SYNC_DATE.getNodeName()), new Date(0));
	}

	@Override
	public Project setFlexFields(ArrayList<FlexField> flexFields)
	{
		// Flex fields are written to the sub-project first and then mirrored into the master-file
		// copy; this fails with a NullPointerException when the sub-project is unavailable.
		getSubProject().setFlexFields(flexFields);
		return setWrapperFlexFields(flexFields);
	}

	/**
	 * This will store the flexfields that are in the masterFile.
	 */
	public Project setWrapperFlexFields(ArrayList<FlexField> flexFields)
	{
		return super.setFlexFields(flexFields);
	}

	@Override
	public SubProjectFastShareStrategy getFastShareStrategy()
	{
		return new SubProjectFastShareStrategy(this);
	}

	@Override
	public Project getRootProject()
	{
		return masterProject;
	}
}
