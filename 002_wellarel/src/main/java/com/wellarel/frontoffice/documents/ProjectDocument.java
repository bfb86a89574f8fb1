/*
 * Lightweight project document whose full view is a ProjectFullDocument built on the same data
 * tree and project; it reports no team of its own.
 */
package com.wellarel.frontoffice.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.documents.AbstractDocument;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.project.Project;

public class ProjectDocument extends AbstractDocument
{
    protected ProjectFullDocument fullDocument;

    public ProjectDocument(DataTree data, Project project)
    {
        super(data, project);
    }

    public String getTeam()
    {
        return null;
    }

    public FullDocument getFullDocument()
    {
        // Built on the first request and cached, so later calls return the same full document.
        if (fullDocument == null)
            fullDocument = new ProjectFullDocument(data, project);
        return fullDocument;
    }
}
