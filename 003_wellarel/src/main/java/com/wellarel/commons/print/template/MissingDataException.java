package com.wellarel.commons.print.template;

/** Thrown while a template is filled when data it requires is missing. */
public class MissingDataException extends Exception
{
	/**
	 * A checked exception, so callers must catch or declare it.
	 */
	public MissingDataException (String message)
	{
		super (message);
	}
}
