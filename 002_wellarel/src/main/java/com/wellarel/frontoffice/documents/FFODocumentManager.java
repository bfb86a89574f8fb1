/*
 * Document manager that wraps each data tree it is handed as a ProjectFullDocument tied to one
 * project, with the tree and the project both passed in through Guice assisted injection.
 */
package com.wellarel.frontoffice.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.datamanagers.DocumentManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.project.Project;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

public class FFODocumentManager extends DocumentManager
{
    private Project project;

    @Inject
    FFODocumentManager(@Assisted DataTree data, @Assisted Project project)
    {
        super(data);
        this.project = project;
    }

    protected Document wrapDataTree(DataTree dataTree, String... args)
    {
        // The extra args are ignored, so every tree becomes the same document type for the stored
        // project.
        return new ProjectFullDocument(dataTree, project);
    }
}
