/*
 * Presents the documents of every season of a master project as one document manager. Lookups,
 * listings, purges and prepared-by changes fan out over each season's ProjectWrapper document
 * manager, in the order that getProjectWrappers returns them. A new document goes into a named
 * season: it is created first as a shallow metadata document and then as a full document in that
 * season's sub project. Prepared-by names are cached as one merged list, and each update fires a
 * document-changed event to listeners on onDocumentChanged.
 */
package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.event.IEventSocket;
import com.wellarel.commons.event.MultiEventService;
import com.wellarel.fastscout.datamanagers.IDataManager;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentEvent;
import com.wellarel.fastscout.documents.EventDocumentChanged;
import com.wellarel.fastscout.documents.FullDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Used to wrap the Documents Manager Management layer objects.
 */
public class MasterDocumentManager implements IDocumentManager
{
    private DataTree data;
    private MasterProject masterProject;
    private Vector<String> preparedBys;

    // Events
    protected MultiEventService<DocumentEvent> eventService = new MultiEventService<DocumentEvent>(DocumentEvent.class);
    
    public MasterDocumentManager(DataTree data, MasterProject masterProject)
    {
        this.data = data;
        this.masterProject = masterProject;
        
        initialize();
    }
    
    /**
     * Touches each wrapper's document manager once at construction, so every season's manager
     * exists before the first lookup.
     */
    private void initialize()
    {
        // initialize all document manager instances for all projects
        List<ProjectWrapper> projectWrappers = masterProject.getProjectWrappers();
        for(ProjectWrapper projectWrapper : projectWrappers)
        {
            projectWrapper.getDocumentsManager();
        }
    }
    
    @Override
    public Document getDocument(String uid)
    {
        // Returns the first season's match in wrapper order, or null when no season holds the uid.
        List<ProjectWrapper> projectWrappers = masterProject.getProjectWrappers();
        for(ProjectWrapper projectWrapper : projectWrappers)
        {
            Document doc = projectWrapper.getDocumentsManager().getDocument(uid);
            if(doc != null)
                return doc;
        }
        
        return null;
    }

    public Document getDocument(DataTree data)
    {
        // The tree's name is used as the document uid.
        return getDocument(data.getName());
    }

    /**
     * Adds the season when the master lacks it, then creates the shallow document there and a full
     * document with the same uid in the season's sub project. The wrapper is looked up again
     * because it may have just been added. newDocument() passes a null uuid.
     */
    public Document addNewDocumentToSeason(String uuid, String season)
    {
        ProjectWrapper projectWrapper = masterProject.getProjectWrapper(season);
        
        if(projectWrapper == null)
            masterProject.addSeason(season);
        
        Document shallowDoc = masterProject.getProjectWrapper(season).getDocumentsManager().newDocument(uuid, season);

        // create full data & document for the new season/document
        masterProject.getProjectWrapper(season).getSubProject().getDocumentsManager().newDocument(shallowDoc.getUid());
        
        return shallowDoc;
    }
    
    @Override
    public Document newDocument()
    {
        return addNewDocumentToSeason(null, masterProject.getCurrentSeason());
    }
    
    @Override
    public Document newDocument(String uuid, String... params)
    {
        // Exactly one parameter is expected: the season name.
        assert params.length == 1;

        String season = params[0];
        return addNewDocumentToSeason(uuid, season);
    }

    @Override
    public void purgeDeletedDocuments()
    {
        for(ProjectWrapper projectWrapper : masterProject.getProjectWrappers())
            projectWrapper.getDocumentsManager().purgeDeletedDocuments();
    }

