package com.wellarel.fastdraw.court;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Factory that knows how to create a court and return it.
 */
public interface CourtFactory<T extends Court>
{
	/**
	 *  Read the court from the byte array
	 * @param courtData
	 */
	public T read(byte[] courtData);
	
	/**
	 *  Read the court from the stream
	 * @param dis
	 */
	public T read(DataInputStream dis) throws IOException;
	
	/**
	 *  Create a new empty court of this type
	 */
	public T create(CourtType courtType);

	/**
	 *  Create a new empty court of the sport's first court type
	 */
	public T createDefault();

}
