/*
 * Represents a chapter's table of contents page as a print location. The name and type are the
 * same localized string, and styling comes from the parent chapter.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.print.engine.Page;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.ResourceBundle;

public class ChapterTOCLocation extends FDLocation
{
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.fastdraw.print.Print");

	public ChapterTOCLocation(Page page, ChapterLocation parent)
	{
		super(page, parent);
	}

	public String getName()
	{
		return resourceBundle.getString("table.of.contents");
	}

	public String getType()
	{
		return resourceBundle.getString("table.of.contents");
	}

	public ChapterLocation getParent()
	{
		return (ChapterLocation) super.getParent();
	}

	public Stylable getStylable()
	{
		// Delegates through the parent, so the contents page follows the chapter's style.
		return getParent().getStylable();
	}
}
