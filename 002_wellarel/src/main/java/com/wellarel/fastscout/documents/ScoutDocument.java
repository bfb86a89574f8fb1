/*
 * Document for a simple project that builds its full form lazily from the same data tree and
 * project it was given.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.project.simple.SimpleProject;

public class ScoutDocument extends AbstractDocument<SimpleProject> {
	protected ScoutFullDocument fullDocument;

	
	public ScoutDocument(DataTree data, SimpleProject project) {
		super(data, project);
	
	}

	@Override
	public FullDocument getFullDocument() {
		// Created on the first call and reused afterwards.
		if (fullDocument == null) {
			fullDocument = new ScoutFullDocument(data, project);
		}
		return fullDocument;
	}


}
