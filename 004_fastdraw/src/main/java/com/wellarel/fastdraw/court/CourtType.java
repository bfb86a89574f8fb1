package com.wellarel.fastdraw.court;

/**
 * Each sport may have a different set of court types, and several of them may share the same Court implementation class.
 * Use this to get the court type directly.
 */
public interface CourtType
{
	/**
	 * Get the ordinal of the court type
	 */
	public int ordinal();
	
	/**
	 * Get the name of the court type
	 */
	public String name();
}
