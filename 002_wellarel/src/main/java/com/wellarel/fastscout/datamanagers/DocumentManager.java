/*
 * Manages documents stored as child trees of the "documents" tree and stamps each new one with a
 * creation date. It keeps a lazily built, sorted cache of distinct preparedBy names drawn from
 * every document, hidden ones included. addPreparedBy and replacePreparedBy reset that cache to
 * null so the next getPreparedBys rebuilds it. Listeners registered through onDocumentChanged hear
 * about documents passed to updateDocument.
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.event.IEventSocket;
import com.wellarel.commons.event.MultiEventService;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentEvent;
import com.wellarel.fastscout.documents.EventDocumentChanged;
import com.wellarel.fastscout.documents.FullDocument;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public abstract class DocumentManager extends DataManager<Document> implements IDocumentManager {
    public static final String CREATED = "created";
    /**
     * Cached name list; null means it must be rebuilt from the documents.
     */
    protected Vector<String> preparedBys;
    protected MultiEventService<DocumentEvent> eventService = new MultiEventService<DocumentEvent>(DocumentEvent.class);

    protected DocumentManager(DataTree data) {
        super(data);
        assert (SubTreeType.DOCUMENTS.toString().equals(data.getName()));
    }

    public Document getDocument(String uid) {
        DataTree dataTree = getRootTree().getDataTree(uid);
        return dataTree != null ? wrapDataTree(dataTree) : null;
    }

    public Document newDocument() {
        DataTree doc = createDataTree();
        return wrapDataTree(doc);
    }

    public Document newDocument(String uuid, String...params) {
        // A null uuid gets a random name; a given uuid names the tree directly.
        DataTree doc = uuid == null ? createDataTree() : createDataTree(uuid);
        return wrapDataTree(doc);
    }

    /**
     * Removes each child tree whose "hide" flag is true, which also drops the placeholder
     * documents made by addPreparedBy.
     */
    public void purgeDeletedDocuments() {
        for (Object o : getRootTree()) {
            if (o instanceof DataTree) {
                DataTree doc = (DataTree) o;
                if (doc.getBoolean("hide", false)) {
                    getRootTree().remove(doc.getName());
                }
            }
        }

    }

    /**
     * Both newDocument paths reach this override, so every created document carries a CREATED
     * date.
     */
    protected DataTree createDataTree(String uuid) {
        DataTree doc = super.createDataTree(uuid);
        doc.put(CREATED, new Date());
        return doc;
    }

    public Vector<String> getPreparedBys() {
        if (preparedBys == null) {
            preparedBys = new Vector<String>();
            // Iterates with no filter, so names on hidden documents are included. Names are
            // trimmed and de-duplicated case-sensitively before a case-insensitive sort, so "Ann"
            // and "ann" both stay.
            for (Document document : this) {
                String preparedBy = document.getPreparedBy();
                if (preparedBy != null) {
                    preparedBy = preparedBy.trim();
                    if (!preparedBys.contains(preparedBy))
                        preparedBys.add(preparedBy);
                }
            }
            Collections.sort(preparedBys, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }
        return preparedBys;
    }

    public void addPreparedBy(String name) {
        if (!getPreparedBys().contains(name)) {
            // Persists the name by creating a hidden document that carries it, then clears the
            // cache so the next read picks it up.
            FullDocument doc = newDocument().getFullDocument();
            doc.setHide(true);
            doc.setPreparedBy(name);
            preparedBys = null;
        }
    }

    public void replacePreparedBy(String value, String replacement) {
        for (Document doc : this) {
            if (value.equals(doc.getPreparedBy())) {
                doc.getFullDocument().setPreparedBy(replacement);
            }
        }
        preparedBys = null;
    }

    public List<Document> getDocuments() {
        return getList();
    }

    public Document updateDocument(Document document) {
        // Only fires the change event; the document's data is not written here.
        eventService.fire(new EventDocumentChanged(document));
        return document;
    }

    public Document addDocument(FullDocument fullDocument) {
        return null;
    }

    public IEventSocket<EventDocumentChanged> onDocumentChanged() {
        return eventService.getSocket(EventDocumentChanged.class);
    }
}
