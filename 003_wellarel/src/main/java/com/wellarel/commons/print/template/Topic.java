package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.util.CancelledException;

/**
 * Stands for one topic of a report until it is resolved: then it becomes the template element of
 * its kind (elementClass, id) filled with the topic's data, inside the topic frame frameId unless
 * bare, in a block of the width widthExp.
 */
public class Topic extends Primitive
{
	public String id;
	public String name;
	public String frameId;
	public boolean bare;
	public boolean includeHeader = true;

	private DataTree data;
	private DataTree configuration;
	private String elementClass;
	private String widthExp;
	private Location location;

	/** The resolved topic; it tells its location the page it is placed on first. */
	static class TopicBlock extends ContentBlock
	{
		private Location location;

		@Override
		public void place (Page page)
		{
			// Only the first page is kept; later placements leave the location's page unchanged.
			if (location != null && location.getPage () == null)
				location.setPage (page);
			super.place (page);
		}
	}

	public Topic ()
	{
	}

	public Topic (DataTree data, DataTree configuration, String elementClass, String widthExp,
		Location location)
	{
		this.data = data;
		this.configuration = configuration;
		this.elementClass = elementClass;
		this.widthExp = widthExp;
		this.location = location;
	}

	@Override
	public Primitive resolve (LayoutTemplate template, Resolver resolver) throws CancelledException
	{
		// Missing data and configuration become empty trees, so the template's paths find a tree
		// rather than null.
		resolver.put ("topic", data == null ? new DataTree () : data);
		resolver.put ("configuration", configuration == null ? new DataTree () : configuration);
		resolver.getDataTree ("header").put ("name", name == null ? "" : name);
		resolver.getDataTree ("header").put ("include", Boolean.valueOf (includeHeader));
		PrimitiveSet element = template instanceof RootedTemplate
			? ((RootedTemplate) template).getElementById (elementClass, id) : null;
		// The element is copied so the template's own set is never filled; an unknown kind or id
		// gives an empty set.
		PrimitiveSet body = element == null ? new PrimitiveSet () : element.copy ();
		PrimitiveSet frame = bare ? null : template.getAllTopicsById (frameId);
		TopicBlock block = new TopicBlock ();
		block.widthSpec = widthExp;
		block.location = location;
		block.x = x;
		block.y = y;
		if (frame != null)
		{
			// The frame is copied too, because the body goes into it.
			frame = frame.copy ();
			ContentBlock inner = LayoutTemplate.getContentBlock (frame);
			// The body replaces the primitives of the frame's content block, or is appended when
			// the frame has none.
			if (inner != null)
				inner.primitives = body;
			else
				frame.add (body);
			block.primitives.add (frame);
		}
		else
			block.primitives.add (body);
		block.resolve (template, resolver);
		// The location gets the resolved block; its page is set only when the block is first
		// placed.
		if (location != null)
			location.setPrimitive (block);
		return block;
	}
}
