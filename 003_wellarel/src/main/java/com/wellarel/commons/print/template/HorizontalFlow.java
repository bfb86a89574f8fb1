/*
 * Lays out its children in a row: each child is placed at the running x and validated against the
 * full container width, never split. The row is as tall as its tallest child, and valign moves
 * shorter children down or stretches them to that height. The row fits only if every child fits
 * and its bottom stays within the container.
 */
package com.wellarel.commons.print.template;

import org.simpleframework.xml.Attribute;

/** Lays its children left to right with gap between them; a row is never split. */
public class HorizontalFlow extends PrimitiveSet
{
	@Attribute (required = false)
	public int gap;

	/** top (default), center, bottom or fill. */
	@Attribute (required = false)
	public String valign;

	@Override
	public void recomputeBounds ()
	{
		super.recomputeBounds ();
		// Each child starts gap points after the previous child's right edge: children 100 and 80
		// wide with gap 10 sit at x 0 and x 110.
		int cx = 0;
		int h = 0;
		for (Primitive p : getPrimitives ())
		{
			p.setX (cx);
			p.setY (0);
			cx = p.getMaxX () + gap;
			h = Math.max (h, p.getHeight ());
		}
		if ("bottom".equals (valign) || "center".equals (valign))
			for (Primitive p : getPrimitives ())
				p.setY ("bottom".equals (valign) ? h - p.getHeight () : (h - p.getHeight ()) / 2);
	}

	@Override
	public Validation<? extends PrimitiveSet> validate (int containerWidth, int containerHeight,
		boolean atTop, boolean mayBeSplit)
	{
		boolean fits = true;
		int cx = 0;
		java.util.List<Primitive> list = getPrimitives ();
		for (int i = 0; i < list.size (); i++)
		{
			Primitive p = list.get (i);
			p.setX (cx);
			p.setY (0);
			Validation<? extends Primitive> v =
				p.validate (containerWidth, containerHeight - y, atTop, false);
			if (v.getResult () == null)
				fits = false;
			else
				list.set (i, p = v.getResult ());
			// A child that does not fit still moves cx past its own width, so the children after
			// it keep their places.
			cx = p.getMaxX () + gap;
		}
		recomputeBounds ();
		if ("fill".equals (valign))
		{
			int h = getHeight ();
			for (Primitive p : list)
				p.setHeight (h);
		}
		validated = true;
		return new Validation<PrimitiveSet> (fits && getMaxY () <= containerHeight ? this : null);
	}
}
