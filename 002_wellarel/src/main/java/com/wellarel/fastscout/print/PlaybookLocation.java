/*
 * A page location for one playbook beneath a playbooks topic location, named "<parent name>:
 * <playbook title>", such as "Offense: Flex". Equality adds to the base Location check that both
 * hold the very same Playbook instance.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.fastdraw.playbook.Playbook;

public class PlaybookLocation extends Location
{
	private Playbook playbook;
	private com.wellarel.fastdraw.print.engine.PlaybookLocation location;

	public PlaybookLocation(Page page, Location parent, Playbook playbook, com.wellarel.fastdraw.print.engine.PlaybookLocation location)
	{
		super(page, parent);

		this.playbook = playbook;
		this.location = location;
	}
	public String getName()
	{
		return getParent().getName() + ": " + playbook.getTitle();
	}

	public String getType()
	{
		return "Playbook (Scout)";
	}

	public boolean equals(Object obj)
	{
		if (super.equals(obj) && obj instanceof PlaybookLocation)
		{
			PlaybookLocation location = (PlaybookLocation) obj;
			return location.playbook == playbook;
		}
		return false;
	}
}
