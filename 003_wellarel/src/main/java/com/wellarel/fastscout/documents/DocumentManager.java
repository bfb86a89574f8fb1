package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * Base class to manage documents (scouts).
 * Provides generic utility methods and a factory to fetch Document instances, as well
 * as an iterator.
 */
public abstract class DocumentManager implements Iterable<Document> {
	public static final String CREATED = "created";

	public abstract Document getDocument(String uid);
	public abstract Document getDocument(DataTree node);
	public abstract Document newDocument();

	DataTree getDocumentsRoot() {
		return Data.getDocuments();
	}

	public int size() {
		int count = 0;
		// Entries flagged "hide" count as deleted and are left out of the size.
		for(Object o : getDocumentsRoot())
			if(o instanceof DataTree && !((DataTree)o).getBoolean("hide", false))
				count++;
		return count;
	}

	public void purgeDeletedDocuments() {
		// Collects the names of hidden entries first, then removes them from the root.
		List<String> hidden = new ArrayList<String>();
		for(Object o : getDocumentsRoot()) {
			if(o instanceof DataTree) {
				DataTree doc = (DataTree)o;
				if(doc.getBoolean("hide", false))
					hidden.add(doc.getName());
			}
		}
		for(String name : hidden)
			getDocumentsRoot().remove(name);
	}


	public Iterator<Document> iterator() {
		return new Iterator<Document>() {
			Iterator<Object> dataIter = getDocumentsRoot().iterator();
			DataTree docData = null;
			// hasNext() holds the next visible entry in docData, so repeated calls do not skip any
			// document.
			public boolean hasNext() {
				// A document already found but not yet returned by next()
				if(docData != null)
					return true;
				while(dataIter.hasNext()) {
					Object d = dataIter.next();
					if(d instanceof DataTree) {
						DataTree candidate = (DataTree)d;
						if(!candidate.getBoolean("hide", false)) {
							docData = candidate;
							return true;
						}
					}
				}
				return false;
			}

			public Document next() {
				if(!hasNext())
					throw new NoSuchElementException("No more documents");

				// The lookahead is cleared once handed out, which lets the following hasNext()
				// move on.
				Document doc = getDocument(docData);
				docData = null;
				return doc;
			}

			public void remove() {
				throw new UnsupportedOperationException("Can't use iterator to delete documents");
			}
		};
	}

	protected DataTree createDocumentData() {
		// Each new document is stored under a random UUID name, which also becomes its uid.
		DataTree doc = getDocumentsRoot().putDataTree(UUID.randomUUID().toString());
		doc.put(CREATED, new Date());
		return doc;
	}
}
