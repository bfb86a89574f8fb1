package com.wellarel.commons.print.template;

import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.util.CancelledException;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * A set of primitives placed at their own positions relative to the set. In template XML the
 * children stand in a <primitives> element under their short class names.
 */
public class PrimitiveSet extends Primitive implements Iterable<Primitive>
{
	@Attribute (required = false)
	public String id;

	@ElementList (required = false, name = "primitives")
	public ArrayList<Primitive> primitives = new ArrayList<Primitive> ();

	/** A height set from outside, or -1 for the height of the children. */
	private int fixedHeight = -1;

	public PrimitiveSet ()
	{
	}

	@Override
	public java.util.List<Primitive> getPrimitives ()
	{
		return primitives;
	}

	public Iterator<Primitive> iterator ()
	{
		return getPrimitives ().iterator ();
	}

	public void add (Primitive p)
	{
		getPrimitives ().add (p);
	}

	/** Adds the children of another set. */
	public void addAll (PrimitiveSet set)
	{
		getPrimitives ().addAll (set.getPrimitives ());
	}

	public Primitive get (int i)
	{
		return getPrimitives ().get (i);
	}

	public int size ()
	{
		return getPrimitives ().size ();
	}

	@Override
	public PrimitiveSet copy ()
	{
		return (PrimitiveSet) super.copy ();
	}

	@Override
	public PrimitiveSet shallowCopy ()
	{
		return (PrimitiveSet) super.shallowCopy ();
	}

	@Override
	public int getMaxY ()
	{
		// A fixed height overrides the children.
		if (fixedHeight >= 0)
			return y + fixedHeight;
		// Starts at 0, so an empty set ends at y and children at negative y do not make it taller.
		int max = 0;
		for (Primitive p : getPrimitives ())
			max = Math.max (max, p.getMaxY ());
		return y + max;
	}

	@Override
	public int getMaxX ()
	{
		int max = 0;
		for (Primitive p : getPrimitives ())
			max = Math.max (max, p.getMaxX ());
		return x + max;
	}

	@Override
	public int getHeight ()
	{
		return getMaxY () - y;
	}

	@Override
	public int getWidth ()
	{
		return getMaxX () - x;
	}

	@Override
	public void setHeight (int h)
	{
		fixedHeight = h;
	}

	/** Brings nested sets up to date with their children. */
	public void recomputeBounds ()
	{
		for (Primitive p : getPrimitives ())
			if (p instanceof PrimitiveSet)
				((PrimitiveSet) p).recomputeBounds ();
	}

	/** The bounds of a descendant in this set's coordinates, or null. */
	public Rectangle getBoundsOf (Primitive target)
	{
		for (Primitive p : getPrimitives ())
		{
			if (p == target)
				return new Rectangle (p.getX (), p.getY (), p.getWidth (), p.getHeight ());
			if (p instanceof PrimitiveSet)
			{
				Rectangle r = ((PrimitiveSet) p).getBoundsOf (target);
				if (r != null)
				{
					r.translate (p.getX (), p.getY ());
					return r;
				}
			}
		}
		return null;
	}

	@Override
	public Primitive resolve (LayoutTemplate template, Resolver resolver) throws CancelledException
	{
		super.resolve (template, resolver);
		PrimitiveSet resolved = resolvePrimitives (template, resolver);
		// A different set returned gives only its children; this set keeps its own fields.
		if (resolved != this)
			primitives = resolved.primitives;
		return this;
	}

	/** Resolves the children in place; a child may resolve to another primitive. */
	protected PrimitiveSet resolvePrimitives (LayoutTemplate template, Resolver resolver)
		throws CancelledException
	{
		java.util.List<Primitive> list = getPrimitives ();
		for (int i = 0; i < list.size (); i++)
			list.set (i, list.get (i).resolve (template, resolver));
		return this;
	}

	@Override
	protected void validateImpl (LayoutTemplate template, Resolver resolver, int remainingWidth)
		throws CancelledException
	{
		for (Primitive p : getPrimitives ())
			p.validate (template, resolver, remainingWidth - p.getX ());
		recomputeBounds ();
	}

