/*
 * A document whose full form is kept elsewhere: getFullDocument asks the owning ProjectWrapper for
 * the full document with this document's uid.
 */
package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.documents.AbstractDocument;
import com.wellarel.fastscout.documents.FullDocument;

public class DocumentWrapper extends AbstractDocument
{
    public DocumentWrapper(DataTree data, ProjectWrapper projectWrapper)
    {
        super(data, projectWrapper);
    }

    @Override
    public FullDocument getFullDocument()
    {
        return getProjectWrapper().getFullDocument(getUid());
    }
    
    private ProjectWrapper getProjectWrapper()
    {
        // The cast holds because the constructor passes a ProjectWrapper as the project.
        return (ProjectWrapper)project;
    }
}
