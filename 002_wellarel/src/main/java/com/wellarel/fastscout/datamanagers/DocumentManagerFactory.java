/*
 * Creates an IDocumentManager from a documents tree and its project.
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.project.Project;

public interface DocumentManagerFactory {
    IDocumentManager create(DataTree data, Project project);
}