	/** Sizes the children for the width; the set fits whole or not at all. */
	@Override
	public Validation<? extends PrimitiveSet> validate (int containerWidth, int containerHeight,
		boolean atTop, boolean canSplit)
	{
		java.util.List<Primitive> list = getPrimitives ();
		for (int i = 0; i < list.size (); i++)
		{
			Primitive p = list.get (i);
			Validation<? extends Primitive> v =
				p.validate (containerWidth - p.getX (), Integer.MAX_VALUE / 2, false, false);
			// A child that does not fit keeps its old object in the list.
			if (v.getResult () != null)
				list.set (i, v.getResult ());
		}
		recomputeBounds ();
		validated = true;
		return new Validation<PrimitiveSet> (getMaxY () <= containerHeight ? this : null);
	}

	/**
	 * Children above splitY stay in part 1, those below go to part 2 and the one across it is
	 * split itself. Part 2's children are moved up to start at 0.
	 */
	@Override
	protected SplitResult<? extends PrimitiveSet> splitImpl (int splitY, LayoutTemplate template,
		boolean atTop)
	{
		// splitY is in the parent's coordinates; the children are compared in the set's own.
		int local = splitY - y;
		PrimitiveSet part1 = shallowCopy ();
		PrimitiveSet part2 = shallowCopy ();
		// Shallow copies hold new child lists, so clearing them leaves this set's list untouched.
		part1.getPrimitives ().clear ();
		part2.getPrimitives ().clear ();
		// The fixed height is copied with the other fields; the parts measure their own children
		// instead.
		part1.fixedHeight = part2.fixedHeight = -1;
		for (Primitive p : getPrimitives ())
		{
			// A child ending exactly at the split stays above; one starting exactly there goes
			// below.
			if (p.getMaxY () <= local)
				part1.add (p);
			else if (p.getY () >= local)
				part2.add (p);
			else
			{
				SplitResult<Primitive> s = p.split (local, template,
					atTop && part1.size () == 0 && p.getY () <= 0);
				if (s.getPart1 () != null)
					part1.add (s.getPart1 ());
				if (s.getPart2 () != null)
					part2.add (s.getPart2 ());
			}
		}
		if (part2.size () > 0)
		{
			// Part 2 is shifted so its highest child is at 0: children at 30 and 50 move to 0 and
			// 20. These are the same objects as in this set, so their y changes there too.
			int top = Integer.MAX_VALUE;
			for (Primitive p : part2.getPrimitives ())
				top = Math.min (top, p.getY ());
			for (Primitive p : part2.getPrimitives ())
				p.setY (p.getY () - top);
		}
		part1.recomputeBounds ();
		part2.recomputeBounds ();
		// An empty part is null: nothing stays here, or nothing moves on.
		return new SplitResult<PrimitiveSet> (part1.size () == 0 ? null : part1,
			part2.size () == 0 ? null : part2);
	}

	@Override
	public void place (Page page)
	{
		for (Primitive p : getPrimitives ())
			p.place (page);
	}

	@Override
	public void render (Graphics2D g, LayoutTemplate template, int width)
	{
		// Children draw in the set's coordinates, and the width left to them shrinks by x.
		g.translate (x, y);
		for (Primitive p : getPrimitives ())
			p.render (g, template, width - x);
		g.translate (-x, -y);
	}

	/** The first primitive of the set or its descendants that the test accepts. */
	public static Primitive find (PrimitiveSet set, java.util.function.Predicate<Primitive> test)
	{
		// Depth first in list order, each primitive tested before its children.
		for (Primitive p : set.getPrimitives ())
		{
			if (test.test (p))
				return p;
			if (p instanceof PrimitiveSet)
			{
				Primitive found = find ((PrimitiveSet) p, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static java.util.List<Primitive> findAll (PrimitiveSet set,
		java.util.function.Predicate<Primitive> test)
	{
		java.util.List<Primitive> all = new ArrayList<Primitive> ();
		for (Primitive p : set.getPrimitives ())
		{
			if (test.test (p))
				all.add (p);
			if (p instanceof PrimitiveSet)
				all.addAll (findAll ((PrimitiveSet) p, test));
		}
		return all;
	}
}
