package com.wellarel.frontoffice.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentManager;
import com.wellarel.fastscout.exceptions.MissingDocumentException;
import com.google.inject.Singleton;

/**
 * Implementation of document manager for front office.
 */
@Singleton
public class FFODocumentManager extends DocumentManager
{

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Create document from stored data.
	 */
	@Override
	public Document getDocument(String uid)
	{
		try {
			return new ProjectDocument(uid);
		} catch (MissingDocumentException e) {
			// A missing stored document yields null rather than an exception, so callers must
			// check the result.
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Resolve document based on data.
	 */
	@Override
	public Document getDocument(DataTree data)
	{
		return new ProjectDocument(data);
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Create new document.
	 */
	@Override
	public Document newDocument()
	{
		DataTree doc = createDocumentData();
		// Goes through getDocument(DataTree) so a new document is always a ProjectDocument.
		return getDocument(doc);
	}
}
