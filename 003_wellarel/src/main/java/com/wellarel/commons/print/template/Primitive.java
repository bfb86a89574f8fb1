package com.wellarel.commons.print.template;

import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.util.CancelledException;

import java.awt.Graphics2D;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;

/**
 * Root of the print template model. A primitive is resolved against the data (resolve), sized
 * for a width (validate with a template) and fitted into the space left on a page (validate with
 * a container size, split). Coordinates are relative to the parent.
 */
public abstract class Primitive implements Cloneable
{
	/** Marks a field that copy() takes over only from a validated primitive. */
	@Retention (RetentionPolicy.RUNTIME)
	@Target (ElementType.FIELD)
	public @interface CopyValidated
	{
	}

	/** Marks a field that copy() never takes over; the copy keeps its own initial value. */
	@Retention (RetentionPolicy.RUNTIME)
	@Target (ElementType.FIELD)
	public @interface NoCopy
	{
	}

	/** The two parts of a primitive split at a page end; either part may be null. */
	public static class SplitResult<T extends Primitive>
	{
		private T part1;
		private T part2;

		/** Nothing fits here: the whole primitive moves on. */
		public SplitResult (T part2)
		{
			this (null, part2);
		}

		public SplitResult (T part1, T part2)
		{
			this.part1 = part1;
			this.part2 = part2;
		}

		public T getPart1 ()
		{
			return part1;
		}

		public T getPart2 ()
		{
			return part2;
		}
	}

	/**
	 * The outcome of fitting a primitive into a space: the part that fits (null if none), whether
	 * everything was placed, the page break met and any elements to be placed on the page itself.
	 */
	public static class Validation<T extends Primitive>
	{
		private T result;
		private boolean complete;
		private PageBreak pageBreak;
		private java.util.List<Primitive> rootElements;

		public Validation (T result)
		{
			this.result = result;
			// A result means complete; a null result is never complete.
			this.complete = result != null;
		}

		public Validation (T result, Validation<?> rest)
		{
			this.result = result;
			// Complete only if this part and the rest are both complete; a null rest counts as
			// complete. The rest's page break and root elements are passed on.
			this.complete = result != null && (rest == null || rest.complete);
			if (rest != null)
			{
				this.pageBreak = rest.pageBreak;
				this.rootElements = rest.rootElements;
			}
		}

		Validation (T result, boolean complete, PageBreak pageBreak,
			java.util.List<Primitive> rootElements)
		{
			this.result = result;
			this.complete = complete;
			this.pageBreak = pageBreak;
			this.rootElements = rootElements;
		}

		public T getResult ()
		{
			return result;
		}

		public boolean isEmpty ()
		{
			return result == null;
		}

		public boolean isComplete ()
		{
			return complete;
		}

		public PageBreak getPageBreak ()
		{
			return pageBreak;
		}

		public java.util.List<Primitive> getRootElements ()
		{
			return rootElements;
		}
	}

	@Attribute (required = false)
	public int x;
	@Attribute (required = false)
	public int y;

	/**
	 * Set by both validate methods; copy() takes CopyValidated fields only while this is true.
	 */
	public boolean validated;

	/** The template of the last resolve or validate, used to split while fitting. */
	private LayoutTemplate layout;

	public int getX ()
	{
		return x;
	}

	public void setX (int x)
	{
		this.x = x;
	}

	public int getY ()
	{
		return y;
	}

	public void setY (int y)
	{
		this.y = y;
	}

	/**
	 * 0 by default, so the max coordinates of a plain primitive are its position.
	 */
	public int getWidth ()
	{
		return 0;
	}

	public int getHeight ()
	{
		return 0;
	}

	/**
	 * Ignored by default, so a fill height has no effect on such a primitive.
	 */
	public void setWidth (int w)
	{
	}

	public void setHeight (int h)
	{
	}

	public int getMaxX ()
	{
		return x + getWidth ();
	}

	public int getMaxY ()
	{
		return y + getHeight ();
	}

	public boolean isValidated ()
	{
		return validated;
	}

	public void setValidated (boolean validated)
	{
		this.validated = validated;
	}

	/** Children of a set; none for a single primitive. */
	public java.util.List<Primitive> getPrimitives ()
	{
		return Collections.emptyList ();
	}

	protected LayoutTemplate getLayout ()
	{
		return layout;
	}

	/** Fills this primitive from the resolver's data. */
	public Primitive resolve (LayoutTemplate template, Resolver resolver)
		throws CancelledException
	{
		this.layout = template;
		return this;
	}

	/** Fills and sizes this primitive for the given width, unless it is validated already. */
	public void validate (LayoutTemplate template, Resolver resolver, int remainingWidth)
		throws CancelledException
	{
		// A validated primitive is not sized again, even for another width; clear validated to
		// redo it.
		if (validated)
			return;
		this.layout = template;
		validateImpl (template, resolver, remainingWidth);
		// Set only after validateImpl returns, so an exception leaves the primitive unvalidated.
		validated = true;
	}

	protected void validateImpl (LayoutTemplate template, Resolver resolver, int remainingWidth)
		throws CancelledException
	{
	}

	/** Fits this primitive into a container; by default it fits whole or not at all. */
	public Validation<? extends Primitive> validate (int containerWidth, int containerHeight,
		boolean atTop, boolean canSplit)
	{
		// Marked validated even when it does not fit.
		validated = true;
		// containerHeight is compared with y plus height, both in the parent's coordinates.
		return new Validation<Primitive> (getMaxY () <= containerHeight ? this : null);
	}

