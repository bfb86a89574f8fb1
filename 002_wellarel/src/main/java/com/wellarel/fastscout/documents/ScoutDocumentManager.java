package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.datamanagers.DocumentManager;
import com.wellarel.fastscout.project.Project;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

/**
 * Made by the DocumentManagerFactory for each project; the data tree and project are supplied
 * through assisted injection.
 */
public class ScoutDocumentManager extends DocumentManager {
	private Project project;
	
	@Inject
	ScoutDocumentManager(@Assisted DataTree data, @Assisted Project project) {
		super(data);
		this.project = project;
	}


	@Override
	protected Document wrapDataTree(DataTree dataTree, String... args) {
		// Every wrapped tree becomes a ScoutFullDocument bound to the manager's project; extra
		// args are ignored.
		return new ScoutFullDocument(dataTree, project);
	}

	@Override
	public Document updateDocument(final Document document) {
		return super.updateDocument(document);
	}
	

}
