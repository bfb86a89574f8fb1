package com.wellarel.fastdraw.print.engine;

import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.ResourceBundle;

/****************************************************************************
 * Location for a Playbook.
 */
public class PlaybookLocation extends FDLocation
{
	/**
	 * The localized type name is read from the shared print resource bundle.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
	private Playbook playbook;

	/********************************************************************************
	 * Constructor
	 * @param playbook we're coming from
	 */
	public PlaybookLocation(Playbook playbook)
	{
		// The playbook is the root location, so it has neither a page nor a parent.
		super(null, null);
		this.playbook = playbook;
	}

	public Playbook getPlaybook() { return playbook; }

	@Override
	public Stylable getStylable() { return playbook; }

	/********************************************************************************
	 *	The name is just the title of the playbook
	 */
	public String getName() { return playbook.getTitle(); }

	/********************************************************************************
	 *	We return the localized type name of a playbook
	 */
	@Override
	public String getType() { return resourceBundle.getString("playbook"); }
	

	@Override
	public boolean equals(Object obj)
	{
		if (super.equals(obj) && obj instanceof PlaybookLocation)
		{
			PlaybookLocation location = (PlaybookLocation)obj;
			// Two playbook locations are equal only for the same playbook object and equal base
			// location.
			return location.getPlaybook() == playbook;
		}
		return false;
	}


}
