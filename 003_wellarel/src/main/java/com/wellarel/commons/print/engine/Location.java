package com.wellarel.commons.print.engine;

import com.wellarel.commons.print.template.Primitive;

import java.util.ArrayList;
import java.util.List;

/** A node of the tree that maps the parts of the printed output to the pages they start on. */
public abstract class Location
{
	private Page page;
	private Location parent;
	private Primitive primitive;
	private final ArrayList<Location> children = new ArrayList<Location> ();

	protected Location (Page page, Location parent)
	{
		this.parent = parent;
		// A child is registered on construction, so children stay in creation order.
		if (parent != null)
			parent.children.add (this);
		setPage (page);
	}

	public abstract String getType ();

	public abstract String getName ();

	public Location getParent ()
	{
		return parent;
	}

	public List<Location> getChildren ()
	{
		return children;
	}

	public Location getFirstChild ()
	{
		return children.isEmpty () ? null : children.get (0);
	}

	public Location getLastChild ()
	{
		return children.isEmpty () ? null : children.get (children.size () - 1);
	}

	public boolean isEmpty ()
	{
		return children.isEmpty ();
	}

	public void removeChild (Location child)
	{
		children.remove (child);
	}

	/** The descendant of the same type and name as the given one (of an earlier layout). */
	public Location findChild (Location other)
	{
		// Depth first: each child is tested before its own descendants.
		for (Location child : children)
		{
			if (child.getClass () == other.getClass ()
				&& String.valueOf (child.getName ()).equals (String.valueOf (other.getName ())))
				return child;
			Location found = child.findChild (other);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The deepest last descendant that starts on this location's page, or this location. */
	public Location deepestChildOnPage ()
	{
		// Walks back from the last child, going down only into children on the same page.
		for (int i = children.size () - 1; i >= 0; i--)
			if (children.get (i).getPage () == page)
				return children.get (i).deepestChildOnPage ();
		return this;
	}

	public Page getPage ()
	{
		return page;
	}

	public void setPage (Page page)
	{
		this.page = page;
		// The first location placed on a page stays the page's location; later ones do not replace
		// it.
		if (page != null && page.getLocation () == null)
			page.setLocation (this);
	}

	public Primitive getPrimitive ()
	{
		return primitive;
	}

	public void setPrimitive (Primitive primitive)
	{
		this.primitive = primitive;
	}

	@Override
	public String toString ()
	{
		return getName ();
	}
}
