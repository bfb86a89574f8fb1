/*
 * Contract for document managers: looking up, creating and purging documents, keeping the list of
 * preparedBy names, counting and iterating with an optional filter, and announcing changes.
 * DocumentManager implements it by storing each document as a child tree of the documents tree.
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.event.IEventSocket;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.EventDocumentChanged;
import com.wellarel.fastscout.documents.FullDocument;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public interface IDocumentManager extends IDataManager<Document> {
    Document getDocument(String uid);

    Document newDocument();

    Document newDocument(String uuid, String...params);

    void purgeDeletedDocuments();

    Vector<String> getPreparedBys();

    void addPreparedBy(String name);

    void replacePreparedBy(String value, String replacement);

    int size();

    int size(FilterBy filterBy);

    Iterator<Document> iterator(FilterBy filterBy);

    List<Document> getDocuments();

    Document updateDocument(Document document);

    Document addDocument(FullDocument fullDocument);

    IEventSocket<EventDocumentChanged> onDocumentChanged();
}