    @Override
    public Vector<String> getPreparedBys()
    {
        // Cached as the case-insensitive sorted union over all seasons. It is reset by
        // addPreparedBy and replacePreparedBy.
        if(preparedBys == null)
        {
            // A set drops names shared by several seasons before sorting.
            Set<String> setList = new HashSet<String>();
            List<ProjectWrapper> projectWrappers = masterProject.getProjectWrappers();
            for(ProjectWrapper projectWrapper : projectWrappers)
            {
                IDocumentManager docManager = projectWrapper.getDocumentsManager();
                setList.addAll(docManager.getPreparedBys());
            }
            
            preparedBys = new Vector<String>();
            preparedBys.addAll(setList);
            Collections.sort(preparedBys,
                             new Comparator<String>()
            {
                @Override
                public int compare(String o1, String o2)
                {
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }
        
        return preparedBys;
    }

    @Override
    public void addPreparedBy(String name)
    {
        // The membership test against the merged list is case-sensitive, and a new name is stored
        // only in the current season's manager.
        if(!getPreparedBys().contains(name))
        {
            String currentSeason = masterProject.getCurrentSeason();
            ProjectWrapper projectWrapper = masterProject.getProjectWrapper(currentSeason);
            IDocumentManager docManager = projectWrapper.getDocumentsManager();
            docManager.addPreparedBy(name);
            preparedBys = null;
        }
    }

    @Override
    public void replacePreparedBy(String value, String replacement)
    {
        List<ProjectWrapper> projectWrappers = masterProject.getProjectWrappers();
        for(ProjectWrapper projectWrapper : projectWrappers)
        {
            IDocumentManager docManager = projectWrapper.getDocumentsManager();
            docManager.replacePreparedBy(value, replacement);
        }
        preparedBys = null;
    }

    @Override
    public int size()
    {
        return size(null);
    }

    @Override
    public Iterator<Document> iterator()
    {
        return iterator(null);
    }

    @Override
    public int size(IDataManager.FilterBy filterBy)
    {
        int count = 0;
        // Counts on top of the iterator's own filter and skips any element that is not a DataTree.
        // With HIDE, a tree whose hide flag is true is left out; with VISIBLE, a tree whose
        // visible value is missing or "no" is left out.
        Iterator<Document> itr = iterator(filterBy);
        while(itr.hasNext())
        {
            Object o = itr.next();
            DataTree dataTree = (o instanceof DataTree) ? (DataTree)o : null;
            
            if(dataTree != null)
            {
                if(filterBy == IDataManager.FilterBy.HIDE && dataTree.getBoolean("hide", false))
                    continue;

                if(filterBy == IDataManager.FilterBy.VISIBLE && dataTree.getString("visible", "no").equals("no"))
                    continue;

                ++count;
            }
        }

        return count;
    }

    @Override
    public Iterator<Document> iterator(IDataManager.FilterBy filterBy)
    {
        // Walks the seasons one after another and moves to the next season's filtered iterator
        // only when the current one is used up, so seasons with no documents are skipped. next
        // relies on hasNext having positioned the iterator, so hasNext must be called before each
        // next.
        return new Iterator<Document>()
        {
            // The wrapper list is taken when the iterator is created.
            List<ProjectWrapper> projectWrappers = masterProject.getProjectWrappers();
            Iterator<Document> projectWrapperIterator = null;
            int index = 0;
            
            @Override
            public boolean hasNext()
            {
                boolean hasNext = (projectWrapperIterator != null) ? projectWrapperIterator.hasNext() : false;
                
                while((index < projectWrappers.size()) && !hasNext)
                {
                    projectWrapperIterator = projectWrappers.get(index++).getDocumentsManager().iterator(filterBy);
                    hasNext = projectWrapperIterator.hasNext();
                }
                
                return hasNext;
            }

            @Override
            public Document next()
            {
                return projectWrapperIterator.next();
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("Can't use iterator to delete documents");
            }
        };
    }
    
    @Override
    public List<Document> getDocuments()
    {
        // Concatenates each season's list in wrapper order.
        List<Document> totalDocs = new ArrayList<Document>();
        List<ProjectWrapper> projectWrappers = masterProject.getProjectWrappers();
        for(ProjectWrapper projectWrapper : projectWrappers)
        {
            List<Document> documents = projectWrapper.getDocumentsManager().getDocuments();
            totalDocs.addAll(documents);
        }
        
        return totalDocs;
    }
    
    /**
     * The owning season is found by uid, so the document must already exist in some season; the
     * event fires after that season's manager has applied the update.
     */
    @Override
    public Document updateDocument(Document updatedDoc)
    {
        // get the project wrapper that owns this document
        IDocumentManager docManager = getProjectWrapper(updatedDoc.getUid()).getDocumentsManager();

        docManager.updateDocument(updatedDoc);

        eventService.fire(new EventDocumentChanged(updatedDoc));
        
        return updatedDoc;
    }
    
    @Override
    public Document addDocument(FullDocument fullDocument)
    {
        assert(false);

        eventService.fire(new EventDocumentChanged(fullDocument));
        
        return fullDocument;
    }
    
    /**
     * Finds the first season whose manager knows the uid, or null when none does.
     */
    private ProjectWrapper getProjectWrapper(String uuid)
    {
        List<ProjectWrapper> projectWrappers = masterProject.getProjectWrappers();
        for(ProjectWrapper projectWrapper : projectWrappers)
        {
            Document doc = projectWrapper.getDocumentsManager().getDocument(uuid);
            if(doc != null)
                return projectWrapper;
        }
        
        return null;
    }

    @Override
    public IEventSocket<EventDocumentChanged> onDocumentChanged()
    {
        return eventService.getSocket(EventDocumentChanged.class);
    }
}
