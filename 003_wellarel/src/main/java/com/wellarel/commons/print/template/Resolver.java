package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data a template is filled from: named objects put by the printer over a root DataTree.
 * A path a.b.c takes the longest name put, then walks DataTrees by name and other objects by
 * their getters. Text fills ${path} with the value, or nothing when the data is missing.
 */
public class Resolver
{
	/**
	 * Shared by all resolvers, so setDateformat changes the format for every one.
	 */
	private static DateFormat dateformat = DateFormat.getDateInstance (DateFormat.MEDIUM);
	private static final Pattern EXPRESSION = Pattern.compile ("\\$\\{([^}]*)\\}");

	private final DataTree root;
	private final Map<String, Object> objects = new HashMap<String, Object> ();

	public Resolver (DataTree root)
	{
		// A null root becomes an empty tree, so paths under no put name resolve to null.
		this.root = root == null ? new DataTree () : root;
	}

	public static DateFormat getDateformat ()
	{
		return dateformat;
	}

	public static void setDateformat (DateFormat format)
	{
		dateformat = format;
	}

	/** Puts an object under the name; null takes it away again, so the path resolves as before. */
	public void put (String name, Object value)
	{
		if (value == null)
			objects.remove (name);
		else
			objects.put (name, value);
	}

	public Object getObject (String path)
	{
		if (path == null)
			return null;
		// Tries the whole path, then shorter prefixes cut at dots: for a.b.c it tries a.b.c, a.b
		// and a, then the root.
		for (int end = path.length (); end > 0; end = path.lastIndexOf ('.', end - 1))
		{
			String name = path.substring (0, end);
			if (objects.containsKey (name))
				return end == path.length () ? objects.get (name)
					: walk (objects.get (name), path.substring (end + 1));
		}
		return walk (root, path);
	}

	private static Object walk (Object o, String path)
	{
		for (String part : path.split ("\\."))
		{
			// Items are unwrapped to their data before each step and at the end.
			if (o instanceof Item)
				o = ((Item) o).data;
			if (o == null)
				return null;
			if (o instanceof DataTree)
				o = ((DataTree) o).get (part);
			else if (o instanceof Map)
				o = ((Map<?, ?>) o).get (part);
			else
				o = property (o, part);
		}
		return o instanceof Item ? ((Item) o).data : o;
	}

	private static Object property (Object o, String name)
	{
		String cap = Character.toUpperCase (name.charAt (0)) + name.substring (1);
		// Tries getX, isX and a method of the part's own name, then a public field; each failure
		// moves on to the next, and the last gives null.
		for (String m : new String[] {"get" + cap, "is" + cap, name})
		{
			try
			{
				Method method = o.getClass ().getMethod (m);
				return method.invoke (o);
			}
			catch (Exception e)
			{
			}
		}
		try
		{
			return o.getClass ().getField (name).get (o);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The DataTree at the path; a missing top-level one is created. */
	public DataTree getDataTree (String path)
	{
		Object o = getObject (path);
		if (o instanceof DataTree)
			return (DataTree) o;
		// Only a missing one-word path makes a tree. It is put under that name, so later paths
		// below it walk the new tree.
		if (o == null && path.indexOf ('.') < 0)
		{
			DataTree tree = new DataTree ();
			objects.put (path, tree);
			return tree;
		}
		return null;
	}

	public String getString (String path)
	{
		Object o = getObject (path);
		if (o == null)
			return null;
		if (o instanceof Date)
			return dateformat.format ((Date) o);
		// Arrays are joined with ", "; other objects use toString.
		if (o instanceof String[])
			return String.join (", ", (String[]) o);
		return o.toString ();
	}

	/** The text with each ${path} replaced by its value ("" when missing). */
	public String resolveText (String text)
	{
		if (text == null || text.indexOf ("${") < 0)
			return text;
		Matcher m = EXPRESSION.matcher (text);
		StringBuffer sb = new StringBuffer ();
		while (m.find ())
		{
			String value = getString (m.group (1).trim ());
			// quoteReplacement keeps $ and \ in values from being read as group references.
			m.appendReplacement (sb, Matcher.quoteReplacement (value == null ? "" : value));
		}
		m.appendTail (sb);
		return sb.toString ();
	}

	/** The object an expression stands for: ${path} is looked up, other text is itself. */
	public Object resolveObject (String expr)
	{
		if (expr == null)
			return null;
		Matcher m = EXPRESSION.matcher (expr.trim ());
		// Only an expression that is a whole ${...} yields the object; mixed text is returned as
		// is, with its ${} left unfilled.
		if (m.matches ())
			return getObject (m.group (1).trim ());
		return expr;
	}

	public boolean resolveBoolean (String expr)
	{
		Object o = resolveObject (expr);
		// Booleans are taken as they are; anything else is true only if its text is "true", in any
		// case.
		return o instanceof Boolean ? (Boolean) o : o != null && Boolean.parseBoolean (o.toString ().trim ());
	}

	public Integer resolveInteger (String expr)
	{
		Object o = resolveObject (expr);
		// Numbers are cut to int, so 2.9 gives 2; text that is no integer gives null.
		if (o instanceof Number)
			return ((Number) o).intValue ();
		try
		{
			return o == null ? null : Integer.valueOf (o.toString ().trim ());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public String[] resolveStringArray (String expr)
	{
		Object o = resolveObject (expr);
		// A String[] is returned as it is, without trimming.
		if (o == null || o instanceof String[])
			return (String[]) o;
		String s = o.toString ().trim ();
		// Spaces around commas are dropped, so "a , b" gives a and b; empty text gives no items.
		return s.length () == 0 ? new String[0] : s.split ("\\s*,\\s*");
	}
}