	/** Shrinks this primitive to the height if it can; true if it then fits. */
	public boolean constrainHeight (int constraint)
	{
		return getHeight () <= constraint;
	}

	/** Splits at splitY (in the parent's coordinates). */
	@SuppressWarnings ("unchecked")
	public <T extends Primitive> SplitResult<T> split (int splitY, LayoutTemplate template,
		boolean atTop)
	{
		return (SplitResult<T>) splitImpl (splitY, template, atTop);
	}

	/** By default a primitive is not divided: at the top it stays, elsewhere it moves on. */
	protected SplitResult<? extends Primitive> splitImpl (int splitY, LayoutTemplate template,
		boolean atTop)
	{
		// At the top of a page a primitive that does not fit stays anyway, so one taller than a
		// page is still placed instead of moving on page after page.
		if (atTop || getMaxY () <= splitY)
			return new SplitResult<Primitive> (this, null);
		return new SplitResult<Primitive> (null, this);
	}

	/** Tells the primitive the page it was placed on. */
	public void place (Page page)
	{
	}

	public void render (Graphics2D g, LayoutTemplate template, int width)
	{
	}

	/**
	 * Width from a spec: null or empty gives the container width, "n%" a share of it, a number
	 * itself (a number below 1 is left to the caller as an offset from the right); "a;b" is a
	 * less b.
	 */
	public int processWidth (String spec, int containerWidth)
	{
		// With containerWidth 400: "" gives 400, "50%" 200, "120" 120, "100%;20" 380. A malformed
		// number throws NumberFormatException.
		if (spec == null || spec.trim ().length () == 0)
			return containerWidth;
		spec = spec.trim ();
		// Only the first ';' splits, so the text after it must be one integer.
		int semi = spec.indexOf (';');
		if (semi >= 0)
			return processWidth (spec.substring (0, semi), containerWidth)
				- Integer.parseInt (spec.substring (semi + 1).trim ());
		if (spec.endsWith ("%"))
			return Math.round (containerWidth
				* Float.parseFloat (spec.substring (0, spec.length () - 1)) / 100f);
		return Integer.parseInt (spec);
	}

	public Primitive copy ()
	{
		return autoCopyFields (true);
	}

	/** A copy whose child lists are new lists holding the same children. */
	public Primitive shallowCopy ()
	{
		return autoCopyFields (false);
	}

	/**
	 * Maps each original to its copy during one deep copy on this thread; null outside a copy.
	 */
	private static final ThreadLocal<Map<Object, Object>> copies =
		new ThreadLocal<Map<Object, Object>> ();

	/**
	 * Copies the fields into a new instance made by the no-argument constructor (a clone for a
	 * class without one): NoCopy fields keep the new instance's value, CopyValidated ones are taken only when this is validated. A
	 * deep copy copies the primitives held in fields and lists, once each, so shared references
	 * stay shared inside the copy.
	 */
	public Primitive autoCopyFields (boolean deep)
	{
		// Only the outermost call makes the map and removes it, so the copy() calls made for
		// children share it.
		boolean outer = copies.get () == null;
		if (outer)
			copies.set (new IdentityHashMap<Object, Object> ());
		try
		{
			Map<Object, Object> done = copies.get ();
			Primitive copy = newInstance ();
			// Registered before the fields are copied, so a reference back to this primitive gets
			// this copy instead of a new one.
			if (deep)
				done.put (this, copy);
			// Walks the superclasses too, so fields of every class in the chain are copied,
			// private ones included.
			for (Class<?> c = getClass (); c != Object.class; c = c.getSuperclass ())
			{
				for (Field f : c.getDeclaredFields ())
				{
					// Synthetic fields include the outer reference of inner classes.
					if (Modifier.isStatic (f.getModifiers ()) || f.isSynthetic ()
						|| f.isAnnotationPresent (NoCopy.class)
						|| (f.isAnnotationPresent (CopyValidated.class) && !validated))
						continue;
					f.setAccessible (true);
					f.set (copy, copyValue (f.get (this), deep, done));
				}
			}
			return copy;
		}
		catch (RuntimeException e)
		{
			// Runtime exceptions pass unchanged; checked reflection exceptions are wrapped.
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalStateException ("Cannot copy " + getClass ().getName (), e);
		}
		finally
		{
			if (outer)
				copies.remove ();
		}
	}

	/** A new instance of this class by its no-argument constructor, or else a clone. */
	private Primitive newInstance () throws Exception
	{
		Constructor<? extends Primitive> ctor;
		try
		{
			ctor = getClass ().getDeclaredConstructor ();
		}
		catch (NoSuchMethodException e)
		{
			// A clone starts with all of this object's field values, so the fields skipped later
			// keep those values.
			return (Primitive) clone ();
		}
		ctor.setAccessible (true);
		return ctor.newInstance ();
	}

	@SuppressWarnings ("unchecked")
	private static Object copyValue (Object value, boolean deep, Map<Object, Object> done)
	{
		// Templates are shared and never copied, even in a deep copy.
		if (value instanceof Primitive && deep && !(value instanceof LayoutTemplate))
		{
			Object c = done.get (value);
			// A primitive met again gets its first copy.
			return c != null ? c : ((Primitive) value).copy ();
		}
		// Only an ArrayList is rebuilt, in a shallow copy too; other collections and arrays are
		// shared with the original.
		if (value instanceof ArrayList)
		{
			ArrayList<Object> list = new ArrayList<Object> ();
			for (Object o : (Collection<Object>) value)
				list.add (copyValue (o, deep, done));
			return list;
		}
		return value;
	}
}
