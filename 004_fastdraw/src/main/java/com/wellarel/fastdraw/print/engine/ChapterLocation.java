/*
 * Represents one playbook chapter as a print location under a playbook location, with the chapter
 * as its style source. getPlayLocations flattens its children into a plain list of plays.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public class ChapterLocation extends FDLocation
{
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.fastdraw.print.Print");
	private PlaybookChapter chapter;

	public ChapterLocation(PlaybookLocation parent, PlaybookChapter chapter)
	{
		super(null, parent);
		this.chapter = chapter;
	}

	public String getName()
	{
		return chapter.getTitle();
	}

	public String getType()
	{
		return resourceBundle.getString("chapter1");
	}

	public PlaybookLocation getParent()
	{
		return (PlaybookLocation) super.getParent();
	}

	public Stylable getStylable()
	{
		return chapter;
	}

	/**
	 * Looks only one level into sections: each section's children are added whole, direct play
	 * children are added, and any other child type is skipped.
	 */
	public List<Location> getPlayLocations()
	{
		List<Location> plays = new LinkedList<Location>();
		for (Location l : getChildren())
		{
			if (l instanceof SectionLocation)
				plays.addAll(l.getChildren());
			else if (l instanceof PlayLocation)
				plays.add(l);
		}
		return plays;
	}

	public PlaybookChapter getChapter()
	{
		return chapter;
	}

	/**
	 * Two chapter locations are equal only if the base comparison holds and they wrap the same
	 * chapter instance, compared by reference.
	 */
	public boolean equals(Object obj)
	{
		if (super.equals(obj) && obj instanceof ChapterLocation)
		{
			ChapterLocation location = (ChapterLocation) obj;
			return location.getChapter() == chapter;
		}
		return false;
	}
}
