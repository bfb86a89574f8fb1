/*
 * Identifies one play within a parent section for printing, taking its name from the play and its
 * style from that section. Equality needs the superclass check to pass and both locations to hold
 * the very same Play object, compared by reference.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.ResourceBundle;

public class PlayLocation extends FDLocation
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");

	private Play play;

	public PlayLocation(SectionLocation parent, Play play)
	{
		// No page is given here, unlike a section location.
		super(null, parent);
		this.play = play;
	}

	public String getName() { return play.getName(); }
	
	@Override
	public SectionLocation getParent()
	{
		return (SectionLocation)super.getParent();
	}
	@Override
	public Stylable getStylable()
	{
		return getParent().getStylable();
	}
	public Play getPlay() { return play; }

	@Override
	public String getType() { return resourceBundle.getString("play1"); }

	@Override
	public boolean equals(Object obj)
	{
		if (super.equals(obj) && obj instanceof PlayLocation)
		{
			PlayLocation location = (PlayLocation)obj;
			return location.getPlay() == play;
		}
		return false;
	}
}
