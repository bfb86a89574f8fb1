package com.wellarel.frontoffice.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.frontoffice.documents.ProjectDocument;

/**
 * Custom version of personnel element that is able to read player images
 * directly in front office version.
 */
public class PersonnelElementFFO extends PersonnelElement
{

	public PersonnelElementFFO(DataTree topic)
	{
		super(topic);
	}

	@Override
	protected String defaultPlayerPhoto(String playerName)
	{
		// The cast assumes the element's document is a ProjectDocument, as FFODocumentManager
		// always creates.
		ProjectDocument doc = (ProjectDocument) getDocument(lastData);
		String team = doc.getPlayerTeam(playerName);
		// Below the ADVANCED product level the photo path is empty. The team can be null for an
		// unknown player, giving "null" in the path.
		return License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)
			? "players/" + doc.getLeague() + "/" + team + "/" + playerName + ".jpg" : "";
	}
}
