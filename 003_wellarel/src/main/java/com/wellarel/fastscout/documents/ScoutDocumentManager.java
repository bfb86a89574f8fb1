/*
 * Guice singleton DocumentManager that produces ScoutDocument instances, returning null when a uid
 * has no stored document.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.exceptions.MissingDocumentException;
import com.google.inject.Singleton;

@Singleton
public class ScoutDocumentManager extends DocumentManager{

	@Override
	public Document getDocument(String uid) {
		try {
			return new ScoutDocument(uid);
		} catch (MissingDocumentException missing) {
			return null;
		}
	}

	@Override
	public Document getDocument(DataTree data) {
		return new ScoutDocument(data);
	}

	@Override
	public Document newDocument() {
		// The new data from createDocumentData is wrapped by the DataTree overload of getDocument.
		DataTree doc = createDocumentData();
		return getDocument(doc);
	}
}
