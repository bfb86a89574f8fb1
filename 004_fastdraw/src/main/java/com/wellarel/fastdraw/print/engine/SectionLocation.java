/*
 * Identifies a playbook section within a chapter for printing, holding a page given at
 * construction along with the section, whose title gives the name and which supplies the style
 * itself.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.print.engine.Page;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.ResourceBundle;

public class SectionLocation extends FDLocation
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");

	private PlaybookSection section;

	/****************************************************************************
	 *	Construct a section location.
	 */
	public SectionLocation(PlaybookSection section, Page page, ChapterLocation parent)
	{
		super(page, parent);
		this.section = section;
	}
	
	public String getName() { return section.getTitle(); }

	/****************************************************************************
	 *	We return the localized type name of a section
	 */
	@Override
	public String getType() { return resourceBundle.getString("section2"); }
	
	@Override
	public ChapterLocation getParent()
	{
		// The cast holds because the constructor only accepts a ChapterLocation as parent.
		return (ChapterLocation)super.getParent();
	}
	
	@Override
	public Stylable getStylable()
	{
		return section;
	}
	
	public PlaybookSection getSection() { return section; }

	@Override
	public boolean equals(Object obj)
	{
		// Needs the superclass check to agree and the same PlaybookSection instance by reference,
		// so sections with equal titles stay distinct.
		if (super.equals(obj) && obj instanceof SectionLocation)
		{
			SectionLocation location = (SectionLocation)obj;
			return location.getSection() == section;
		}
		return false;
	}
}
