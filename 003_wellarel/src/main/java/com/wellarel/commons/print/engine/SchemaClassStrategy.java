package com.wellarel.commons.print.engine;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Value;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Reads an XML element as the class of a registered package that its name names (the class
 * name with a lower case first letter: text, verticalFlow, contentBlock), where that class fits
 * the expected type; a class attribute still wins. Build a Persister with it to read templates.
 */
public class SchemaClassStrategy implements Strategy
{
	private static final Set<String> packages = new LinkedHashSet<String> (
		Arrays.asList ("com.wellarel.commons.print.template"));

	private final Strategy strategy = new TreeStrategy ();

	public static synchronized void addSchemaClassPackages (String... names)
	{
		packages.addAll (Arrays.asList (names));
	}

	static synchronized Class<?> classFor (String name, Class<?> expected)
	{
		if (name == null || name.length () == 0)
			return null;
		// E.g. "verticalFlow" is looked up as VerticalFlow in each package in the order added; the
		// first class that fits wins.
		String simple = Character.toUpperCase (name.charAt (0)) + name.substring (1);
		for (String p : packages)
		{
			try
			{
				Class<?> c = Class.forName (p + "." + simple);
				if (expected.isAssignableFrom (c))
					return c;
			}
			catch (ClassNotFoundException | LinkageError e)
			{
			}
		}
		return null;
	}

	@Override
	public Value read (Type type, NodeMap<InputNode> node, @SuppressWarnings ("rawtypes") Map map)
		throws Exception
	{
		Value value = strategy.read (type, node, map);
		// TreeStrategy's answer, such as one from a class attribute, wins. Arrays are always left
		// to it.
		if (value != null || type.getType ().isArray ())
			return value;
		final Class<?> c = classFor (node.getName (), type.getType ());
		// Null leaves the element to the default handling of the declared type.
		if (c == null || c == type.getType ())
			return null;
		return new Value ()
		{
			private Object object;

			public Object getValue ()
			{
				return object;
			}

			public void setValue (Object value)
			{
				object = value;
			}

			@SuppressWarnings ("rawtypes")
			public Class getType ()
			{
				return c;
			}

			// Length 0 and no reference, so the reader builds a new object of class c.
			public int getLength ()
			{
				return 0;
			}

			public boolean isReference ()
			{
				return false;
			}
		};
	}

	@Override
	public boolean write (Type type, Object value, NodeMap<OutputNode> node,
		@SuppressWarnings ("rawtypes") Map map) throws Exception
	{
		return strategy.write (type, value, node, map);
	}
}
