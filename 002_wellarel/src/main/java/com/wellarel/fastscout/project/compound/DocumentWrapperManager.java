/*
 * A season-level document manager that keeps metadata documents in its own tree and forwards
 * prepared-by names, purges and updates to the sub project's full document manager. Each update
 * goes to the full manager first, and the updated full document's items are then copied into the
 * matching metadata tree so that the two stay in step.
 */
package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastscout.datamanagers.DocumentManager;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.documents.Document;

import java.util.Vector;

public class DocumentWrapperManager extends DocumentManager
{
    private ProjectWrapper projectWrapper;
    
    public DocumentWrapperManager(DataTree dataTree, ProjectWrapper projectWrapper)
    {
        super(dataTree);
        this.projectWrapper = projectWrapper;
    }

    @Override
    protected Document wrapDataTree(DataTree dataTree, String... args)
    {
        return new DocumentWrapper(dataTree, projectWrapper);
    }
    
    @Override
    public void addPreparedBy(String name)
    {
        getFullDocumentManager().addPreparedBy(name);
        // Clears the inherited cache, because the names now live in the full manager.
        preparedBys = null;
    }

    @Override
    public Vector<String> getPreparedBys()
    {
        // The names come from the full manager, not from the local tree.
        return getFullDocumentManager().getPreparedBys();
    }

    @Override
    public void purgeDeletedDocuments()
    {
        super.purgeDeletedDocuments();
        getFullDocumentManager().purgeDeletedDocuments();
    }

    @Override
    public void replacePreparedBy(String value, String replacement)
    {
        super.replacePreparedBy(value, replacement);
        getFullDocumentManager().replacePreparedBy(value, replacement);
    }

    @Override
    public Document updateDocument(Document document)
    {
        Document doc = getFullDocumentManager().updateDocument(document);
        updateDocumentMetadata(doc);
        
        return doc;
    }

    private void updateDocumentMetadata(Document doc)
    {
        // A metadata document with the same uid must already exist here.
        Document metaDoc = getDocument(doc.getUid());
        assert metaDoc != null;
        
        DataTree source = doc.getFullDocument().getData();
        DataTree destination = metaDoc.getData();
        copyMetadata(destination, source);
    }
    
    private void copyMetadata(DataTree destination, DataTree source)
    {
        // Only Item entries are copied, each as a new Item put under its name and replacing any
        // entry of the same name; other values in the source are skipped.
        for(Object o : source.values())
            if(o instanceof Item)
            {
                Item item = (Item)o;
                destination.put(item.getName(), new Item(item));
            }
    }

    private IDocumentManager getFullDocumentManager()
    {
        // Resolved on each call through the wrapper's sub project.
        return projectWrapper.getSubProject().getDocumentsManager();
    }
}
