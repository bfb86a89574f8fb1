package com.wellarel.commons.print.template;

import com.wellarel.commons.print.engine.PageSource;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;

/**
 * Lays its children top to bottom with gap between them. Fitting it into a space takes the
 * children that fit (splitting the first one that does not where allowed) into a new part; the
 * flow keeps the rest for the next space.
 */
public class VerticalFlow extends PrimitiveSet
{
	@Attribute (required = false)
	public int gap;

	/** The y where the next child goes. */
	private int cursor;

	/** Below this much space left no child is split; it moves on whole. */
	protected int minSpaceAllowance ()
	{
		return 0;
	}

	protected void applyPosition (Primitive p)
	{
		p.setY (cursor);
	}

	@Override
	public void recomputeBounds ()
	{
		cursor = 0;
		for (Primitive p : getPrimitives ())
		{
			if (p instanceof PrimitiveSet)
				((PrimitiveSet) p).recomputeBounds ();
			applyPosition (p);
			// The next child goes gap below this child's bottom.
			cursor = p.getMaxY () + gap;
		}
	}

	@Override
	public Validation<? extends PrimitiveSet> validate (int containerWidth, int containerHeight,
		boolean atTop, boolean mayBeSplit)
	{
		int avail = containerHeight - y;
		// This is the flow's own list, so children taken into the part are removed from the flow.
		java.util.List<Primitive> rest = getPrimitives ();
		PrimitiveSet part = shallowCopy ();
		part.getPrimitives ().clear ();
		PageBreak pageBreak = null;
		java.util.List<Primitive> roots = null;
		cursor = 0;
		while (!rest.isEmpty ())
		{
			Primitive p = rest.get (0);
			// A page break is used up and ends the part.
			if (p instanceof PageBreak)
			{
				rest.remove (0);
				pageBreak = (PageBreak) p;
				break;
			}
			// A PageSource stays in the flow and ends the part.
			if (p instanceof PageSource)
				break;
			boolean first = part.size () == 0;
			applyPosition (p);
			Validation<? extends Primitive> v =
				p.validate (containerWidth - p.getX (), avail, atTop && first, mayBeSplit);
			if (v.getRootElements () != null)
			{
				if (roots == null)
					roots = new ArrayList<Primitive> ();
				roots.addAll (v.getRootElements ());
			}
			if (v.getResult () != null)
			{
				part.add (v.getResult ());
				cursor = v.getResult ().getMaxY () + gap;
				// An incomplete child stays in the flow so its remainder goes to the next space.
				if (!v.isComplete ())
					break;
				rest.remove (0);
				if ((pageBreak = v.getPageBreak ()) != null)
					break;
				continue;
			}
			// A split is tried only with at least minSpaceAllowance left, or for the first child
			// at the top.
			if (mayBeSplit && (avail - p.getY () >= minSpaceAllowance () || atTop && first))
			{
				SplitResult<Primitive> s = p.split (avail, getLayout (), atTop && first);
				if (s.getPart1 () != null)
				{
					part.add (s.getPart1 ());
					cursor = s.getPart1 ().getMaxY () + gap;
				}
				if (s.getPart2 () == null)
				{
					rest.remove (0);
					continue;
				}
				// The remainder replaces the child. With no first part, control falls through to
				// forcing at the top or stopping.
				rest.set (0, s.getPart2 ());
				if (s.getPart1 () != null)
					break;
			}
			if (atTop && first)
			{
				// Nothing fits even at the top: the primitive is placed anyway so it cannot hold up
				// the rest for ever.
				part.add (rest.remove (0));
				continue;
			}
			break;
		}
		validated = rest.isEmpty ();
		// All fit: the flow keeps its children too, as a caller keeping the flow reads it (Personnel)
		if (validated)
			rest.addAll (part.getPrimitives ());
		part.validated = true;
		part.recomputeBounds ();
		// The result is null only when nothing was placed, not all fit and there is no page break.
		return new Validation<PrimitiveSet> (part.size () == 0 && !validated && pageBreak == null ? null : part,
			validated, pageBreak, roots);
	}
}
