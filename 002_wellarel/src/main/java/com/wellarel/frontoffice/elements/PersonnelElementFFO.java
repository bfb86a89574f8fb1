/*
 * Personnel element that builds the default player photo path from the project's league, the
 * player's team and the player name, and does so only for licenses at ADVANCED product level or
 * above.
 */
package com.wellarel.frontoffice.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.frontoffice.documents.ProjectFullDocument;

public class PersonnelElementFFO extends PersonnelElement
{
    public PersonnelElementFFO(DataTree topic, Document document)
    {
        super(topic, document);
    }

    @Override
    protected String defaultPlayerPhoto(String player)
    {
        // The cast requires this element to sit in a ProjectFullDocument. For example, league L,
        // team T and player P give players/L/T/P.jpg.
        ProjectFullDocument doc = (ProjectFullDocument) getFullDocument(lastData);
        String team = doc.getPlayerTeam(player);
        return License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)?"players/" + doc.getLeague() + "/" + team + "/" + player + ".jpg" : "";
    }
}
